/*
 * Builds the allocations section of an overview screen from the game's UI panels. It has a header
 * bar with global readouts and two buttons, a column header row, and one row per allocation line:
 * mining, autoforge, credits, generic lines described by AllocInfo, and commodity production. Each
 * row method reads the current allocation from NomadFleetData and derived rates from
 * NomadEconView, and measures wrapped text to size the row. It then creates a CustomPanelAPI,
 * places the icon, name, rates, staff and yield figures and a stepper on it, and appends it to the
 * caller's tooltip with addCustom. The wide flag chooses between a column layout solved by
 * allocCols and a stacked narrow layout. Within a row, one shared NomadTip is attached to nearly
 * every element, so hovering anywhere shows the same explanation.
 */
package nomad.ui;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.tables.AllocInfo;
import nomad.campaign.works.WorkInfo;
import nomad.data.NomadFleetData;

/**
 * Static-only holder for the allocation rows; callers in the same package invoke the row methods
 * in display order, each one appending a finished panel to the same tooltip.
 */
final class NomadOverviewAllocs {

    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private NomadOverviewAllocs() {
    }

    /**
     * Minimum height of a normal allocation row; each row takes the larger of this and its
     * measured content height.
     */
    private static final float ALLOC_ROW = 72f;
    /**
     * Height of one unwrapped text line; subtracting it from a measured height gives how far
     * wrapped text pushes later elements down.
     */
    private static final float NAME_LINE_H = 18f;
    /**
     * Taller minimum used only by the autoforge row, which stacks an output line, three material
     * lines and a copy paragraph.
     */
    private static final float ALLOC_ROW_TALL = 98f;

    /**
     * Min and max widths for the two rate columns (per 100 allocations and monthly total);
     * NomadColumns.solve may pick any width in this range.
     */
    private static final float RATE_COL_MIN = 78f;
    private static final float RATE_COL_MAX = 104f;
    /**
     * Width bounds for the per-100 staff column, the one that statColumns fills at index 3.
     */
    private static final float STAFF100_MIN = 76f;
    private static final float STAFF100_MAX = 90f;
    /**
     * Width bounds for the total staff column, index 4 in the solved layout.
     */
    private static final float TOTAL_MIN = 72f;
    private static final float TOTAL_MAX = 84f;
    /**
     * Width bounds for the narrow yield column, index 5, which shows a percentage.
     */
    private static final float YIELD_MIN = 40f;
    private static final float YIELD_MAX = 56f;
    /**
     * Lower bound for the leftmost remainder column holding the row name; it receives whatever
     * width the flex columns leave.
     */
    private static final float WIDE_LEFT_MIN = 240f;

    /**
     * Solves six columns across the span from left to right: a headerless remainder column at
     * index 0, then five flex columns at indices 1 to 5. Usable width is right - left - 10 with a
     * 10px gap, so left 44 and right 600 give 546px to share. Rows and the header both call this
     * with left 44 and the stepper x, so their columns line up.
     */
    private static NomadColumns.Layout allocCols(float left, float right) {
        return NomadColumns.solve(left, right - left - 10f, 10f,
                NomadColumns.Column.remainder(null, WIDE_LEFT_MIN, NomadColumns.Align.LEFT),
                NomadColumns.Column.flex("\u6bcf 100 \u914d\u7ed9/\u6708", RATE_COL_MIN, RATE_COL_MAX, NomadColumns.Align.LEFT),
                NomadColumns.Column.flex("\u5f53\u524d/\u6708", RATE_COL_MIN, RATE_COL_MAX, NomadColumns.Align.LEFT),
                NomadColumns.Column.flex("\u6bcf 100 \u914d\u7ed9\u9700\u4eba\u5458", STAFF100_MIN, STAFF100_MAX, NomadColumns.Align.LEFT),
                NomadColumns.Column.flex("\u6240\u9700\u603b\u4eba\u5458", TOTAL_MIN, TOTAL_MAX, NomadColumns.Align.LEFT),
                NomadColumns.Column.flex("\u4ea7\u51fa", YIELD_MIN, YIELD_MAX, NomadColumns.Align.LEFT));
    }

    /**
     * Height of the column header row drawn by allocStatHeader.
     */
    private static final float ALLOC_HEAD_H = 38f;

    /**
     * Draws the header bar: efficiency, per-allocation cost and credit readouts on one line, plus
     * the balance-all and revert buttons placed by NomadColumns helpers that take the width w. The
     * bar's own height also comes from w, so it can grow when the buttons move to a separate band.
     */
    static void allocHeader(CustomPanelAPI parent, TooltipMakerAPI tt, float w,
                            NomadEconView view, EconConstants constants, NomadFleetData fd) {
        // All header cells share the same fixed line height from NomadColumns.
        float lineH = NomadColumns.ALLOC_HDR_ROW_H;

        float bandY = NomadColumns.allocHeaderButtonsY(w);
        CustomPanelAPI bar = parent.createCustomPanel(w, NomadColumns.allocHeaderH(w), NomadUi.consoleRow());

        TooltipMakerAPI eff = bar.createUIElement(NomadColumns.ALLOC_HDR_EFF_W, lineH, false);
        // The efficiency figure is coloured with the bad colour when
        // NomadOverviewTab.efficiencyShort reports a shortfall, and with the highlight colour
        // otherwise.
        eff.addPara("全局效率 %s", 0f,
                NomadOverviewTab.efficiencyShort(view) ? NomadUi.bad() : NomadUi.hl(),
                NomadUi.pct(view.productionEfficiency));
        eff.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                NomadOverviewHeader.efficiencyTooltip(t, view, constants);
            }
        }, TooltipMakerAPI.TooltipLocation.RIGHT);
        // The readouts chain left to right: efficiency is anchored at a fixed x, and cost and
        // credits are each placed to the right of the previous cell, GROUP_GAP apart.
        bar.addUIElement(eff).inTL(NomadColumns.allocHeaderReadoutsX(), 0f);

        TooltipMakerAPI cost = bar.createUIElement(NomadColumns.ALLOC_HDR_COST_W, lineH, false);
        cost.addPara("每条配给的成本 %s", 0f, NomadUi.hl(),
                NomadUi.credits(constants.allocCost));
        bar.addUIElement(cost).rightOfTop(eff, NomadColumns.GROUP_GAP);

        TooltipMakerAPI cred = bar.createUIElement(NomadColumns.ALLOC_HDR_CRED_W, lineH, false);
        cred.addPara("星币 %s", 0f, NomadUi.hl(),
                NomadUi.credits(NomadOverviewTab.playerCredits()));
        bar.addUIElement(cred).rightOfTop(cost, NomadColumns.GROUP_GAP);

        TooltipMakerAPI bColU = bar.createUIElement(NomadColumns.ALLOC_HDR_BTN_W, lineH, false);
        ButtonAPI bAll = bColU.addButton("全部平衡", "ov_balanceall", NomadUi.base(),
                NomadUi.dark(), Alignment.MID, CutStyle.NONE, NomadColumns.ALLOC_HDR_BTN_W, 18f, 0f);
        // Balance-all needs all three conditions: the staff cap is not reached, at least 0.5
        // allocation is free (so 0.4 rounds to nothing and disables it), and the player can afford
        // one allocation at the current cost.
        boolean staffAll = NomadOverviewTab.staffCapReached(view);
        float allAlloc = NomadOverviewTab.allocatable(view, constants);
        boolean noSpaceAll = allAlloc < 0.5f;
        boolean cantAffordAll = !NomadProduction.canAfford(NomadOverviewTab.playerCredits(), 1, constants);
        boolean allOk = !staffAll && !noSpaceAll && !cantAffordAll;
        NomadUi.setEnabledSayingWhy(bAll, allOk);
        // These flags are local copies captured by the tooltip, so the tooltip explains the state
        // as it was when the header was built. The credits value inside the tooltip is read again
        // each time createTooltip runs.
        bColU.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                t.addPara(NomadStrings.get("nomad_allocations", "al_balanceall_tip_what"), 3f);
                t.addPara(NomadStrings.get("nomad_allocations", "al_balanceall_tip_shortages"), 3f);
                t.addPara(NomadStrings.get("nomad_allocations", "al_balanceall_tip_cost"), 3f, NomadUi.hl(),
                        NomadUi.credits(constants.allocCost));
                // Headroom is only stated when the button is enabled; otherwise one warning is
                // added for each failed condition, and several can appear together.
                if (allOk) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_balanceall_tip_headroom"), 3f, NomadUi.hl(),
                            NomadUi.i(allAlloc), NomadUi.i(NomadOverviewTab.idleResidents(view)));
                }
                if (staffAll) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_staff_cap"), NomadUi.warn(), 3f);
                }
                if (noSpaceAll) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_no_space"), NomadUi.warn(), 3f);
                }
                if (cantAffordAll) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_no_credits",
                            NomadUi.credits(constants.allocCost),
                            NomadUi.credits(NomadOverviewTab.playerCredits())), NomadUi.warn(), 3f);
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        bar.addUIElement(bColU).inTL(NomadColumns.allocHeaderBalanceX(w), bandY);

        // Revert state comes from the live NomadOverviewRevert, which may be null. A stale
        // snapshot is never treated as dirty, so the revert button is disabled both when stale and
        // when nothing has changed.
        NomadOverviewRevert rv = NomadOverviewRevert.live();
        boolean stale = rv != null && rv.isStale();
        boolean dirty = rv != null && !stale && rv.hasChanges(fd);
        // With no snapshot the refund is 0, and the refund line in the tooltip is then skipped.
        float refund = rv == null ? 0f : rv.refund();
        TooltipMakerAPI bColR = bar.createUIElement(NomadColumns.ALLOC_HDR_BTN_W, lineH, false);
        ButtonAPI bRev = bColR.addButton("还原", "ov_revert", NomadUi.base(),
                NomadUi.dark(), Alignment.MID, CutStyle.NONE, NomadColumns.ALLOC_HDR_BTN_W, 18f, 0f);
        NomadUi.setEnabledSayingWhy(bRev, dirty);
        bColR.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                t.addPara(NomadStrings.get("nomad_allocations", "al_revert_tip_what"), 3f);
                if (refund > 0f) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_revert_tip_refund"), 3f, NomadUi.hl(),
                            NomadUi.credits(refund));
                }
                t.addPara(NomadStrings.get("nomad_allocations", "al_revert_tip_stock"), 3f);
                // Stale takes precedence over the nothing-to-revert message, so at most one of the
                // two warnings is shown.
                if (stale) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_revert_tip_stale"), NomadUi.warn(), 3f);
                } else if (!dirty) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_revert_tip_nothing"), NomadUi.warn(), 3f);
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        bar.addUIElement(bColR).inTL(NomadColumns.allocHeaderRevertX(w), bandY);

        tt.addCustom(bar, 3f);
    }

    /**
     * Draws the column titles, using the same allocCols(44, stepperX) as the wide rows so each
     * title sits over its column.
     */
    static void allocStatHeader(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW) {
        NomadColumns.Layout cols = allocCols(44f, NomadAllocParts.stepperX(totalW));
        NomadTable.header(parent, tt, cols, totalW, ALLOC_HEAD_H, 2f, 3f);
    }

    /**
     * Draws the mining row. Its rates come from the active mining state's commodity tiers rather
     * than from allocation inputs, and it reuses the shared stat and stepper helpers.
     */
    static void miningRow(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW,
                          NomadFleetData fd, NomadEconView view,
                          boolean wide) {
        final String id = "nomad_mining";
        // The allocation is read through NomadOverviewTab.get, so the value used is whatever that
        // helper returns for a missing id.
        float alloc = NomadOverviewTab.get(fd.getAlloc(), id);
        NomadMining.State ms = view.mining;
        float stepperX = NomadAllocParts.stepperX(totalW);
        float leftX = 44f;
        // The column layout is only solved in wide mode; c stays null in narrow mode and is only
        // read in wide branches.
        NomadColumns.Layout c = wide ? allocCols(leftX, stepperX) : null;
        // Narrow mode gives the name the space up to the stepper minus a 10px gap, with a floor of
        // 160px: a stepper at x 150 would leave 96px, so 160 is used instead.
        float leftW = wide
                ? c.w(0)
                : Math.max(160f, stepperX - leftX - 10f);
        // Theoretical output for 100 allocations of ore, with both numeric factors at 1 and an
        // empty list; it is shown as a gray reference line whether or not mining runs.
        float unit = NomadProduction.miningProduction("ore", 100f, 1f, 1f,
                Collections.<String>emptyList(), view.story, NomadEcon.constants());
        // Total staff is allocation times the per-unit staff constant; with staff 0.5 and
        // allocation 200 that is 100, while the per-100 column shows 50.
        float need = alloc * NomadEcon.constants().staff(id);

        String status;
        Color statusColor;
        // The status checks run in order: running wins even with zero allocation, then
        // unallocated, then detached, and any remaining case is idle. Every status except running
        // is drawn in the warning colour.
        if (ms.active) {
            status = "\u8fd0\u884c\u4e2d \u00b7 " + NomadOverviewTab.safeBody(view);
            statusColor = NomadUi.good();
        } else if (alloc <= 0f) {
            status = "\u672a\u914d\u7ed9";
            statusColor = NomadUi.warn();
        } else if (view.detached) {
            status = "\u8d85\u51fa\u8303\u56f4";
            statusColor = NomadUi.warn();
        } else {
            status = "\u7a7a\u95f2";
            statusColor = NomadUi.warn();
        }

        List<String> rateKeys = new ArrayList<String>();
        List<String> rateTexts = new ArrayList<String>();
        List<String> per100Texts = new ArrayList<String>();
        List<String> totalTexts = new ArrayList<String>();
        List<Color> rateColors = new ArrayList<Color>();
        // One rate line per mined commodity tier, built only while mining is active, so an
        // inactive row has empty rate lists.
        if (ms.active) {
            for (Map.Entry<String, Float> e : ms.tiers.entrySet()) {
                String commodity = e.getKey();
                // A null tier multiplier is treated as 0, which shows as x0 and gets the tier
                // colour for 0.
                float mult = e.getValue() == null ? 0f : e.getValue().floatValue();
                float monthly = NomadOverviewTab.get(view.production, commodity);
                // Per-100 output is derived from the actual monthly output: 30/month at allocation
                // 200 gives 15 per 100. Allocations at or below 0.001 show 0, which avoids
                // dividing by zero.
                float per100 = alloc > 0.001f ? monthly / alloc * 100f : 0f;
                rateKeys.add(commodity);
                rateTexts.add("+" + NomadUi.f1(per100) + "/100 \u914d\u7ed9/\u6708 = +" + NomadUi.f1(monthly)
                        + "/\u6708\uff08x" + NomadUi.f1(mult) + "\uff09");
                per100Texts.add("+" + NomadAllocParts.rateNum(per100));
                totalTexts.add("+" + NomadAllocParts.rateNum(monthly));
                rateColors.add(NomadMining.tierColor(mult));
            }
        }

        String heading = "\u91c7\u77ff\u3000" + status;
        // The idle note has two wordings chosen by the detached flag; it is only drawn when mining
        // is inactive.
        String idle = view.detached
                ? NomadStrings.get("nomad_allocations", "al_mining_idle_detached")
                : NomadStrings.get("nomad_allocations", "al_mining_idle_parked");
        // Pre-formatted copy of the theory line, used only to measure its wrapped height; the
        // drawn line passes the same value as a highlight instead.
        String theory = NomadStrings.get("nomad_allocations", "al_mining_theoretical",
                "+" + NomadUi.f1(unit) + "/100 \u914d\u7ed9/\u6708");
        float nameH = Math.max(NAME_LINE_H, NomadAllocParts.textH(parent, heading, leftW));
        // A name that wraps pushes the body down by the extra height: a measured height of 36
        // gives nameY = 20 + 18 = 38.
        float nameY = 20f + (nameH - NAME_LINE_H);
        // Body height between the name and the theory line. Active and wide takes 0 because rates
        // go into the columns; active and narrow takes the rate strip height; inactive takes the
        // idle note height.
        float miningBodyH = ms.active
                ? (wide ? 0f : NomadAllocParts.stripHeight(rateTexts, leftW))
                : Math.max(NAME_LINE_H, NomadAllocParts.textH(parent, idle, leftW));
        float stripY = nameY + miningBodyH;
        float theoryLineH = Math.max(NAME_LINE_H, NomadAllocParts.textH(parent, theory, leftW));
        float theoryY = stripY + theoryLineH + 2f;
        // In wide mode each rate line needs 22px, so three tiers need 66 + 12 = 78, which is more
        // than ALLOC_ROW (72) and makes the row taller.
        float stripH = rateKeys.size() * (NAME_LINE_H + 4f);
        // Narrow mode stacks the stat block below the theory line, so its minimum height reaches
        // theoryY plus STAT_H; wide mode only needs room for the theory line.
        float baseH = wide ? Math.max(ALLOC_ROW, stripY + theoryLineH + 4f) : Math.max(ALLOC_ROW, theoryY + NomadAllocParts.STAT_H + 4f);
        float rowH = wide ? Math.max(baseH, stripH + 12f) : baseH;
        // Vertically centres the wide stat columns, never closer than 6px to the top.
        float wideTop = wide ? Math.max(6f, (rowH - NomadAllocParts.WIDE_STAT_H) / 2f) : 0f;

        CustomPanelAPI row = parent.createCustomPanel(totalW, rowH, NomadUi.consoleRow());
        // One tooltip object is shared by the icon, name, rates, note and theory line, so all of
        // them show the mining explanation.
        NomadTip tip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                miningTooltip(t, view);
            }
        };

        TooltipMakerAPI icon = row.createUIElement(NomadOverviewTab.ICONW, rowH, false);
        NomadUi.icon(icon, "ore", 1, 0f);
        icon.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(icon).inTL(2f, 8f);

        TooltipMakerAPI name = row.createUIElement(leftW, nameH, false);
        name.addPara("%s   %s", 0f, new Color[]{NomadUi.base(), statusColor},
                "\u91c7\u77ff", status);
        name.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(name).inTL(leftX, 6f);

        // Rates are only drawn while active: as centred columns in wide mode, as a strip under the
        // name in narrow mode. An inactive row shows the idle note at the same y instead.
        if (ms.active) {
            if (wide) {
                float rateY = Math.max(6f, (rowH - stripH) / 2f);
                NomadAllocParts.rateColumns(row, c, rateY, rateKeys, per100Texts, totalTexts, rateColors, tip);
            } else {
                NomadAllocParts.rateStrip(row, leftX, nameY, leftW, rateKeys, rateTexts, rateColors, tip);
            }
        } else {
            TooltipMakerAPI note = row.createUIElement(leftW, miningBodyH, false);
            note.addPara(idle, NomadUi.warn(), 0f);
            note.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
            row.addUIElement(note).inTL(leftX, nameY);
        }

        TooltipMakerAPI theoryUi = row.createUIElement(leftW, theoryLineH, false);
        theoryUi.addPara(NomadStrings.get("nomad_allocations", "al_mining_theoretical"), 0f, NomadUi.gray(),
                "+" + NomadUi.f1(unit) + "/100 \u914d\u7ed9/\u6708");
        theoryUi.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        // The theory line sits at stripY, directly below whichever body was drawn.
        row.addUIElement(theoryUi).inTL(leftX, stripY);

        // Wide mode fills staff and yield columns with a separate yield tooltip; narrow mode draws
        // the stat block below the theory line with no extra note (null).
        if (wide) {
            statColumns(row, c, wideTop, NomadEcon.constants().staff(id) * 100f, need,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    id, view, view.runningWorks, view.suspendedWorks,
                    fd.getInstalledItems(), NomadEcon.constants(), tip);
        } else {
            NomadAllocParts.statBlock(row, leftX, theoryY, leftW,
                    NomadEcon.constants().staff(id) * 100f, need,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    null, NomadUi.warn(), tip);
        }
        // The stepper is placed at a y derived from the final row height, which is why rowH must
        // be settled before this call.
        NomadAllocParts.stepStrip(row, stepperX, NomadAllocParts.stepperY(rowH), id, alloc, view, totalW);
        tt.addCustom(row, 3f);
    }

    /**
     * Tooltip for the mining row: a general explanation, then either the current body with one
     * icon and multiplier line per tier or an idle warning, and finally a fixed legend of tier
     * values with one colour for each.
     */
    private static void miningTooltip(TooltipMakerAPI t, NomadEconView view) {
        t.addPara("\u91c7\u77ff", NomadUi.base(), 0f);
        t.addPara(NomadStrings.get("nomad_allocations", "al_mining_tip_speed"), 3f);
        t.addPara(NomadStrings.get("nomad_allocations", "al_mining_tip_full_rate"), 3f);
        if (view.mining.active) {
            t.addPara("\u5de5\u4f5c\u4e2d " + NomadOverviewTab.safeBody(view) + "\uff1a", NomadUi.hl(), 3f);
            for (Map.Entry<String, Float> e : view.mining.tiers.entrySet()) {
                float mult = e.getValue() == null ? 0f : e.getValue().floatValue();
                NomadUi.icon(t, e.getKey(), 1, 2f);
                // Each tier is coloured and labelled from its multiplier through NomadMining, with
                // null multipliers shown as 0.
                t.addPara("%s: x%s %s", 0f, NomadMining.tierColor(mult),
                        NomadUi.commodityName(e.getKey()), NomadUi.f1(mult), NomadMining.tierLabel(mult));
            }
        } else {
            t.addPara(NomadStrings.get("nomad_allocations", "al_mining_tip_idle"), NomadUi.warn(), 3f);
        }
        // Six colours go with six values in the same order, so the legend's arrays must stay the
        // same length.
        t.addPara(NomadStrings.get("nomad_allocations", "al_mining_tip_tiers"), 3f,
                new Color[]{NomadUi.gray(), NomadUi.warn(), NomadUi.hl(), NomadUi.good(), NomadUi.good(), NomadUi.good()},
                "x0", "x0.5", "x1.0", "x1.5", "x2.0", "x3.0");
    }

    /**
     * Draws the autoforge row. Output is production points and inputs are three fixed materials;
     * it has a tall minimum height and adds a manage button below the stepper.
     */
    static void autoforgeRow(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW,
                             NomadFleetData fd, NomadEconView view, EconConstants constants,
                             boolean wide) {
        final String id = "nomad_autoforge";
        float alloc = NomadOverviewTab.get(fd.getAlloc(), id);
        // Job count is the length of the autoforge queue; jobs is final so the tooltip can capture
        // it.
        final int jobs = fd.getAutoforgeQueue().size();
        final List<String> items = fd.getInstalledItems();
        final boolean story = view.story;

        float stepperX = NomadAllocParts.stepperX(totalW);
        float leftX = 44f;
        NomadColumns.Layout c = wide ? allocCols(leftX, stepperX) : null;
        float leftW = wide
                ? c.w(0)
                : Math.max(160f, stepperX - leftX - 10f);

        // Running requires an allocation, at least one queued job, and the autoforge not being
        // paused.
        boolean running = alloc > 0f && jobs > 0 && !NomadAutoforge.isPaused();
        // Theoretical points for 100 allocations, used both as the per-100 figure and as the basis
        // for per-100 material use.
        float unit = NomadProduction.autoforgePointsPerMonth(100f, items,
                view.runningWorks, story, constants);
        NomadAutoforge.Line line = NomadAutoforge.line(view.autoforgeSpace,
                view.runningWorks, story, constants);
        Map<String, Float> unitIn = NomadProduction.autoforgePointMaterials(unit, items, story, constants);
        // Actual monthly points are forced to 0 when not running, so the total column reads +0
        // while the per-100 figure still shows capacity.
        final float ptsMo = running ? NomadAutoforge.pointsPerMonth(fd, line) : 0f;
        final Map<String, Float> matMo = NomadAutoforge.materialsPerMonth(fd, line);

        List<String> rateKeys = new ArrayList<String>();
        List<String> rateTexts = new ArrayList<String>();
        List<Color> outColors = new ArrayList<Color>();
        // The single output line is keyed by the id plus "_production", which matches the icon key
        // used for this row.
        rateKeys.add(id + "_production");
        rateTexts.add("+" + NomadUi.f1(unit) + "/100 \u914d\u7ed9/\u6708 = +"
                + NomadUi.f1(ptsMo) + "/\u6708");
        outColors.add(running ? NomadUi.good() : NomadUi.gray());

        List<String> inKeys = new ArrayList<String>();
        List<String> inTexts = new ArrayList<String>();
        List<Color> inColors = new ArrayList<Color>();
        // Wide layout shows output and inputs together in one set of columns
        List<String> wideKeys = new ArrayList<String>();
        List<String> inPerAlloc = new ArrayList<String>();
        List<String> inTotal = new ArrayList<String>();
        List<Color> rateColors = new ArrayList<Color>();
        wideKeys.add(id + "_production");
        inPerAlloc.add("+" + NomadAllocParts.rateNum(unit));
        inTotal.add("+" + NomadAllocParts.rateNum(ptsMo));
        rateColors.add(running ? NomadUi.good() : NomadUi.gray());
        // The input list is fixed to these three materials in this order; each is listed even when
        // its rate is 0, and it appears in both the narrow strip and the wide columns.
        for (String m : new String[]{"metals", "rare_metals", "heavy_machinery"}) {
            inKeys.add(m);
            // Each material shows its use for 100 allocations and the actual monthly use, with a
            // minus sign because they are consumed.
            inTexts.add("-" + NomadUi.f1(NomadOverviewTab.get(unitIn, m)) + "/100 \u914d\u7ed9/\u6708 = -"
                    + NomadUi.f1(NomadOverviewTab.get(matMo, m)) + "/\u6708");
            inColors.add(running ? NomadUi.warn() : NomadUi.gray());
            wideKeys.add(m);
            inPerAlloc.add("-" + NomadAllocParts.rateNum(NomadOverviewTab.get(unitIn, m)));
            inTotal.add("-" + NomadAllocParts.rateNum(NomadOverviewTab.get(matMo, m)));
            rateColors.add(running ? NomadUi.warn() : NomadUi.gray());
        }

        String status;
        final boolean building;
        // The status checks run in order: no allocation first (worded differently when jobs are
        // queued), then an empty queue, then building with one of two wordings for one or many
        // jobs. Only the building case sets the highlight colour.
        if (alloc <= 0f) {
            status = jobs > 0 ? "\u5df2\u5165\u961f\uff0c\u672a\u914d\u7ed9" : "\u672a\u914d\u7ed9";
            building = false;
        } else if (jobs <= 0) {
            status = "\u961f\u5217\u7a7a\u95f2";
            building = false;
        } else {
            status = jobs == 1 ? "building 1 job" : "\u5efa\u9020 " + jobs + " \u9879\u5de5\u4f5c";
            building = true;
        }

        String copy = NomadStrings.get("nomad_allocations", "al_autoforge_copy");
        float nameH = Math.max(NAME_LINE_H, NomadAllocParts.textH(parent, "\u953b\u9020\u7089\u3000" + status, leftW));
        float copyH = Math.max(16f, NomadAllocParts.textH(parent, copy, leftW));
        float nameY = 20f + (nameH - NAME_LINE_H);
        // Narrow layout stacks the output strip at nameY, the input strip at outputY, and the stat
        // block at stripY, 3px below the inputs.
        float outputY = nameY + NomadAllocParts.stripHeight(rateTexts, leftW);
        float stripY = outputY + NomadAllocParts.stripHeight(inTexts, leftW) + 3f;
        // In wide mode the rates move to columns, so the copy paragraph takes the place right
        // under the name; in narrow mode it follows the stat block.
        float copyY = wide ? nameY : stripY + NomadAllocParts.STAT_H;
        // Wide rate columns hold four lines (one output and three materials), needing 88 + 12 =
        // 100, just above ALLOC_ROW_TALL (98).
        float rateStripH = inPerAlloc.size() * (NAME_LINE_H + 4f);
        float baseH = Math.max(ALLOC_ROW_TALL, copyY + copyH + 4f);
        float rowH = wide ? Math.max(baseH, rateStripH + 12f) : baseH;
        float wideTop = wide ? Math.max(6f, (rowH - NomadAllocParts.WIDE_STAT_H) / 2f) : 0f;

        CustomPanelAPI row = parent.createCustomPanel(totalW, rowH, NomadUi.consoleRow());
        final NomadTip tip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                // The tooltip only needs the job count, captured when the row is built.
                autoforgeTooltip(t, jobs);
            }
        };

        String afIcon = "nomad_autoforge_production";
        TooltipMakerAPI icon = row.createUIElement(NomadOverviewTab.ICONW, rowH, false);
        NomadUi.icon(icon, afIcon, 1, 0f);
        icon.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(icon).inTL(2f, 8f);

        TooltipMakerAPI name = row.createUIElement(leftW, nameH, false);
        name.addPara("%s   %s", 0f, new Color[]{NomadUi.base(), building ? NomadUi.hl() : NomadUi.warn()},
                "\u953b\u9020\u7089", status);
        name.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(name).inTL(leftX, 6f);

        if (wide) {
            float rateY = Math.max(6f, (rowH - rateStripH) / 2f);
            NomadAllocParts.rateColumns(row, c, rateY, wideKeys, inPerAlloc, inTotal, rateColors, tip);
        } else {
            NomadAllocParts.rateStrip(row, leftX, nameY, leftW, rateKeys, rateTexts, outColors, tip);
            NomadAllocParts.rateStrip(row, leftX, outputY, leftW, inKeys, inTexts, inColors, tip);
        }

        // Total staff scales with the allocation; per-100 staff is the constant times 100.
        float need = alloc * constants.staff(id);
        if (wide) {
            statColumns(row, c, wideTop, constants.staff(id) * 100f, need,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    id, view, view.runningWorks, view.suspendedWorks, items, constants, tip);
        } else {
            NomadAllocParts.statBlock(row, leftX, stripY, leftW,
                    constants.staff(id) * 100f, need,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    null, NomadUi.warn(), tip);
        }

        TooltipMakerAPI copyUi = row.createUIElement(leftW, copyH, false);
        copyUi.addPara(copy, NomadUi.gray(), 0f);
        copyUi.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(copyUi).inTL(leftX, copyY);

        // The stepper sits at a fixed y of 20, unlike other rows, so the manage button can sit
        // below it at y 60 in the same column.
        NomadAllocParts.stepStrip(row, stepperX, 20f,
                id, alloc, view, totalW);

        float manageY = 60f;
        TooltipMakerAPI manageUi = row.createUIElement(88f, 24f, false);
        manageUi.addButton("\u7ba1\u7406", "ov_af_manage", NomadUi.base(), NomadUi.dark(),
                84f, 20f, 0f);
        manageUi.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                t.addPara(NomadStrings.get("nomad_allocations", "al_autoforge_manage_tip"), 3f);
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        row.addUIElement(manageUi).inTL(stepperX, manageY);

        tt.addCustom(row, 3f);
    }

    /**
     * Autoforge tooltip: what it does, then an idle warning or a job count (one or many wording),
     * then a gray note on scaling.
     */
    private static void autoforgeTooltip(TooltipMakerAPI t, int jobs) {
        t.addPara("\u953b\u9020\u7089", NomadUi.base(), 0f);
        t.addPara(NomadStrings.get("nomad_allocations", "al_autoforge_tip_what"), 3f);
        if (jobs <= 0) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_autoforge_tip_idle"), NomadUi.warn(), 3f);
        } else {
            t.addPara(jobs == 1
                            ? NomadStrings.get("nomad_allocations", "al_autoforge_tip_jobs_one")
                            : NomadStrings.get("nomad_allocations", "al_autoforge_tip_jobs_many", jobs),
                    NomadUi.gray(), 3f);
        }
        t.addPara(NomadStrings.get("nomad_allocations", "al_autoforge_tip_scale"), NomadUi.gray(), 3f);
    }

    /**
     * Draws the credits row. It has a single output line shown in whole numbers, and its staff
     * total comes from the view's credits staff demand instead of allocation times staff.
     */
    static void creditsRow(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW,
                           NomadFleetData fd, NomadEconView view, EconConstants constants,
                           boolean wide) {
        final String id = "nomad_credits";
        float alloc = NomadOverviewTab.get(fd.getAlloc(), id);
        float perUnit = constants.staff(id) * 100f;
        final List<String> items = fd.getInstalledItems();
        final boolean story = view.story;
        float stepperX = NomadAllocParts.stepperX(totalW);
        float leftX = 44f;
        NomadColumns.Layout c = wide ? allocCols(leftX, stepperX) : null;
        float leftW = wide
                ? c.w(0)
                : Math.max(160f, stepperX - leftX - 10f);

        // Credits for 100 allocations at the current production efficiency; the monthly total is
        // taken from view.creditsPerMonth.
        float unit = NomadProduction.creditsProduction(100f, view.productionEfficiency, items, story, constants);
        List<String> bodyKeys = new ArrayList<String>();
        List<String> bodyTexts = new ArrayList<String>();
        List<String> outPerAlloc = new ArrayList<String>();
        List<String> outTotal = new ArrayList<String>();
        List<Color> outColors = new ArrayList<Color>();
        bodyKeys.add(id);
        bodyTexts.add("+" + NomadUi.i(unit) + "/100 \u914d\u7ed9/\u6708 = +"
                + NomadUi.i(view.creditsPerMonth) + "/\u6708");
        outPerAlloc.add("+" + NomadUi.i(unit));
        outTotal.add("+" + NomadUi.i(view.creditsPerMonth));
        // The output turns good-coloured only when something is allocated; otherwise it is gray.
        outColors.add(alloc > 0f ? NomadUi.good() : NomadUi.gray());

        float nameY = 20f;
        // Narrow stats start 3px below the single output strip.
        float actY = nameY + NomadAllocParts.stripHeight(bodyTexts, leftW) + 3f;
        float stripH = 22f;
        // Wide mode has one 22px rate line, so 22 + 12 = 34 never exceeds ALLOC_ROW and the row
        // stays 72px.
        float rowH = wide ? Math.max(ALLOC_ROW, stripH + 12f)
                : Math.max(ALLOC_ROW, actY + NomadAllocParts.STAT_H + 4f);
        float wideTop = wide ? Math.max(6f, (rowH - NomadAllocParts.WIDE_STAT_H) / 2f) : 0f;

        CustomPanelAPI row = parent.createCustomPanel(totalW, rowH, NomadUi.consoleRow());
        final NomadTip tip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                creditsTooltip(t, view, constants);
            }
        };

        TooltipMakerAPI icon = row.createUIElement(NomadOverviewTab.ICONW, rowH, false);
        NomadUi.icon(icon, id, 1, 0f);
        icon.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(icon).inTL(2f, 8f);

        TooltipMakerAPI name = row.createUIElement(leftW, NAME_LINE_H, false);
        name.addPara("\u661f\u5e01", NomadUi.base(), 0f);
        name.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(name).inTL(leftX, 6f);

        if (wide) {
            float rateY = Math.max(6f, (rowH - stripH) / 2f);
            NomadAllocParts.rateColumns(row, c, rateY, bodyKeys, outPerAlloc, outTotal, outColors, tip);
        } else {
            NomadAllocParts.rateStrip(row, leftX, nameY, leftW, bodyKeys, bodyTexts, outColors, tip);
        }

        if (wide) {
            statColumns(row, c, wideTop, perUnit, view.creditsStaffDemand,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    id, view, view.runningWorks, view.suspendedWorks, items, constants, tip);
        } else {
            // Narrow stat block uses the same demand figure as the wide columns, so both layouts
            // show the same total staff.
            NomadAllocParts.statBlock(row, leftX, actY, leftW, perUnit, view.creditsStaffDemand,
                    NomadUi.pct(NomadOverviewTab.get(view.yieldMult, id)), NomadUi.good(),
                    null, NomadUi.warn(), tip);
        }
        NomadAllocParts.stepStrip(row, stepperX, NomadAllocParts.stepperY(rowH), id, alloc, view, totalW);
        tt.addCustom(row, 3f);
    }

    /**
     * Draws a generic allocation row whose name, effect text, source and icon key all come from
     * AllocInfo by id. It shows only staff figures and a stepper, with no rates and no yield
     * column.
     */
    static void pseudoRow(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW,
                          NomadFleetData fd, NomadEconView view, final EconConstants constants,
                          final String id, boolean wide) {
        float alloc = NomadOverviewTab.get(fd.getAlloc(), id);
        float perUnit = constants.staff(id) * 100f;
        float need = alloc * constants.staff(id);

        float stepperX = NomadAllocParts.stepperX(totalW);
        float leftX = 44f;
        NomadColumns.Layout c = wide ? allocCols(leftX, stepperX) : null;
        float leftW = wide
                ? c.w(0)
                : Math.max(160f, stepperX - leftX - 10f);

        final String name = AllocInfo.name(id);
        final String effect = AllocInfo.effect(id);
        final String src = AllocInfo.sourceMod(id);

        // Name height is estimated from the string's pixel width against the column width; fold is
        // the extra height beyond one line and shifts everything below.
        float nameH = NomadColumns.wrappedHeight(tt.computeStringWidth(name), leftW, NAME_LINE_H);
        float fold = nameH - NAME_LINE_H;
        float effectY = 20f + fold;
        float statY = effectY + 22f + 3f;
        // Wide mode only adds the fold to the base height: a name wrapping to two lines gives 72 +
        // 18 = 90. Narrow mode also has to fit the stat block at statY.
        float rowH = wide ? Math.max(ALLOC_ROW, 34f) + fold
                : Math.max(ALLOC_ROW + fold, statY + NomadAllocParts.STAT_H + 4f);
        float wideTop = wide ? Math.max(6f, (rowH - NomadAllocParts.WIDE_STAT_H) / 2f) : 0f;

        CustomPanelAPI row = parent.createCustomPanel(totalW, rowH, NomadUi.consoleRow());
        // The tooltip lists the name and then adds the effect and source lines only when those
        // strings are non-empty.
        NomadTip tip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                t.addPara(name, NomadUi.base(), 0f);
                if (!effect.isEmpty()) {
                    t.addPara(effect, NomadUi.text(), 3f);
                }
                if (!src.isEmpty()) {
                    t.addPara(NomadStrings.get("nomad_allocations", "al_pseudo_source", src), NomadUi.gray(), 3f);
                }
            }
        };

        String key = AllocInfo.iconKey(id);
        // The icon is drawn only when AllocInfo gives a non-empty key and NomadUi can resolve a
        // sprite for it; otherwise the icon slot is left empty.
        if (!key.isEmpty() && NomadUi.iconSprite(key) != null) {
            TooltipMakerAPI icon = row.createUIElement(NomadOverviewTab.ICONW, rowH, false);
            NomadUi.icon(icon, key, 1, 0f);
            icon.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
            row.addUIElement(icon).inTL(2f, 8f);
        }

        TooltipMakerAPI nameUi = row.createUIElement(leftW, nameH, false);
        nameUi.addPara(name, NomadUi.base(), 0f);
        nameUi.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(nameUi).inTL(leftX, 6f);

        if (!effect.isEmpty()) {
            TooltipMakerAPI effectUi = row.createUIElement(leftW, 22f, false);
            // Effect text is gray while nothing is allocated.
            effectUi.addPara(effect, alloc > 0f ? NomadUi.text() : NomadUi.gray(), 0f);
            effectUi.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
            row.addUIElement(effectUi).inTL(leftX, effectY);
        }

        // Wide mode fills only columns 3 and 4; the yield column stays empty for these rows.
        if (wide) {
            NomadAllocParts.statCol(row, c.x(3), c.w(3), wideTop, NomadUi.i(perUnit), NomadUi.hl(), tip);
            NomadAllocParts.statCol(row, c.x(4), c.w(4), wideTop, NomadUi.i(need), NomadUi.hl(), tip);
        } else {
            TooltipMakerAPI stats = row.createUIElement(leftW, NomadAllocParts.STAT_H, false);
            stats.addPara("每 100 配给需人员 %s", 0f, NomadUi.hl(), NomadUi.i(perUnit));
            stats.addPara("所需总人员 %s", 0f, NomadUi.hl(), NomadUi.i(need));
            stats.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
            row.addUIElement(stats).inTL(leftX, statY);
        }

        NomadAllocParts.stepStrip(row, stepperX, NomadAllocParts.stepperY(rowH), id, alloc, view, totalW);
        tt.addCustom(row, 3f);
    }

    /**
     * Credits tooltip: explains the sale mechanics from the constants, then adds exactly one
     * status line. The checks run in order: active sales above 0.001 units a month, then a sale
     * commodity with no credits space, then a sale commodity otherwise, and finally no qualifying
     * commodity with the minimum fill fraction.
     */
    static void creditsTooltip(TooltipMakerAPI t, NomadEconView view, EconConstants constants) {
        t.addPara("\u661f\u5e01", NomadUi.base(), 0f);
        t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_what"), 3f);
        t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_selling"), 3f, NomadUi.hl(),
                NomadUi.i(constants.creditsSaleUnitsPerAlloc),
                NomadOverviewStores.pctRate(constants.creditsSalePriceFrac),
                NomadOverviewStores.pctRate(constants.creditsSaleMinFillFrac));
        if (view.saleCommodity != null && view.saleUnitsPerMonth > 0.001f) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_selling_now"), 3f, NomadUi.hl(),
                    NomadUi.commodityName(view.saleCommodity),
                    NomadUi.i(view.saleUnitsPerMonth),
                    NomadUi.credits(view.saleCreditsPerMonth));
        } else if (view.saleCommodity != null && view.creditsSpace <= 0f) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_none_allocated"), NomadUi.gray(), 3f);
        } else if (view.saleCommodity != null) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_detached"), NomadUi.gray(), 3f);
        } else {
            t.addPara(NomadStrings.get("nomad_allocations", "al_credits_tip_none_qualifies",
                    NomadOverviewStores.pctRate(constants.creditsSaleMinFillFrac)), NomadUi.gray(), 3f);
        }
    }

    /**
     * Draws a commodity production row. It computes required inputs, flags missing ones, and
     * detects a full hold that holds production back. It also adds a balance button beside the
     * stepper for every commodity except fuel.
     */
    static void allocRow(CustomPanelAPI parent, TooltipMakerAPI tt, float totalW,
                         NomadFleetData fd, NomadEconView view, EconConstants constants,
                         final String commodity, boolean wide) {
        float alloc = NomadOverviewTab.get(fd.getAlloc(), commodity);
        float produced = NomadOverviewTab.get(view.production, commodity);
        float consumed = NomadOverviewTab.get(view.consumption, commodity);
        final List<String> works = view.runningWorks;
        final List<String> items = fd.getInstalledItems();
        final boolean story = view.story;
        // Input rates depend on running works, installed items and the story flag; they drive the
        // strip lines, the starvation check and the tooltip.
        final Map<String, Float> inputs = NomadProduction.inputs(commodity, works, items, story, constants);
        final List<String> missing = missingInputs(view, inputs, alloc);
        // The row counts as starved when any needed input is out of stock; missingInputs returns
        // nothing while the allocation is 0.001 or less.
        boolean starved = !missing.isEmpty();
        float cap = NomadOverviewTab.get(view.cap, commodity);
        // Full means storage is within 0.1% of a positive cap: with a cap of 500, storage 499.6
        // reaches the 499.5 threshold. A cap of 0 never counts as full.
        boolean full = cap > 0f && NomadOverviewTab.get(view.storage, commodity) >= cap * 0.999f;
        boolean buying = fd.isAutoOut(commodity) && !view.detached;
        // Queued marks output held back by a full hold. It needs no starvation, a full store,
        // auto-out off or the fleet detached, and production above consumption.
        final boolean queued = !starved && full && !buying && produced > consumed;
        // A starved row shows 0 effective output and gray text, whatever the view reports.
        float effective = starved ? 0f : NomadOverviewTab.get(view.effectiveProduction, commodity);
        Color outputColor = starved ? NomadUi.gray() : NomadUi.base();

        float stepperX = NomadAllocParts.stepperX(totalW);
        float leftX = 44f;
        NomadColumns.Layout c = wide ? allocCols(leftX, stepperX) : null;
        float leftW = wide
                ? c.w(0)
                : Math.max(160f, stepperX - leftX - 10f);

        // producibleRates gives per-allocation output and input rates plus monthly input totals
        // for the current allocation and efficiency.
        NomadProduction.AllocLineRates rates = NomadProduction.producibleRates(commodity, alloc,
                view.productionEfficiency, works, items, story, constants);
        List<String> bodyKeys = new ArrayList<String>();
        List<String> bodyTexts = new ArrayList<String>();
        List<String> outPerAlloc = new ArrayList<String>();
        List<String> outTotal = new ArrayList<String>();
        List<Color> outColors = new ArrayList<Color>();
        bodyKeys.add(commodity);
        // Per-allocation rates are multiplied by 100 to match the per-100 column; the monthly
        // figure is the effective rate, so it drops to 0 when starved.
        bodyTexts.add("+" + NomadUi.f1(rates.outputPerAllocMonth * 100f) + "/100 \u914d\u7ed9/\u6708 = +"
                + NomadUi.f1(effective) + "/\u6708");
        outPerAlloc.add("+" + NomadAllocParts.rateNum(rates.outputPerAllocMonth * 100f));
        outTotal.add("+" + NomadAllocParts.rateNum(effective));
        outColors.add(starved ? NomadUi.gray() : NomadUi.good());
        // One negative line per input, in the map's iteration order; bodyKeys, bodyTexts,
        // outPerAlloc, outTotal and outColors stay index-aligned.
        for (Map.Entry<String, Float> e : inputs.entrySet()) {
            bodyKeys.add(e.getKey());
            bodyTexts.add("-" + NomadUi.f1(NomadOverviewTab.get(rates.inputPerAllocMonth, e.getKey()) * 100f)
                    + "/100 \u914d\u7ed9/\u6708 = -"
                    + NomadUi.f1(NomadOverviewTab.get(rates.inputTotalMonth, e.getKey())) + "/\u6708");
            outPerAlloc.add("-" + NomadAllocParts.rateNum(NomadOverviewTab.get(rates.inputPerAllocMonth, e.getKey()) * 100f));
            outTotal.add("-" + NomadAllocParts.rateNum(NomadOverviewTab.get(rates.inputTotalMonth, e.getKey())));
            outColors.add(starved ? NomadUi.gray() : NomadUi.warn());
        }

        // When starved, the measured name includes the missing-input list, so a long list wraps
        // and moves the body down.
        float nameH = Math.max(NAME_LINE_H,
                NomadAllocParts.textH(parent,
                        starved ? NomadUi.commodityName(commodity)
                                + "  \u7f3a\u5c11 " + NomadOverviewTab.commodityNames(missing) : NomadUi.commodityName(commodity), leftW));
        float nameY = 20f + (nameH - NAME_LINE_H);
        float stripY = nameY + NomadAllocParts.stripHeight(bodyTexts, leftW) + 3f;
        float balY = stripY + NomadAllocParts.STAT_H;
        float stripH = bodyKeys.size() * (NAME_LINE_H + 4f);
        // Wide mode leaves room for the hold-full note under the name when queued (nameY + 16);
        // otherwise only the name height counts. Narrow mode has to reach the bottom of the stat
        // block.
        float baseH = wide ? Math.max(ALLOC_ROW, (queued ? nameY + 16f : 6f + nameH) + 4f)
                : Math.max(ALLOC_ROW, balY + 4f);
        float rowH = wide ? Math.max(baseH, stripH + 12f) : baseH;
        float wideTop = wide ? Math.max(6f, (rowH - NomadAllocParts.WIDE_STAT_H) / 2f) : 0f;

        CustomPanelAPI row = parent.createCustomPanel(totalW, rowH, NomadUi.consoleRow());
        NomadTip tip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                allocTooltip(t, commodity, view, inputs, missing, queued);
            }
        };

        TooltipMakerAPI icon = row.createUIElement(NomadOverviewTab.ICONW, rowH, false);
        NomadUi.icon(icon, commodity, 1, 0f);
        icon.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(icon).inTL(2f, 8f);

        TooltipMakerAPI name = row.createUIElement(leftW, nameH, false);
        if (starved) {
            name.addPara("%s   %s", 0f, new Color[]{outputColor, NomadUi.warn()},
                    NomadUi.commodityName(commodity), "\u7f3a\u5c11 " + NomadOverviewTab.commodityNames(missing));
        } else {
            name.addPara(NomadUi.commodityName(commodity), outputColor, 0f);
        }
        name.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(name).inTL(leftX, 6f);

        if (wide) {
            float rateY = Math.max(6f, (rowH - stripH) / 2f);
            NomadAllocParts.rateColumns(row, c, rateY, bodyKeys, outPerAlloc, outTotal, outColors, tip);
        } else {
            NomadAllocParts.rateStrip(row, leftX, nameY, leftW, bodyKeys, bodyTexts, outColors, tip);
        }

        float need = alloc * constants.staff(commodity);
        String pct = NomadUi.pct(NomadOverviewTab.get(view.yieldMult, commodity));
        Color pctColor = starved ? NomadUi.gray() : NomadUi.good();
        if (wide) {
            statColumns(row, c, wideTop, constants.staff(commodity) * 100f, need, pct, pctColor,
                    commodity, view, works, view.suspendedWorks, items, constants, tip);
            // In wide mode the hold-full note is a separate line at nameY, because the stat
            // columns have no note slot; in narrow mode statBlock takes it as its note.
            if (queued) {
                TooltipMakerAPI qUi = row.createUIElement(leftW, 16f, false);
                qUi.addPara("hold full", NomadUi.warn(), 0f);
                qUi.addTooltipToPrevious(tip, TooltipMakerAPI.TooltipLocation.RIGHT);
                row.addUIElement(qUi).inTL(leftX, nameY);
            }
        } else {
            NomadAllocParts.statBlock(row, leftX, stripY, leftW, constants.staff(commodity) * 100f, need, pct, pctColor,
                    queued ? "hold full" : null, NomadUi.warn(), tip);
        }
        // Fuel gets only the stepper at the standard y. Other commodities centre a 48px stack
        // holding the stepper and the balance button 26px below: with a 72px row, narrowY is 12
        // and the button sits at 38.
        if ("fuel".equals(commodity)) {
            NomadAllocParts.stepStrip(row, stepperX, NomadAllocParts.stepperY(rowH), commodity, alloc, view, totalW);
        } else {
            float narrowY = Math.max(6f, (rowH - 48f) / 2f);
            NomadAllocParts.stepStrip(row, stepperX, narrowY, commodity, alloc, view, totalW);
            NomadAllocParts.balanceButton(row, stepperX, narrowY + 26f, commodity, starved, view, items, constants, totalW, fd);
        }
        tt.addCustom(row, 3f);
    }

    /**
     * Commodity tooltip: output versus consumption (effective output when queued), the input list,
     * missing-input warnings, a back-pressure note, and a throttling note when queued.
     */
    private static void allocTooltip(TooltipMakerAPI t, String commodity, NomadEconView view,
                                     Map<String, Float> inputs, List<String> missing, boolean queued) {
        t.addPara(NomadUi.commodityName(commodity), NomadUi.base(), 0f);
        float produced = NomadOverviewTab.get(view.production, commodity);
        float consumed = NomadOverviewTab.get(view.consumption, commodity);
        float effective = NomadOverviewTab.get(view.effectiveProduction, commodity);
        if (queued) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_row_tip_rates_throttled"), 3f,
                    new Color[]{NomadUi.warn(), NomadUi.hl()},
                    NomadUi.f1(effective), NomadUi.f1(consumed));
        } else {
            t.addPara(NomadStrings.get("nomad_allocations", "al_row_tip_rates"), 3f, NomadUi.hl(),
                    NomadUi.f1(produced), NomadUi.f1(consumed));
        }
        if (!inputs.isEmpty()) {
            // Joins each input as amount and name, separated by commas, with null amounts shown as
            // 0.
            StringBuilder b = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, Float> e : inputs.entrySet()) {
                if (!first) {
                    b.append(", ");
                }
                b.append(NomadUi.f1(e.getValue() == null ? 0f : e.getValue().floatValue()))
                        .append(" ").append(NomadUi.commodityName(e.getKey()));
                first = false;
            }
            t.addPara(NomadStrings.get("nomad_allocations", "al_row_tip_needs", b.toString()), NomadUi.gray(), 3f);
        }
        if (!missing.isEmpty()) {
            // Chooses the one-item or many-item wording by list size; both receive the same joined
            // names.
            t.addPara(missing.size() > 1
                            ? NomadStrings.get("nomad_allocations", "al_row_tip_missing_many", NomadOverviewTab.commodityNames(missing))
                            : NomadStrings.get("nomad_allocations", "al_row_tip_missing_one", NomadOverviewTab.commodityNames(missing)),
                    NomadUi.warn(), 3f);
        }
        t.addPara(NomadStrings.get("nomad_allocations", "al_row_tip_backpressure"), NomadUi.gray(), 3f);
        if (queued) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_row_tip_throttled"), 3f, NomadUi.hl(),
                    NomadUi.f1(produced));
        }
    }

    /**
     * Yield tooltip: the current multiplier (green above 1.001), a 100% base line, the active
     * contributor lines, then contributors from suspended works in gray. A fallback line appears
     * only when there are none of either kind.
     */
    private static void yieldTooltip(TooltipMakerAPI t, String key, NomadEconView view,
                                     List<String> works, List<String> suspended, List<String> items,
                                     EconConstants constants) {
        t.addPara("\u4ea7\u51fa", NomadUi.base(), 0f);
        float value = NomadOverviewTab.get(view.yieldMult, key);
        t.addPara(NomadStrings.get("nomad_allocations", "al_yield_tip_what"), 3f,
                value > 1.001f ? NomadUi.good() : NomadUi.gray(), NomadUi.pct(value));
        t.addPara("\u57fa\u7840 %s\u3002", 3f, NomadUi.hl(), NomadUi.pct(1f));
        List<NomadProduction.Contributor> active = NomadProduction.yieldContributors(
                key, works, items, view.story, constants);
        NomadOverviewTab.contributorLines(t, active, YIELD_LABEL);
        List<NomadProduction.Contributor> idle = suspendedContributors(
                key, works, suspended, view, constants);
        if (!idle.isEmpty()) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_yield_tip_suspended_head"), NomadUi.warn(), 3f);
            for (NomadProduction.Contributor c : idle) {
                // Additive contributors get a leading plus; the others show the bare percentage.
                String suffix = c.additive ? "+" + NomadUi.pct(c.value) : NomadUi.pct(c.value);
                t.addPara(YIELD_LABEL.of(c) + " " + suffix, NomadUi.gray(), 0f);
            }
        }
        if (active.isEmpty() && idle.isEmpty()) {
            t.addPara(NomadStrings.get("nomad_allocations", "al_yield_tip_none"), NomadUi.gray(), 0f);
        }
    }

    /**
     * Finds yield contributors that would come from suspended works. It asks for contributors over
     * the running plus suspended works with an empty item list, then keeps only those whose id is
     * in the suspended list. A null or empty suspended list returns an empty list at once.
     */
    private static List<NomadProduction.Contributor> suspendedContributors(
            String key, List<String> works, List<String> suspended,
            NomadEconView view, EconConstants constants) {
        List<NomadProduction.Contributor> out = new ArrayList<NomadProduction.Contributor>();
        if (suspended == null || suspended.isEmpty()) {
            return out;
        }
        List<String> all = new ArrayList<String>(works);
        all.addAll(suspended);
        for (NomadProduction.Contributor c : NomadProduction.yieldContributors(
                key, all, new ArrayList<String>(), view.story, constants)) {
            if (suspended.contains(c.id)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Labels a contributor by item display name when NomadItems treats its id as an effective
     * item, and by work name otherwise.
     */
    private static final NomadOverviewTab.ContribLabel YIELD_LABEL = new NomadOverviewTab.ContribLabel() {
        public String of(NomadProduction.Contributor c) {
            if (NomadItems.isEffective(c.id)) {
                return NomadItems.displayName(c.id);
            }
            return WorkInfo.name(c.id);
        }
    };

    /**
     * Lists inputs with a positive required amount and stock at or below 0.001. An unallocated row
     * or a row with no inputs returns an empty list, so it is never starved.
     */
    private static List<String> missingInputs(NomadEconView view, Map<String, Float> inputs, float alloc) {
        List<String> out = new ArrayList<String>();
        if (alloc <= 0.001f || inputs.isEmpty()) {
            return out;
        }
        for (Map.Entry<String, Float> e : inputs.entrySet()) {
            if ((e.getValue() == null ? 0f : e.getValue().floatValue()) > 0f
                    && NomadOverviewTab.get(view.storage, e.getKey()) <= 0.001f) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /**
     * Fills the wide stat columns: per-100 staff in column 3, total staff in column 4, and the
     * yield percentage in column 5. The yield column gets its own tooltip built from the captured
     * works, suspended works and items, while the other two use the row tip.
     */
    private static void statColumns(CustomPanelAPI row, NomadColumns.Layout c, float y,
                                    float perUnit, float need, String pct, Color pctColor,
                                    final String yieldId, final NomadEconView view,
                                    final List<String> works, final List<String> suspended,
                                    final List<String> items, final EconConstants constants, NomadTip tip) {
        NomadAllocParts.statCol(row, c.x(3), c.w(3), y, NomadUi.i(perUnit), NomadUi.hl(), tip);
        NomadAllocParts.statCol(row, c.x(4), c.w(4), y, NomadUi.i(need), NomadUi.hl(), tip);
        NomadTip yieldTip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tooltipParam) {
                yieldTooltip(t, yieldId, view, works, suspended, items, constants);
            }
        };
        NomadAllocParts.statCol(row, c.x(5), c.w(5), y, pct, pctColor, yieldTip);
    }
}
