/*
 * Fixed geometry for a two-row percentage slider sheet: panel size, close-button band, the
 * four-column row layout, and the mapping between mouse x, percent, fill width and knob position.
 * The row is solved through NomadColumns, so the last column takes whatever width the three fixed
 * columns leave.
 */
package nomad.ui;

/** Shared geometry for the percentage slider datasheets. */
public final class NomadDedicationLayout {

    private NomadDedicationLayout() {}

    public static final float INSET = 12f;
    public static final float TITLE_H = 26f;
    public static final float TITLE_GAP = 12f;
    public static final float ROW_H = 26f;
    public static final float ROW_GAP = 8f;
    public static final float NOTE_GAP = 14f;
    public static final int NOTE_LINES = 2;
    public static final float NOTE_H = 37f;
    public static final int ROWS = 2;
    public static final float WIDTH = 640f;
    public static final float HEIGHT_SLACK = 12f;
    /**
     * Stacks the insets, the title, two rows with one gap between them, the note and the slack:
     * 12+26+12+52+8+14+37+12+12=185.
     */
    public static final float HEIGHT = INSET + TITLE_H + TITLE_GAP
            + ROWS * ROW_H + (ROWS - 1) * ROW_GAP
            + NOTE_GAP + NOTE_H + HEIGHT_SLACK + INSET;

    public static final float CLOSE_SIZE = 20f;
    public static final float CLOSE_INSET = 4f;
    public static final float CLOSE_GLYPH = 18f;

    public static final int COL_LABEL = 0;
    public static final int COL_SLIDER = 1;
    public static final int COL_PCT = 2;
    public static final int COL_USED = 3;

    private static final float LABEL_W = 76f;
    private static final float SLIDER_W = 200f;
    private static final float PCT_W = 44f;
    private static final float USED_MIN = 240f;
    private static final float GAP = 8f;
    private static final float USED_GAP = 10f;
    public static final float KNOB_W = 11f;
    public static final float TRACK_H = 10f;

    public static float contentW() {
        return WIDTH - 2f * INSET;
    }

    public static float closeBandH() {
        return CLOSE_SIZE + 2f * CLOSE_INSET;
    }

    /**
     * On the 616-wide content area the fixed columns take 320 and the gaps take 8+8+10. That
     * leaves 270 for the used column (minimum 240), so x runs 0, 84, 292, 346.
     */
    public static NomadColumns.Layout row() {
        return NomadColumns.solve(0f, contentW(), GAP,
                NomadColumns.Column.fixed("label", LABEL_W, NomadColumns.Align.LEFT),
                NomadColumns.Column.fixed("slider", SLIDER_W, NomadColumns.Align.LEFT),
                NomadColumns.Column.fixed("pct", PCT_W, NomadColumns.Align.RIGHT),
                NomadColumns.Column.remainder("used", USED_MIN, NomadColumns.Align.LEFT)
                        .gap(USED_GAP));
    }

    /**
     * Maps mouse x to a whole percent, clamped to 0..100 and floored at minPct. For example,
     * mouseX=134 over fillX=84 and fillW=200 gives 25. A zero-width track returns minPct.
     */
    public static float pctAt(float mouseX, float fillX, float fillW, float minPct) {
        if (fillW <= 0f) return minPct;
        float t = clamp01((mouseX - fillX) / fillW);
        return Math.max(minPct, Math.round(t * 100f));
    }

    public static float fillW(float pct, float fillW) {
        return Math.max(0f, fillW) * clamp01(pct / 100f);
    }

    /**
     * Centres the knob on the fill end but keeps it inside the track. For example, pct=100,
     * fillX=0, fillW=200 and knobW=11 give 189 rather than 194.5.
     */
    public static float knobX(float pct, float fillX, float fillW, float knobW) {
        float x = fillX + fillW(pct, fillW);
        return Math.max(fillX, Math.min(fillX + fillW - knobW, x - knobW / 2f));
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }
}
