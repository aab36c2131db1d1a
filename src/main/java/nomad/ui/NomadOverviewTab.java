/*
 * Builds the overview tab of the Nomad intel panel as one scrollable element: a banner, then
 * either a short assembly notice or the full page of stat cards, status, split button, stockpile
 * rows and allocation rows. The economy view is computed once per build and handed, with the
 * economy constants, to the header, stores and allocation helpers that draw each row. The tab also
 * owns the split button's tooltip, its confirm prompt and its button routing. It holds the small
 * numeric, formatting and player-cargo helpers those row helpers call. The body is attached to the
 * outer panel only at the end, just below the tab bar.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadBalance;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.split.NomadSplitter;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

public final class NomadOverviewTab {

    /**
     * The split button id "ov_split" and the string keys used here begin with this prefix.
     */
    static final String P = "ov_";

    /**
     * Gap above section headings and the split button; PAD is the smaller gap between paragraphs
     * inside a section.
     */
    static final float OPAD = 10f;
    static final float PAD = 3f;
    static final float ICONW = 34f;

    /** Smallest amount a balance step adds, in commodity units. */
    static final float BALANCE_MIN_ADD = 0.5f;

    /**
     * Static helpers only; never instantiated.
     */
    private NomadOverviewTab() {}

    /** The stockpile rows we itemise, in display order. */
    private static final List<String> STORE_COMMODS = Arrays.asList(
            "food", "supplies", "domestic_goods", "fuel", "luxury_goods",
            "heavy_machinery", "organics", "ore", "metals",
            "rare_ore", "rare_metals", "volatiles");

    public static TooltipMakerAPI build(CustomPanelAPI outer, float width, float height,
                                        NomadIntel host, NomadFleetData d) {
        // Every row reads this single snapshot, so the numbers on the page agree with each other
        // within one build.
        NomadEconView v = NomadEconView.compute(d);
        EconConstants c = NomadEcon.constants();
        // Called before any row is built, so every row helper reads d after it has run.
        NomadOverviewRevert.ensure(d);
        // In wide layouts the allocation rows get an extra stat column header and each row helper
        // draws its wider form.
        final boolean wide = NomadUi.isWide(width);
        final float cw = NomadUi.contentW(width);
        // The final argument asks for a scroller, so a page taller than height scrolls instead of
        // being clipped.
        final TooltipMakerAPI body = outer.createUIElement(width, height, true);

        NomadOverviewHeader.banner(outer, body, cw, v);

        // While the fleet is assembling, only the banner and a countdown are shown, and the method
        // returns early.
        if (v.assembling) {
            body.addSectionHeading("集结中", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
            body.addPara(NomadStrings.get("nomad_overview", "ov_assembling_body"),
                    PAD, NomadUi.hl(), daysLabel(v.assemblyDaysLeft));
            body.addPara(NomadStrings.get("nomad_overview", "ov_assembling_note"), NomadUi.gray(), PAD);
            // The body still has to be attached before the early return, or the tab would render
            // empty; the offset keeps it below the tab bar.
            outer.addUIElement(body).inTL(0, NomadTabbedPanels.BAR_HEIGHT);
            return body;
        }

        NomadOverviewHeader.statCards(outer, body, cw, v, c);
        statusBanner(body, v);
        splitRow(body);

        // False when paused or detached; the stores rows receive this flag and a warning note is
        // shown above them.
        final boolean producing =
                v.status != NomadEconView.Status.PAUSED && v.status != NomadEconView.Status.DETACHED;

        body.addSectionHeading("仓储", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
        if (!producing) body.addPara(NomadStrings.get("nomad_overview", "ov_stores_detached_note"),
                NomadUi.warn(), PAD);
        NomadOverviewStores.storesHeader(outer, body, cw);
        for (String cm : STORE_COMMODS)
            NomadOverviewStores.commodityRow(outer, body, cw, d, v, c, cm, producing, wide);
        NomadOverviewStores.crewRow(outer, body, cw, d, v, c, producing, wide);

        // The heading sums the four kinds of assigned space over the total, e.g. 40 allocated, 10
        // mining, 5 autoforge and 5 credits with 100 space shows "60 / 100 空间".
        body.addSectionHeading("配给：" + NomadUi.i(v.allocSpace + v.miningSpace + v.autoforgeSpace + v.creditsSpace)
                        + " / " + NomadUi.i(v.space) + " 空间",
                NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);

        // Passes true regardless of the layout, so the headroom readout is always drawn inside its
        // own console row here.
        headroomLine(outer, body, cw, v, c, true);
        NomadOverviewAllocs.allocHeader(outer, body, cw, v, c, d);
        if (wide) NomadOverviewAllocs.allocStatHeader(outer, body, cw);
        NomadOverviewAllocs.miningRow(outer, body, cw, d, v, wide);
        NomadOverviewAllocs.autoforgeRow(outer, body, cw, d, v, c, wide);
        NomadOverviewAllocs.creditsRow(outer, body, cw, d, v, c, wide);
        // Pseudo rows come in the iteration order of c.allocRows, then one row for each producible
        // commodity.
        for (String key : c.allocRows.keySet())
            NomadOverviewAllocs.pseudoRow(outer, body, cw, d, v, c, key, wide);
        for (String cm : Commod.PRODUCIBLE)
            NomadOverviewAllocs.allocRow(outer, body, cw, d, v, c, cm, wide);

        outer.addUIElement(body).inTL(0, NomadTabbedPanels.BAR_HEIGHT);
        return body;
    }

    /**
     * Itemise the contributors to one stat, one line each: additive ones as a
     * percentage, multipliers as "xN". Multipliers below 1 are highlighted as
     * a warning.
     */
    static void contributorLines(TooltipMakerAPI tip,
                                 List<NomadProduction.Contributor> contributors,
                                 ContribLabel label) {
        // Additive contributors show as "+" and a percentage; multipliers go through effMult, e.g.
        // 0.66 shows "x0.66" in the warning colour, while 1.4 shows "x1.4" in the good colour.
        for (NomadProduction.Contributor cb : contributors) {
            boolean cut = !cb.additive && cb.value < 1f;
            String amt = cb.additive ? "+" + NomadUi.pct(cb.value) : effMult(cb.value);
            LabelAPI lb = tip.addPara(label.of(cb) + " " + amt, 0f);
            // Only the amount text is coloured; the label before it stays plain.
            lb.setHighlight(amt);
            lb.setHighlightColor(cut ? NomadUi.warn() : NomadUi.good());
        }
    }

    /**
     * Supplies the name printed before each contributor's amount.
     */
    @FunctionalInterface
    interface ContribLabel { String of(NomadProduction.Contributor cb); }

    /** The mining body's name, or "该补给带" when it is missing or empty. */
    static String safeBody(NomadEconView v) {
        String name = v.mining.bodyName;
        return (name == null || name.isEmpty()) ? "该补给带" : name;
    }

    /** Commodity names joined with ", " and " 与" before the last one. */
    static String commodityNames(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            // The last item is joined with " 与" and the others with ", ", e.g. three ids give "A,
            // B 与C", two give "A 与B", one gives just its name and an empty list gives "".
            if (i > 0) sb.append(i == ids.size() - 1 ? " 与" : ", ");
            sb.append(NomadUi.commodityName(ids.get(i)));
        }
        return sb.toString();
    }

    private static void statusBanner(TooltipMakerAPI body, NomadEconView v) {
        body.addSectionHeading("状态", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
        // Every status other than paused, detached and short gets the calm message.
        switch (v.status) {
            case PAUSED:
                // The paused decay setting, 0.3 by default, is formatted as a percentage inside
                // the paused message.
                body.addPara(NomadStrings.get("nomad_overview", "ov_status_paused",
                        NomadUi.pct(NomadSettings.getFloat("nomad_paused_decay", 0.3f))), NomadUi.bad(), PAD);
                break;
            case DETACHED: {
                // An empty summary adds nothing; otherwise it is appended after a space.
                String cons = NomadSplitter.detachedSummary();
                body.addPara(NomadStrings.get("nomad_overview", "ov_status_detached",
                                cons.isEmpty() ? "" : " " + cons), NomadUi.warn(), PAD);
                break;
            }
            case SHORT: {
                List<String> shortages = allShort(v);
                // If the status is SHORT but no shortage is found, a generic phrase stands in; the
                // plural key is used only when more than one commodity is short.
                String what = shortages.isEmpty() ? "一种商品"
                        : commodityNames(shortages);
                body.addPara(NomadStrings.get("nomad_overview",
                                shortages.size() > 1 ? "ov_status_short_many" : "ov_status_short_one", what),
                        NomadUi.warn(), PAD);
                break;
            }
            default:
                String calmExtra = v.mining.active
                        ? NomadStrings.get("nomad_overview", "ov_status_ok_mining", safeBody(v))
                        : NomadStrings.get("nomad_overview", "ov_status_ok_steady");
                body.addPara(NomadStrings.get("nomad_overview", "ov_status_ok", calmExtra),
                        NomadUi.good(), PAD);
        }
    }

    private static void splitRow(TooltipMakerAPI body) {
        // A null result means splitting is allowed; otherwise the text is the reason, shown as the
        // tooltip and used to disable the button.
        final String block = NomadSplitter.canSplit();
        NomadUi.setEnabledSayingWhy(
                body.addButton("脱离船队", "ov_split", NomadUi.base(), NomadUi.dark(), 220f, 22f, OPAD),
                block == null);
        body.addTooltipToPrevious(new NomadTip() {
            // The tooltip is built each time it is shown, so upkeep, officers at risk and the
            // preview reflect the state at hover time, while the block reason stays as captured at
            // build time.
            @Override public void createTooltip(TooltipMakerAPI tip, boolean expanded, Object data) {
                if (block == null) {
                    tip.addPara(NomadStrings.get("nomad_overview", "ov_split_tip_body"), PAD);
                    tip.addPara(NomadStrings.get("nomad_overview", "ov_split_tip_upkeep"),
                            PAD, NomadUi.warn(), NomadUi.i(NomadSplitter.suppliesPerMonth()));
                    int risk = NomadSplitter.officersAtRisk();
                    // With no officers at risk no officer line is shown; one and many use
                    // different keys.
                    if (risk == 1)
                        tip.addPara(NomadStrings.get("nomad_overview", "ov_split_tip_officer_one"),
                                PAD, NomadUi.warn(), "" + risk);
                    else if (risk > 1)
                        tip.addPara(NomadStrings.get("nomad_overview", "ov_split_tip_officer_many"),
                                PAD, NomadUi.warn(), "" + risk);
                    capacityLines(tip, NomadSplitter.preview());
                } else {
                    tip.addPara(block, NomadUi.warn(), PAD);
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
    }

    /** Capacity changes a split would cause: before/after/held for cargo, fuel
     *  and crew, any over-capacity, and the burn gain. */
    static void capacityLines(TooltipMakerAPI tip, NomadSplitter.SplitPreview p) {
        // A null preview adds no lines.
        if (p == null) return;
        // A resource is listed only if the split lowers it by more than half a unit, so rounding
        // noise is ignored, e.g. 1000 before and 999.7 after shows no cargo line.
        boolean cargo = p.cargoBefore - p.cargoAfter > 0.5f;
        boolean fuel  = p.fuelBefore  - p.fuelAfter  > 0.5f;
        boolean crew  = p.crewBefore  - p.crewAfter  > 0.5f;
        if (cargo)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_cap_cargo"),
                    PAD, NomadUi.hl(), NomadUi.i(p.cargoBefore), NomadUi.i(p.cargoAfter),
                    NomadUi.i(p.cargoHeld));
        if (fuel)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_cap_fuel"),
                    PAD, NomadUi.hl(), NomadUi.i(p.fuelBefore), NomadUi.i(p.fuelAfter),
                    NomadUi.i(p.fuelHeld));
        if (crew)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_cap_crew"),
                    PAD, NomadUi.hl(), NomadUi.i(p.crewBefore), NomadUi.i(p.crewAfter),
                    NomadUi.i(p.crewHeld));
        // Over-capacity is flagged as a warning.
        if (p.cargoOver() > 0.5f)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_overcap_cargo"),
                    PAD, NomadUi.warn(), NomadUi.i(p.cargoOver()));
        if (p.fuelOver() > 0.5f)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_overcap_fuel"),
                    PAD, NomadUi.warn(), NomadUi.i(p.fuelOver()));
        if (p.crewOver() > 0.5f)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_overcap_crew"),
                    PAD, NomadUi.warn(), NomadUi.i(p.crewOver()));
        // The general over-capacity note follows the anyOver check rather than the half-unit
        // thresholds above.
        if (p.anyOver())
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_overcap_note"),
                    NomadUi.warn(), PAD);
        // The burn line appears only for a gain above half a unit.
        if (p.burnGain > 0.5f)
            tip.addPara(NomadStrings.get("nomad_overview", "ov_split_burn"),
                    PAD, NomadUi.good(), NomadUi.i(p.burnGain));
    }

    /** True when this button id needs a confirm prompt from this tab. */
    public static boolean needsConfirm(Object ctx) {
        // Only the split button asks for confirmation; any other id, including null, returns
        // false.
        return "ov_split".equals(ctx);
    }

    /**
     * Render the confirm prompt for one of this tab's buttons, or do nothing
     * if this tab does not own the prompt.
     */
    public static void confirmPrompt(Object ctx, TooltipMakerAPI p, NomadFleetData d) {
        // Ids owned by other tabs are ignored, so callers can offer every prompt to this tab.
        if (!needsConfirm(ctx)) return;
        // The prompt repeats the allowed-case tooltip content: upkeep, officers at risk and
        // capacity changes.
        int risk = NomadSplitter.officersAtRisk();
        p.addPara(NomadStrings.get("nomad_overview", "ov_split_confirm_body"), PAD);
        p.addPara(NomadStrings.get("nomad_overview", "ov_split_confirm_upkeep"),
                PAD, NomadUi.warn(), NomadUi.i(NomadSplitter.suppliesPerMonth()));
        if (risk == 1)
            p.addPara(NomadStrings.get("nomad_overview", "ov_split_confirm_officer_one"),
                    PAD, NomadUi.warn(), "" + risk);
        else if (risk > 1)
            p.addPara(NomadStrings.get("nomad_overview", "ov_split_confirm_officer_many"),
                    PAD, NomadUi.warn(), "" + risk);
        capacityLines(p, NomadSplitter.preview());
    }

    /** Handle one of this tab's button ids; see NomadOverviewActions.handle. */
    public static boolean handle(Object ctx, NomadIntel host, NomadFleetData d, IntelUIAPI api) {
        return NomadOverviewActions.handle(ctx, host, d, api);
    }

    /** The shortage warning for one commodity; see NomadOverviewStores. */
    public static String shortageConsequence(String cid, EconConstants c) {
        return NomadOverviewStores.shortageConsequence(cid, c);
    }

    /** The tooltip for the credits allocation row. */
    public static NomadTip creditsRowTip(NomadEconView v, EconConstants c) {
        // The tooltip body is drawn by the allocation helper each time it is shown, using the view
        // and constants captured here.
        return new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tip, boolean expanded, Object data) {
                NomadOverviewAllocs.creditsTooltip(tip, v, c);
            }
        };
    }

    /** Free space left for allocation once the whole stockpile is counted. */
    static float allocatable(NomadEconView v, EconConstants c) {
        // The whole stockpile, trivial stock included, is totalled and passed with the free space
        // to the balance rule.
        return NomadBalance.allocatableSpace(v.freeSpace,
                NomadProduction.totalStock(v.storage, v.trivial, c));
    }

    /** Residents not taken up by staff demand. */
    static float idleResidents(NomadEconView v) {
        return NomadBalance.idleResidents(v.activeResidents, v.staffDemand);
    }

    /**
     * The idle-residents / unused-space readout, either as plain paragraphs or
     * inside its own console row.
     */
    static void headroomLine(CustomPanelAPI outer, TooltipMakerAPI body, float cw,
                             NomadEconView v, EconConstants c, boolean wide) {
        if (!wide) { headroomParas(body, v, c); return; }
        float rh = NomadColumns.headroomRowH();
        CustomPanelAPI row = outer.createCustomPanel(cw, rh, NomadUi.consoleRow());
        final TooltipMakerAPI hr = row.createUIElement(NomadColumns.headroomCellW(cw), rh, false);
        headroomParas(hr, v, c);
        row.addUIElement(hr).inTL(NomadColumns.headroomReadoutX(), 0);
        body.addCustom(row, PAD);
    }

    private static void headroomParas(TooltipMakerAPI body, NomadEconView v, EconConstants c) {
        body.addPara("空闲居民 %s      未用空间 %s",
                PAD, NomadUi.hl(), NomadUi.i(idleResidents(v)), NomadUi.i(allocatable(v, c)));
    }

    /** Largest space one staffed row can take given the remaining residents. */
    static float staffLimited(NomadEconView v, String commodity,
                              List<String> cores, EconConstants c) {
        // The commodity's per-unit staff need is scaled by the multiplier for the given cores and
        // story state before the balance rule limits the row by residents left over from current
        // demand.
        float staff = c.staff(commodity)
                * NomadProduction.coreStaffMult(cores, v.story, c);
        return NomadBalance.staffLimitedSpace(v.activeResidents,
                v.staffDemand, staff);
    }

    /** True once staffed rows consume every resident; no more idle remains. */
    static boolean staffCapReached(NomadEconView v) {
        // Equality counts as reached, e.g. 100 residents and 100 demand is reached but not short;
        // staffingShort needs demand above residents.
        return v.staffDemand >= v.activeResidents;
    }

    /** True when staff demand exceeds the active residents. */
    static boolean staffingShort(NomadEconView v) { return v.staffDemand > v.activeResidents; }

    /** True when staffing is short or any needed commodity is short. */
    static boolean efficiencyShort(NomadEconView v) {
        return staffingShort(v) || !allShort(v).isEmpty();
    }

    static List<String> allShort(NomadEconView v) {
        List<String> out = new ArrayList<>();
        // Needs are checked first in their listed order, and heavy machinery is checked last, so
        // the status text names them in that order.
        for (String cm : Commod.NEEDS) if (NomadEconView.isShort(v, cm)) out.add(cm);
        if (NomadEconView.isShort(v, "heavy_machinery")) out.add("heavy_machinery");
        return out;
    }

    /** The player fleet's cargo, or null when there is none. */
    static CargoAPI playerCargo() {
        // No sector or no player fleet yields null instead of failing.
        CampaignFleetAPI pf = Global.getSector() == null ? null : Global.getSector().getPlayerFleet();
        return pf == null ? null : pf.getCargo();
    }

    static float playerCredits() {
        CargoAPI p = playerCargo();
        // Falls back to 0 credits when there is no cargo.
        return p == null ? 0 : p.getCredits().get();
    }

    /** "x1.4" / "x0.66" - a bare multiplier with trailing zeros trimmed. */
    static String effMult(float m) {
        // Two decimals, then trailing zeros and a bare point are trimmed, e.g. 1.40 gives "1.4"
        // and 2.00 gives "2.", then "2", so "x2".
        String s = String.format("%.2f", m);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return "x" + s;
    }

    /** Whole days, at least one, e.g. "23 天". */
    private static String daysLabel(float days) {
        // Rounds to whole days with a floor of one, e.g. 0.3 rounds to 0 and shows "1 天", and 22.6
        // shows "23 天".
        int d = Math.max(1, Math.round(days));
        return d == 1 ? "1 天" : d + " 天";
    }

    static float playerQty(String commodId) {
        CampaignFleetAPI pf = Global.getSector() == null ? null : Global.getSector().getPlayerFleet();
        // No sector, fleet or cargo counts as zero of the commodity.
        return (pf == null || pf.getCargo() == null) ? 0f : pf.getCargo().getCommodityQuantity(commodId);
    }

    static int playerCrewCount() {
        CampaignFleetAPI pf = Global.getSector() == null ? null : Global.getSector().getPlayerFleet();
        // No sector, fleet or cargo counts as zero crew.
        return (pf == null || pf.getCargo() == null) ? 0 : pf.getCargo().getCrew();
    }

    static float frac(float num, float denom) {
        // A denominator at or below 0.0001 gives 0 rather than dividing; the result is clamped to
        // 0..1, e.g. 30 of 20 gives 1 and -5 of 20 gives 0.
        return denom <= 0.0001f ? 0f : Math.max(0f, Math.min(1f, num / denom));
    }

    static float parse(String s) {
        // Any failure, a null string included, reads as 0.
        try { return Float.parseFloat(s); } catch (Exception e) { return 0f; }
    }

    /**
     * A null map, a missing key or a null value all read as 0.
     */
    static float get(Map<String, Float> m, String k) { Float v = m == null ? null : m.get(k); return v == null ? 0f : v; }
}
