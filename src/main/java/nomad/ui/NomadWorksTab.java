/*
 * Builds the works tab of the intel panel and applies the build, scrap and cancel actions its
 * buttons fire. build takes one economy snapshot and the player's credits, splits the roster into
 * built, under-construction and available entries, and renders each non-empty group as a table
 * section whose rows share one column layout. Each row ends in an action cell whose button id has
 * the form prefix + action + "*" + work id. The caller should check needsConfirm, show
 * confirmPrompt for scrap or cancel, and then pass the same id to handle. handle mutates the fleet
 * data and the player's credits.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadHistory;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadBalance;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.works.WorkInfo;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

/**
 * 「设施」tab — the work catalog table.
 *
 * <p>Built works (status + 拆解), works under construction (progress + 取消), then the available
 * catalog (exact cost, space check, fixed vs share-of-total space, 建造).</p>
 */
public final class NomadWorksTab {

    /**
     * Button-id prefix for this tab; handle rejects any id that does not start with it, and
     * confirmPrompt and handle strip its length to recover the action word.
     */
    static final String P = "wk_";
    private static final String DASH = "-";

    // ── responsive layout ───────────────────────────────────────────────────────────────
    private static final float OPAD   = 10f;
    private static final float PAD    = 3f;
    private static final float LP     = 8f;
    private static final float GAP    = 10f;
    /**
     * THUMB_W doubles as the fixed width of the portrait column, so the image and its column stay
     * the same size.
     */
    private static final float THUMB_W = 96f;   // multi-line works card → 8:5 (fixed height)
    private static final float THUMB_H = 60f;
    /**
     * Fixed widths of the columns after the remainder "Work" column; BTN_W is 6 less than
     * ACTION_W, so buttons fit inside the action column.
     */
    private static final float TYPE_W = 80f, STATIC_W = 78f, PCT_W = 98f, TOTAL_W = 66f, STAFF_W = 52f, ACTION_W = 210f, BTN_W = 204f;
    private static final float NUMCELL_H = 22f;
    /**
     * Every body row is this tall; the offset of 33 used for number cells equals (ROW_H −
     * NUMCELL_H) / 2 = (88 − 22) / 2.
     */
    private static final float ROW_H = 88f;
    private static final float HEAD_H = 38f;

    private NomadWorksTab() {}

    /**
     * Returns the scrolling element after attaching it to outer below the tab bar, so the caller
     * gets an element that is already placed.
     */
    public static TooltipMakerAPI build(CustomPanelAPI outer, float panelW, float panelH,
                                        NomadIntel owner, NomadFleetData data) {
        // The snapshot and credits are read once here and passed to every row, so all rows judge
        // affordability and space against the same numbers.
        EconConstants E = NomadEcon.constants();
        NomadEconView snap = NomadEconView.compute(data);
        float credits = Global.getSector().getPlayerFleet().getCargo().getCredits().get();

        // The final true makes the element scrollable, so long catalogs extend past panelH.
        TooltipMakerAPI tt = outer.createUIElement(panelW, panelH, true);

        // title + habitat band + space headroom line
        CustomPanelAPI titleRow = outer.createCustomPanel(NomadUi.contentW(panelW), 26f, null);
        TooltipMakerAPI title = titleRow.createUIElement(NomadUi.contentW(panelW), 26f, false);
        title.addTitle("设施", NomadUi.base());
        titleRow.addUIElement(title).inTL(0f, 0f);
        tt.addCustom(titleRow, GAP);
        NomadUi.band(outer, tt, NomadUi.contentW(panelW), "nomad_illus_habring", PAD);
        NomadOverviewTab.headroomLine(outer, tt, NomadUi.contentW(panelW), snap, E, false);

        List<String> built = new ArrayList<String>();
        List<String> building = new ArrayList<String>();
        List<String> avail = new ArrayList<String>();
        // Each roster entry lands in exactly one list: built if it is in the works set, building
        // if buildDaysLeft is zero or more, and available otherwise.
        for (String entry : E.roster) {
            if (data.getWorks().contains(entry)) built.add(entry);
            else if (NomadProgress.buildDaysLeft(data, entry) >= 0f) building.add(entry);
            else avail.add(entry);
        }
        // Rows sort by WorkInfo.typeRank first and then by display name, ignoring case; equal
        // ranks such as "Alpha" and "beta" keep that order.
        Comparator<String> sort = new Comparator<String>() {
            @Override public int compare(String a, String b) {
                int ta = typeOrder(a), tb = typeOrder(b);
                if (ta != tb) return ta - tb;
                return NomadWorks.displayName(a).compareToIgnoreCase(NomadWorks.displayName(b));
            }
        };
        Collections.sort(built, sort);
        Collections.sort(building, sort);
        Collections.sort(avail, sort);

        // The same wide flag drives the header and every row, so the optional 总空间 column shows up
        // in both or in neither.
        boolean wide = NomadUi.isWide(panelW);

        // Each section returns at once when its list is empty, so a tab with nothing built shows
        // no 已建成 heading.
        tableSection(outer, tt, panelW, data, snap, credits, E, "已建成", built, true, false, wide);
        tableSection(outer, tt, panelW, data, snap, credits, E, "建造中", building, false, true, wide);
        tableSection(outer, tt, panelW, data, snap, credits, E, "可建造", avail, false, false, wide);

        // The offset of NomadTabbedPanels.BAR_HEIGHT keeps the content clear of the tab bar.
        outer.addUIElement(tt).inTL(0f, NomadTabbedPanels.BAR_HEIGHT);
        return tt;
    }

    // ── column solve (across the content width) ─────────────────────────────────────────
    // columns: [0]portrait, [1]Work(remainder), [2]类型, [3]固定空间, [4]占总空间,
    // [5]总空间 (wide only), then 人员 and the action panel
    private static final int C_TYPE = 2, C_STATIC = 3, C_PCT = 4, C_TOTAL = 5;
    /**
     * Column indices follow insertion order: 0 portrait, 1 name, 2 to 4 type, fixed space and
     * percentage, then 5 total when total is true, then staff and action, which shift by one
     * because of it.
     */
    private static NomadColumns.Layout worksCols(float w, boolean total) {
        List<NomadColumns.Column> c = new ArrayList<NomadColumns.Column>();
        c.add(NomadColumns.Column.fixed(null, THUMB_W, NomadColumns.Align.LEFT));   // portrait
        c.add(NomadColumns.Column.remainder("Work", 120f, NomadColumns.Align.LEFT));
        c.add(NomadColumns.Column.fixed("类型", TYPE_W, NomadColumns.Align.MID));
        c.add(NomadColumns.Column.fixed("固定空间", STATIC_W, NomadColumns.Align.MID));
        c.add(NomadColumns.Column.fixed("占总空间", PCT_W, NomadColumns.Align.MID));
        if (total) c.add(NomadColumns.Column.fixed("总空间", TOTAL_W, NomadColumns.Align.MID));
        c.add(NomadColumns.Column.fixed("人员", STAFF_W, NomadColumns.Align.MID));
        c.add(NomadColumns.Column.fixed(null, ACTION_W, NomadColumns.Align.LEFT));  // action panel
        // The solve starts at LP and spans w − 2·LP; with w = 900 that is 884 wide from x = 8, and
        // the remainder column takes what the fixed columns and GAPs leave, at a minimum of 120.
        return NomadColumns.solve(LP, w - LP * 2f, GAP, c.toArray(new NomadColumns.Column[c.size()]));
    }
    /**
     * These indices must match the order in worksCols: with the total column, staff is 6 and
     * action is 7; without it, 5 and 6.
     */
    private static int cStaff(boolean total) { return total ? 6 : 5; }
    private static int cAction(boolean total) { return total ? 7 : 6; }

    private static String workType(String entry) { return WorkInfo.type(entry); }
    private static int typeOrder(String entry) { return WorkInfo.typeRank(entry); }

    private static void tableSection(CustomPanelAPI outer, TooltipMakerAPI tt, float panelW,
                                     NomadFleetData data, NomadEconView snap, float credits,
                                     EconConstants E, String heading, List<String> entries,
                                     boolean isBuilt, boolean isBuilding, boolean isWide) {
        if (entries.isEmpty()) return;
        tt.addSectionHeading(heading, NomadUi.base(), NomadUi.dark(), Alignment.MID, GAP);
        // Only the available section gets the credits line and the intro text, because only its
        // rows offer a priced build.
        if (!isBuilt && !isBuilding) availableIntro(tt, credits, E);
        tableHeader(outer, tt, panelW, isWide);
        for (String entry : entries) {
            workRow(outer, tt, panelW, data, snap, credits, entry, isBuilt, isBuilding, E, isWide);
        }
    }

    private static void availableIntro(TooltipMakerAPI tt, float credits, EconConstants E) {
        tt.addPara("星币 %s", PAD, NomadUi.hl(), NomadUi.credits(credits));
        tt.addPara(NomadStrings.get("nomad_works", "wk_intro_pct"), NomadUi.gray(), PAD);
        tt.addPara(NomadStrings.get("nomad_works", "wk_intro_timing"), PAD, NomadUi.hl(),
                NomadUi.i(E.workBuildDays), NomadUi.pct(E.workScrapRefund));
    }

    private static void tableHeader(CustomPanelAPI outer, TooltipMakerAPI tt, float panelW, boolean isWide) {
        float tw = NomadUi.contentW(panelW);
        // header row via the shared primitive — same column model as the body rows
        NomadTable.header(outer, tt, worksCols(tw, isWide), tw, HEAD_H, 0f, PAD);
    }

    private static void workRow(CustomPanelAPI outer, TooltipMakerAPI tt, float panelW,
                                NomadFleetData data, NomadEconView snap, float credits,
                                String entry, boolean isBuilt, boolean isBuilding,
                                EconConstants E, boolean isWide) {
        float tw = NomadUi.contentW(panelW);
        NomadColumns.Layout cols = worksCols(tw, isWide);
        // In practice this is only true for rows whose action cell goes through availableControl,
        // where it feeds canBuild.
        boolean available = !isBuilt && !isBuilding;
        int cost = NomadWorks.cost(entry, E);
        int staff = NomadWorks.staff(entry, E);
        float staffSaved = NomadProduction.droneReplicatorStaffSavedForWork(entry, data.getInstalledItems(), E);
        int stat = NomadWorks.fixedSpace(entry, E);
        float pct = NomadWorks.pctOfTotal(entry, E);
        // This is the space this work would add to the current build, given the existing works and
        // snap.space; the same figure is used for the fit test and the shortfall.
        float tot = NomadWorks.marginalSpace(entry, data.getWorks(), snap.space, E);   // this work's footprint
        float budget = NomadOverviewTab.allocatable(snap, E);
        // Example: credits 700 and cost 1000 make canAfford false, and the shortfall passed to the
        // action cell is max(0, 1000 − 700) = 300.
        boolean canAfford = credits >= cost;
        boolean fits = NomadBalance.fitsInSpace(tot, budget);   // fits the allocatable budget

        // fixed-height row with a per-row hrule bottom border; building rows get an accent tint
        NomadTable.Row r = NomadTable.row(outer, tt, cols, tw, ROW_H,
                NomadRowChrome.rule(isBuilding ? NomadUi.hl() : null, NomadUi.dark(), 55), PAD);

        // The portrait cell is placed with an offset of 14 inside the 88-high row.
        addThumb(r, entry, 14f);

        // The name cell is 72 high so that the title and a wrapped effect line fit within the row.
        TooltipMakerAPI nameTip = r.cell(1, 72f);
        nameTip.addTitle(NomadWorks.displayName(entry), NomadUi.bright());
        String effect = NomadWorks.effectLine(entry, E);
        NomadTable.highlightNumbers(nameTip.addPara(effect, NomadUi.text(), 2f), effect, NomadUi.hl());
        r.place(nameTip, 1, LP);                                              // narrow: effect wraps into cell

        numCell(r, workType(entry), NomadUi.gray(), C_TYPE);
        // 占总空间 shows the percentage with its absolute space in parens; the wide layout adds a total column
        float pctSpace = pct * Math.max(0f, snap.space);
        numCell(r, NomadUi.i(stat), NomadUi.text(), C_STATIC);
        // Example: pct 0.05 with snap.space 400 shows the percentage with 20 in parens; a
        // non-positive pct shows a dash instead. Negative space counts as 0 above, so the absolute
        // figure never goes below zero.
        if (pct > 0f) {
            numCell(r, NomadUi.pct(pct) + "（" + NomadUi.i(pctSpace) + "）", NomadUi.text(), C_PCT);
        } else {
            numCell(r, DASH, NomadUi.gray(), C_PCT);
        }
        // The total adds fixed and share space; with stat 10 and pctSpace 20 the cell reads 30.
        if (isWide) numCell(r, NomadUi.i(stat + pctSpace), NomadUi.text(), C_TOTAL);
        // The shown staff is the requirement minus replicator savings, for example 6 − 1.5 = 4.5,
        // and it turns green only when the savings exceed 0.01, which ignores float noise.
        numCell(r, NomadUi.i(staff - staffSaved), staffSaved > 0.01f ? NomadUi.good() : NomadUi.text(), cStaff(isWide));

        // action: built → status + 拆解; building → progress + 取消; available → cost + space check + 建造
        TooltipMakerAPI actTip = r.cell(cAction(isWide), 72f);
        // Exactly one control is drawn, and built takes precedence over building in the same way
        // as the partitioning in build.
        if (isBuilt) {
            builtControl(actTip, entry, snap.suspendedWorks.contains(entry), E);
        } else if (isBuilding) {
            buildingControl(outer, actTip, data, entry, E);
        } else {
            // Both shortfalls are clamped at zero, so an affordable work passes 0 credits short
            // instead of a negative number.
            availableControl(actTip, entry, cost, tot, staff, canAfford, fits,
                    available && canAfford && fits, Math.max(0f, cost - credits),
                    Math.max(0f, tot - budget), E);
        }
        r.place(actTip, cAction(isWide), LP);
        r.end();
    }

    /** One centred text cell in column {@code col}. */
    private static void numCell(NomadTable.Row r, String text, Color color, int col) {
        // Every number cell is NUMCELL_H high and is placed with an offset of 33 in the 88-high
        // row.
        TooltipMakerAPI c = r.cell(col, NUMCELL_H);
        c.addPara(text, color, 0f).setAlignment(Alignment.MID);
        r.place(c, col, 33f);
    }

    // ── action cells ─────────────────────────────────────────────────────────────────────

    private static void builtControl(TooltipMakerAPI tt, final String entry, boolean suspended,
                                     final EconConstants E) {
        // The suspended status comes from snap.suspendedWorks; a suspended work still gets the
        // scrap button below.
        if (suspended) {
            tt.addPara("已暂停", NomadUi.warn(), OPAD);
            tt.addTooltipToPrevious(new NomadTip() {
                @Override public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object ctx) {
                    tooltip.addPara(NomadStrings.get("nomad_works", "wk_suspended_tip"), 0f,
                            NomadUi.hl(), NomadWorks.displayName(entry));
                }
            }, TooltipMakerAPI.TooltipLocation.BELOW);
        } else {
            tt.addPara("运行中", NomadUi.good(), OPAD);
        }
        // Example: cost 1000 at a workScrapRefund of 0.5 gives 500; the same rounding is repeated
        // in confirmPrompt and scrapWork, so the button label, the prompt and the actual payout
        // agree.
        final int refund = Math.round(NomadWorks.cost(entry, E) * E.workScrapRefund);
        tt.addButton("拆解：退款 " + NomadUi.credits(refund), P + "scrap*" + entry,
                NomadUi.warn(), NomadUi.dark(), BTN_W, NUMCELL_H, PAD + 3f);
        tt.addTooltipToPrevious(new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object ctx) {
                tooltip.addPara(NomadStrings.get("nomad_works", "wk_scrap_tip"), 0f,
                        NomadUi.hl(), NomadWorks.displayName(entry), NomadUi.credits(refund),
                        NomadUi.pct(E.workScrapRefund));
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
    }

    private static void buildingControl(CustomPanelAPI outer, TooltipMakerAPI tt,
                                        NomadFleetData data, final String entry, final EconConstants E) {
        float total = E.workBuildDays;
        float left = NomadProgress.buildDaysLeft(data, entry);
        // Example: total 30 and left 12 give (30 − 12) / 30 = 0.6. The result is clamped to [0,
        // 1], and a total of 0 or less yields 0 to avoid dividing by zero.
        float frac = total > 0f ? Math.max(0f, Math.min(1f, (total - left) / total)) : 0f;
        tt.addPara("建造 %s，%s 天剩余", PAD + 3f, NomadUi.warn(), NomadUi.pct(frac), NomadUi.i(left));
        tt.addCustom(NomadUi.bar(outer, BTN_W, 8f, new float[]{frac}, new Color[]{NomadUi.hl()}), 4f);
        final int refund = Math.round(NomadWorks.cost(entry, E) * E.workScrapRefund);
        tt.addButton("取消：退款 " + NomadUi.credits(refund), P + "cancel*" + entry,
                NomadUi.warn(), NomadUi.dark(), BTN_W, NUMCELL_H, PAD + 3f);
        tt.addTooltipToPrevious(new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object ctx) {
                tooltip.addPara(NomadStrings.get("nomad_works", "wk_cancel_tip"), 0f,
                        NomadUi.hl(), NomadWorks.displayName(entry), NomadUi.credits(refund),
                        NomadUi.pct(E.workScrapRefund));
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
    }

    private static void availableControl(TooltipMakerAPI tt, final String entry, int cost,
                                         final float totalSpace, int staff,
                                         boolean canAfford, boolean fits, final boolean canBuild,
                                         final float shortCr, final float shortSpace,
                                         final EconConstants E) {
        // The cost line is red when unaffordable. Below it, the credit shortfall takes priority,
        // so when both checks fail the cell shows only the credit line.
        tt.addPara("%s", LP, canAfford ? NomadUi.hl() : NomadUi.bad(), NomadUi.credits(cost));
        if (!canAfford) {
            tt.addPara("短缺 %s", 1f, NomadUi.bad(), NomadUi.credits(shortCr));
        } else if (!fits) {
            tt.addPara("无空间：超出 %s", 1f, NomadUi.bad(), NomadUi.i(shortSpace));
        }
        ButtonAPI buildBtn = tt.addButton("建造", P + "build*" + entry, NomadUi.base(), NomadUi.dark(),
                BTN_W, NUMCELL_H, 4f);
        // The button is disabled unless canBuild holds; handle's buildWork checks credits and
        // space again in any case.
        NomadUi.setEnabledSayingWhy(buildBtn, canBuild);
        tt.addTooltipToPrevious(new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object ctx) {
                // The tooltip reads values captured when the row was drawn, so it may be out of
                // date until the tab is rebuilt.
                if (canBuild) {
                    // this work's footprint, staffing demand and build days
                    tooltip.addPara(NomadStrings.get("nomad_works", "wk_build_tip"), 0f,
                            NomadUi.hl(), NomadWorks.displayName(entry), NomadUi.credits(cost),
                            NomadUi.i(totalSpace), NomadUi.i(staff), NomadUi.i(E.workBuildDays));
                } else {
                    // Unlike the cell text, the tooltip lists each failed condition on its own
                    // line, credits and space both when both fail.
                    if (!canAfford) tooltip.addPara(NomadStrings.get("nomad_works", "wk_build_short_credits"),
                            0f, NomadUi.bad(), NomadUi.credits(shortCr));
                    if (!fits) tooltip.addPara(NomadStrings.get("nomad_works", "wk_build_short_space"),
                            0f, NomadUi.bad(), NomadUi.i(shortSpace));
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
    }

    // ── visual + text helpers ────────────────────────────────────────────────────────────

    /** Add a work's 96×60 thumbnail to the row's portrait cell (fallback: empty). */
    private static void addThumb(NomadTable.Row r, String entry, float gap) {
        // The cell is placed even when no image is added, so the column keeps its width.
        TooltipMakerAPI c = r.cell(0, THUMB_H);
        String key = NomadWorks.illustrationKey(entry);
        String spr = sprite("illustrations", key);
        if (spr != null && !spr.isEmpty()) c.addImage(spr, THUMB_W, THUMB_H, 0f);
        r.place(c, 0, gap);
    }

    private static String sprite(String cat, String id) {
        // A lookup that throws is treated like a missing sprite, and addThumb then skips the
        // image.
        try { return Global.getSettings().getSpriteName(cat, id); } catch (Exception e) { return null; }
    }

    // ── action handling ──────────────────────────────────────────────────────────────────

    /** True if {@code ctx} is a work action button that needs a confirm prompt (destructive). */
    public static boolean needsConfirm(Object ctx) {
        // build ids fail this test, so only the refund actions are gated behind a prompt.
        if (!(ctx instanceof String)) return false;
        String s = (String) ctx;
        return s.startsWith(P + "scrap*") || s.startsWith(P + "cancel*");
    }

    /** One-line confirm prompt (with refund amount) shown before 拆解 / 取消. */
    public static void confirmPrompt(Object ctx, TooltipMakerAPI box, NomadFleetData data) {
        // This expects an id that passed needsConfirm; any other shape would fail the cast or the
        // p[1] index.
        String[] p = ((String) ctx).split("\\*");
        String act = p[0].substring(P.length());   // "scrap" | "cancel"
        String entry = p[1];
        EconConstants E = NomadEcon.constants();
        int refund = Math.round(NomadWorks.cost(entry, E) * E.workScrapRefund);
        if ("scrap".equals(act)) {
            box.addPara(NomadStrings.get("nomad_works", "wk_scrap_confirm"), 0f,
                    NomadUi.hl(), NomadWorks.displayName(entry), NomadUi.credits(refund),
                    NomadUi.pct(E.workScrapRefund));
        } else if ("cancel".equals(act)) {
            box.addPara(NomadStrings.get("nomad_works", "wk_cancel_confirm"), 0f,
                    NomadUi.hl(), NomadWorks.displayName(entry), NomadUi.credits(refund),
                    NomadUi.pct(E.workScrapRefund));
        }
    }

    /**
     * Apply a work action. {@code ctx} = {@code "wk_<action>*<workId>"}, where action ∈
     * {@code build | scrap | cancel}. Confirms live in {@link #confirmPrompt}.
     *
     * @return true if the ctx was a works-tab action.
     */
    public static boolean handle(Object ctx, NomadIntel owner, NomadFleetData data, IntelUIAPI ui) {
        // Returning false for foreign ids lets the caller offer the same ctx to other tabs'
        // handlers.
        if (!(ctx instanceof String) || !((String) ctx).startsWith(P)) return false;
        // p[0] is "wk_build", "wk_scrap" or "wk_cancel"; removing the prefix leaves the action
        // word, and p[1] is the work id.
        String[] p = ((String) ctx).split("\\*");
        String act = p[0].substring(P.length());
        EconConstants E = NomadEcon.constants();
        if ("build".equals(act)) buildWork(data, p[1], E);
        else if ("scrap".equals(act)) scrapWork(data, p[1], E);
        else if ("cancel".equals(act)) cancelBuild(data, p[1], E);
        else return false;
        // This returns true for a recognised action even when the action's own guard turned it
        // into a no-op.
        return true;
    }

    /** Start a build if the work is neither built nor building and both credits and space suffice. */
    private static void buildWork(NomadFleetData data, String entry, EconConstants E) {
        // Re-checking state and funds guards against a stale or repeated click, because the
        // buttons reflect the state from when the tab was drawn.
        if (data.getWorks().contains(entry) || data.getWorksBuildProgress().containsKey(entry)) return;
        int cost = NomadWorks.cost(entry, E);
        float credits = Global.getSector().getPlayerFleet().getCargo().getCredits().get();
        NomadEconView snap = NomadEconView.compute(data);
        float tot = NomadWorks.marginalSpace(entry, data.getWorks(), snap.space, E);
        // The space check recomputes a fresh snapshot, so builds started since the tab was drawn
        // count against the budget.
        if (credits < cost || !NomadBalance.fitsInSpace(tot, NomadOverviewTab.allocatable(snap, E))) return;
        Global.getSector().getPlayerFleet().getCargo().getCredits().subtract(cost);
        // Progress starts at 0 and credits are taken up front; a cancel refunds only the
        // workScrapRefund share of that cost.
        data.getWorksBuildProgress().put(entry, 0f);
    }

    /** Remove a built work, refund part of its cost, then write the history log. */
    private static void scrapWork(NomadFleetData data, String entry, EconConstants E) {
        // When the work is not in the built set, nothing is refunded or logged, so a second scrap
        // click pays nothing.
        if (!data.getWorks().remove(entry)) return;
        int refund = Math.round(NomadWorks.cost(entry, E) * E.workScrapRefund);
        Global.getSector().getPlayerFleet().getCargo().getCredits().add(refund);
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_work_scrapped", NomadWorks.displayName(entry)));
    }

    /** Stop an unfinished build, refund part of its cost, then write the history log. */
    private static void cancelBuild(NomadFleetData data, String entry, EconConstants E) {
        // Removing the progress entry returns null when no build was pending, which skips the
        // refund and the history entry.
        if (data.getWorksBuildProgress().remove(entry) == null) return;
        int refund = Math.round(NomadWorks.cost(entry, E) * E.workScrapRefund);
        Global.getSector().getPlayerFleet().getCargo().getCredits().add(refund);
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_work_cancelled", NomadWorks.displayName(entry)));
    }
}
