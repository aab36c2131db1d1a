/*
 * Pure geometry helpers for laying out rows of console UI: width and gap constants, wrap-height
 * arithmetic, a column solver, and fixed formulas for button and header placement. Callers
 * describe a row as Column values built by fixed, flex or remainder (optionally adjusted with
 * gap). solve then turns those values into a Layout of absolute x positions and widths. Everything
 * is static and holds no state, and a Layout keeps its arrays private.
 */
package nomad.ui;

public final class NomadColumns {

    public static final float TITLE_LINE_H = 26f;
    public static final float OPAD         = 10f;
    public static final float PAD          = 3f;
    public static final float ICONW        = 34f;
    public static final float NAMEW        = 120f;
    public static final float BARW         = 84f;
    public static final float NETW         = 74f;
    public static final float AUTOW        = 42f;
    public static final float TOG_TO_BTN   = 10f;
    public static final float GROUP_GAP    = 10f;
    public static final int   TRANSFER_BTNS = 4;
    public static final int   MAX_BTNS      = 6;
    public static final float STORES_BTN_MIN_W = 20f;
    public static final float STORES_BTN_MAX_W = 38f;
    public static final float STEP_VAL     = 40f;
    public static final float SGAP         = 2f;
    public static final int STEP_BTNS      = 8;
    public static final float STEP_BTN_MIN_W = 38f;
    public static final float ALLOC_HDR_ROW_H = 20f;
    public static final float ALLOC_HDR_ROW_GAP = 3f;
    public static final float ALLOC_HDR_EFF_W  = 200f;
    public static final float ALLOC_HDR_COST_W = 180f;
    public static final float ALLOC_HDR_CRED_W = 220f;
    public static final float ALLOC_HDR_BTN_W  = 120f;

    public static final float HEADROOM_ROW_H = 20f;
    public static final float HEADROOM_CELL_MIN_W = 40f;

    private NomadColumns() {}

    /**
     * Counts the lines needed to fit content width w into available width W. A non-positive W is
     * treated as unlimited, so the result stays at one line. For w=250 and W=100 the result is
     * ceil(2.5)=3.
     */
    public static int wrappedLines(float w, float W) {
        if (W <= 0 || w <= W) return 1;
        return (int) Math.ceil(w / W);
    }

    /**
     * A non-positive row height gives 0 regardless of wrapping. Otherwise the result is lines
     * times rowH, so 3 lines of 20 give 60.
     */
    public static float wrappedHeight(float w, float W, float rowH) {
        return rowH <= 0 ? 0f : wrappedLines(w, W) * rowH;
    }

    /**
     * Extra height beyond the single row a caller already reserves. For w=250, W=100 and rowH=20
     * it is 60-20=40. It is 0 whenever the content fits or rowH is not positive.
     */
    public static float wrapOverflow(float w, float W, float rowH) {
        return wrappedHeight(w, W, rowH) - (rowH <= 0 ? 0f : rowH);
    }

    public enum Align { LEFT, MID, RIGHT }

    /**
     * Immutable description of one column, handed to solve. Fixed columns use fixedW. Flex columns
     * share leftover width within minW..maxW, where a maxW of 0 means no cap. A remainder column
     * is a flex column that takes whatever the others leave, but at least minW. A leadGap below 0
     * means the gap passed to solve is used.
     */
    public static final class Column {
        final String header;
        final Align align;
        final boolean flex;
        final float fixedW;
        final float minW;
        final float maxW;
        final boolean remainder;
        final float leadGap;

        private Column(String header, Align align, boolean flex, float fixedW,
                       float minW, float maxW, boolean remainder, float leadGap) {
            this.header = header;
            this.align = align;
            this.flex = flex;
            this.fixedW = fixedW;
            this.minW = minW;
            this.maxW = maxW;
            this.remainder = remainder;
            this.leadGap = leadGap;
        }

        public static Column fixed(String header, float w, Align align) {
            return new Column(header, align, false, w, 0, 0, false, -1f);
        }

        public static Column flex(String header, float minW, float maxW, Align align) {
            return new Column(header, align, true, 0, minW, maxW, false, -1f);
        }

        public static Column remainder(String header, float minW, Align align) {
            return new Column(header, align, true, 0, minW, 0, true, -1f);
        }

        /**
         * Returns a copy with its own leading gap, overriding solve's default. The value is
         * ignored on the first column, which never gets a leading gap.
         */
        public Column gap(float gap) {
            return new Column(header, align, flex, fixedW, minW, maxW, remainder, gap);
        }
    }

    /**
     * Result of solve: parallel arrays indexed in column order, with x as the absolute left edge
     * and w as the width.
     */
    public static final class Layout {
        private final float[] x;
        private final float[] w;
        private final String[] header;
        private final Align[] align;

        private Layout(float[] x, float[] w, String[] header, Align[] align) {
            this.x = x;
            this.w = w;
            this.header = header;
            this.align = align;
        }

        public int count()            { return x.length; }
        public float x(int i)         { return x[i]; }
        public float w(int i)         { return w[i]; }
        public String header(int i)   { return header[i]; }
        public Align align(int i)     { return align[i]; }

        /**
         * Clones every array, so later changes by the caller do not reach the layout. All four
         * arrays must have the same length, since count() reads only x.
         */
        public static Layout of(String[] header, float[] x, float[] w, Align[] align) {
            return new Layout(x.clone(), w.clone(), header.clone(), align.clone());
        }
    }

    /**
     * Lays columns out left to right from x0. The space left after gaps and fixed widths (avail,
     * never below 0) goes to the flex columns. Fixed widths are used as given, so the row can
     * exceed totalW when they do not fit.
     */
    public static Layout solve(float x0, float totalW, float gap, Column... cols) {
        final int n = cols.length;
        final float[] lead = new float[n];
        float gaps = 0f, fixed = 0f;
        for (int i = 0; i < n; i++) {
            // The first column never has a leading gap, even if it set one.
            lead[i] = (i == 0) ? 0f : (cols[i].leadGap >= 0f ? cols[i].leadGap : gap);
            gaps += lead[i];
            if (!cols[i].flex) fixed += cols[i].fixedW;
        }
        final float avail = Math.max(0f, totalW - gaps - fixed);

        final float[] colW = new float[n];
        int remIdx = -1;
        int flexCount = 0;
        for (int i = 0; i < n; i++) {
            if (!cols[i].flex) continue;
            if (cols[i].remainder) remIdx = i; else flexCount++;
        }

        // Remainder path: the other flex columns get an equal share of avail minus the remainder's
        // minimum, clamped to their bounds. The remainder column absorbs whatever is left.
        if (remIdx >= 0) {
            final float rMin = cols[remIdx].minW;
            if (flexCount > 0) {
                float each = (avail - rMin) / flexCount;
                float flexSum = 0f;
                for (int i = 0; i < n; i++) {
                    if (!cols[i].flex || cols[i].remainder) continue;
                    colW[i] = clamp(each, cols[i].minW, cols[i].maxW);
                    flexSum += colW[i];
                }
                // When minW clamping pushed the flex columns past their share, their widths are
                // redone without minW, still capped by maxW and never negative. Example:
                // avail=300, rMin=100 and two flex columns give each=100. A minW of 150 on one
                // column makes the sum 250, which leaves 50 < 100, so both columns drop to 100 and
                // the remainder gets 100.
                if (avail - flexSum < rMin) {
                    each = Math.max(0f, (avail - rMin) / flexCount);
                    flexSum = 0f;
                    for (int i = 0; i < n; i++) {
                        if (!cols[i].flex || cols[i].remainder) continue;
                        colW[i] = cols[i].maxW > 0 ? Math.min(cols[i].maxW, each) : each;
                        flexSum += colW[i];
                    }
                }
                // The remainder never goes below rMin, so the total can overrun avail when even
                // the second pass leaves too little.
                colW[remIdx] = Math.max(rMin, avail - flexSum);
            } else {
                colW[remIdx] = Math.max(rMin, avail);
            }
        } else {
            // Without a remainder column, every flex column gets avail/f clamped to its bounds, so
            // clamped widths need not add up to avail.
            int f = 0;
            for (Column c : cols) if (c.flex) f++;
            final float per = f > 0 ? avail / f : 0f;
            for (int i = 0; i < n; i++) {
                if (!cols[i].flex) continue;
                colW[i] = clamp(per, cols[i].minW, cols[i].maxW);
            }
        }

        final float[] x = new float[n];
        final float[] w = new float[n];
        final String[] header = new String[n];
        final Align[] align = new Align[n];
        float cur = x0;
        // Each column's x is the running edge plus its leading gap. For example, x0=0, widths 76
        // and 200, and gap 8 give x=0 and x=84.
        for (int i = 0; i < n; i++) {
            cur += lead[i];
            x[i] = cur;
            w[i] = cols[i].flex ? colW[i] : cols[i].fixedW;
            header[i] = cols[i].header;
            align[i] = cols[i].align;
            cur += w[i];
        }
        return new Layout(x, w, header, align);
    }

    /**
     * Floors the value at min, then caps it at max only when max is positive, so a max of 0 means
     * unbounded.
     */
    private static float clamp(float v, float min, float max) {
        float out = Math.max(v, min);
        return max > 0 ? Math.min(out, max) : out;
    }

    /**
     * Button width grows by a tenth of totalW above 528 and is held to 20..38. For example,
     * totalW=800 gives (800-528)/10=27.2, and totalW=500 gives 20.
     */
    public static float storesBtnW(float totalW) {
        float w = (totalW - 352f - 176f) / 10f;
        return Math.max(STORES_BTN_MIN_W, Math.min(STORES_BTN_MAX_W, w));
    }

    public static float stepBtnW(float totalW) {
        return Math.max(STEP_BTN_MIN_W, storesBtnW(totalW));
    }

    /**
     * Eight step buttons, the value cell and eight gaps. A 38-wide button with SGAP 2 gives
     * 304+40+16=360.
     */
    public static float stepperW(float stepBtnW, float sgap) {
        return STEP_BTNS * stepBtnW + STEP_VAL + 8f * sgap;
    }

    public static float stepperW(float totalW) {
        return stepperW(stepBtnW(totalW), SGAP);
    }

    public static float allocHeaderReadoutsX() { return 44f; }

    public static float headroomReadoutX() { return allocHeaderReadoutsX(); }

    public static float headroomRowH() { return HEADROOM_ROW_H; }

    /**
     * Cell width after the shared readout offset of 44, never under 40. For example, w=300 gives
     * 256 and w=60 gives 40.
     */
    public static float headroomCellW(float w) {
        return Math.max(HEADROOM_CELL_MIN_W, w - headroomReadoutX());
    }

    /**
     * Right edge of the three readout groups: 44+200+10+180+10+220=664.
     */
    public static float allocHeaderReadoutsRight() {
        return allocHeaderReadoutsX() + ALLOC_HDR_EFF_W + GROUP_GAP + ALLOC_HDR_COST_W
                + GROUP_GAP + ALLOC_HDR_CRED_W;
    }

    public static float allocHeaderButtonsW() {
        return 260f;
    }

    /**
     * Two rows are used when the readouts, a group gap and the 260-wide button block do not fit on
     * one line, that is, when innerW is under 664+10+260=934.
     */
    public static boolean allocHeaderTwoRow(float innerW) {
        return innerW < allocHeaderReadoutsRight() + GROUP_GAP + allocHeaderButtonsW();
    }

    /**
     * One row is 20 high; two rows are 20+20 plus the 3-unit gap, 43 in all.
     */
    public static float allocHeaderH(float innerW) {
        return (allocHeaderTwoRow(innerW) ? 2 : 1) * ALLOC_HDR_ROW_H
                + (allocHeaderTwoRow(innerW) ? ALLOC_HDR_ROW_GAP : 0f);
    }

    /**
     * When the header wraps, the buttons drop to the second row at y=23; otherwise they share the
     * top row.
     */
    public static float allocHeaderButtonsY(float innerW) {
        return allocHeaderTwoRow(innerW) ? ALLOC_HDR_ROW_H + ALLOC_HDR_ROW_GAP : 0f;
    }

    /**
     * Places the balance button one button width plus TOG_TO_BTN from the right edge, but never
     * left of 130. For example, innerW=600 gives 470 and innerW=200 gives 130. The revert button
     * sits another 130 to the left, at 340 for innerW=600.
     */
    public static float allocHeaderBalanceX(float innerW) {
        return Math.max(130f, innerW - ALLOC_HDR_BTN_W - TOG_TO_BTN);
    }

    public static float allocHeaderRevertX(float innerW) {
        return allocHeaderBalanceX(innerW) - ALLOC_HDR_BTN_W - TOG_TO_BTN;
    }
}
