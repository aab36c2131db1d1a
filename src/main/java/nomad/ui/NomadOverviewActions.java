package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;

import java.util.List;
import java.util.Map;

import nomad.campaign.NomadCrew;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadBalance;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.split.NomadSplitter;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

/** Action dispatch for the overview tab ({@link #handle}) plus the balance planning the
 *  actions use. Uses the tab's small helpers via package-visible refs. */
final class NomadOverviewActions {

    private NomadOverviewActions() {}

    static boolean handle(Object button, NomadIntel intel, NomadFleetData data,
            IntelUIAPI ui) {
        if (!(button instanceof String)) return false;
        String id = (String) button;
        if (!id.startsWith(NomadOverviewTab.P)) return false;
        // A button id is P + command followed by '*'-separated arguments. The star is escaped
        // because split takes a regex.
        String[] p = id.split("\\*");
        String cmd = p[0].substring(NomadOverviewTab.P.length());
        if ("alloc".equals(cmd)) alloc(data, p[1], p[2]);
        else if ("balance".equals(cmd)) {
            if (p.length < 2) return false;   // malformed id: decline, don't crash
            balance(data, p[1]);
        }
        else if ("balanceall".equals(cmd)) balanceAll(data);
        else if ("revert".equals(cmd)) return NomadOverviewRevert.revert(data);
        else if ("xfer".equals(cmd)) transfer(data, p[1], p[2]);
        else if ("smax".equals(cmd)) storeMaxStep(data, p[1], p[2]);
        else if ("crew".equals(cmd)) crewTransfer(data, p[1]);   // N into the flotilla / -N out of it
        else if ("autoout".equals(cmd)) data.toggleAutoOut(p[1]);
        else if ("autoin".equals(cmd)) data.toggleAutoIn(p[1]);
        else if ("autosell".equals(cmd)) data.toggleAutoSell(p[1]);
        else if ("af_manage".equals(cmd)) {
            intel.setAutoforgeBrowse(null);
            intel.setCurrentTab("autoforge");
        }
        else if ("split".equals(cmd)) {
            // Splitting runs only when canSplit() returns null.
            if (NomadSplitter.canSplit() == null) {
                NomadSplitter.split();
            }
        }
        else return false;
        // Any recognized command counts as handled, even one that changed nothing.
        return true;
    }

    // ── BALANCE ─────────────────────────────────────────────────────────────

    private static void alloc(NomadFleetData data, String c, String raw) {
        NomadEconView ec = NomadEconView.compute(data);
        EconConstants K = NomadEcon.constants();
        float size = NomadOverviewTab.allocatable(ec, K);
        CargoAPI cg = NomadOverviewTab.playerCargo();
        float credits = cg == null ? 0f : cg.getCredits().get();
        // A non-positive allocCost means no credit limit, rather than a division by zero.
        float maxBought = K.allocCost > 0f ? (float) Math.floor(credits / K.allocCost) : Float.MAX_VALUE;
        Map<String, Float> a = data.getAlloc();
        float old = NomadOverviewTab.get(a, c);
        float bought = 0f;
        float target;
        // MAX = capped by the allocatable pool and credits. ZERO = clear the row.
        // A positive step is capped the same way; a negative step just lowers the row.
        if ("MAX".equals(raw)) { bought = Math.max(0f, Math.min(size, maxBought)); target = old + bought; }
        else if ("ZERO".equals(raw)) { target = 0f; }
        else {
            float want = NomadOverviewTab.parse(raw);
            if (want > 0f) {
                // Example: asking for 40 with a pool of 50 and credits for 33 buys 33.
                bought = Math.max(0f, Math.min(want, Math.min(size, maxBought)));
                target = old + bought;
            } else {
                // A negative step is neither charged nor refunded. The row is floored at 0 below.
                target = old + want;
            }
        }
        float v = Math.max(0f, target);
        // Charge on increase only, for the rounded number of units added.
        int boughtWhole = Math.round(bought);
        if (boughtWhole > 0 && cg != null) {
            float price = NomadProduction.allocCost(boughtWhole, K);
            cg.getCredits().subtract(price);
            NomadOverviewRevert.charge(price);
        }
        // A row at or under 0.001 is removed rather than kept at zero.
        if (v <= 0.001f) a.remove(c); else a.put(c, v);
        // Bumped on every call, even when the row is unchanged.
        data.bumpAllocSerial();
    }

    private static void balance(NomadFleetData data, String c) { balance(data, c, false); }

    /** Grow this row by the planned amount (ignored below half a unit), charging for it. */
    private static void balance(NomadFleetData data, String c, boolean dueOnly) {
        float add = plannedAdd(data, c, dueOnly);
        if (add < NomadOverviewTab.BALANCE_MIN_ADD) return;
        EconConstants K = NomadEcon.constants();
        CargoAPI cg = NomadOverviewTab.playerCargo();
        int addWhole = Math.round(add);
        if (addWhole > 0 && cg != null) {
            float price = NomadProduction.allocCost(addWhole, K);
            cg.getCredits().subtract(price);
            NomadOverviewRevert.charge(price);
        }
        data.getAlloc().put(c, NomadOverviewTab.get(data.getAlloc(), c) + add);
        data.bumpAllocSerial();
    }

    static float plannedAdd(NomadFleetData data, String c, boolean dueOnly) {
        return plannedAdd(data, c, dueOnly, NomadEconView.compute(data), NomadEcon.constants());
    }

    /** How much BALANCE would add to row {@code c}; with {@code dueOnly}, inputs that are
     *  themselves allocated (or mined) count as available even when not yet in storage. */
    static float plannedAdd(NomadFleetData data, String c, boolean dueOnly,
            NomadEconView ec, EconConstants K) {
        // Fuel is never grown by BALANCE.
        if ("fuel".equals(c)) return 0f;
        // A row whose inputs aren't available is not grown.
        List<String> frame = ec.runningWorks;
        List<String> inst = data.getInstalledItems();
        for (Map.Entry<String, Float> in
                : NomadProduction.inputs(c, frame, inst, ec.story, K).entrySet()) {
            float need = in.getValue() == null ? 0f : in.getValue();
            // An input blocks the row when it is needed and storage holds no more than 0.001 of
            // it. With dueOnly, a suppliable input doesn't block.
            if (need > 0f && NomadOverviewTab.get(ec.storage, in.getKey()) <= 0.001f
                    && (!dueOnly || !inputSuppliable(in.getKey(), data))) return 0f;
        }
        float consumption = NomadOverviewTab.get(ec.consumption, c);
        // A row under its own efficiency penalty is planned at the unpenalized efficiency.
        float baseEff = ec.productionEfficiency;
        if (NomadOverviewTab.get(ec.penaltyShortfall, c) > 0f) {
            float g = K.effPenalty(c);
            // Example: efficiency 0.6 under a penalty g = 0.25 is planned at 0.6 / 0.75 = 0.8. A g
            // outside (0, 1) leaves the efficiency as it is, which also keeps the divisor above
            // zero.
            if (g > 0f && g < 1f) baseEff = ec.productionEfficiency / (1f - g);
        }
        float need = NomadProduction.spaceForProduction(c, consumption, baseEff, frame, inst, ec.story, K);
        float allocated = NomadOverviewTab.get(data.getAlloc(), c);
        // Cap by what the player's credits can pay for.
        CargoAPI cg = NomadOverviewTab.playerCargo();
        float credits = cg == null ? 0f : cg.getCredits().get();
        // The same credit cap as in alloc: a non-positive allocCost means no limit.
        float affordable = K.allocCost > 0f ? (float) Math.floor(credits / K.allocCost) : Float.MAX_VALUE;
        // Cap by the allocatable pool and by what the staff can work.
        float cap = Math.min(NomadOverviewTab.allocatable(ec, K), NomadOverviewTab.staffLimited(ec, c, inst, K));
        return NomadBalance.balanceAdd(need, allocated, cap, affordable);
    }

    /** An input counts as suppliable when it is allocated itself, or is mineable while mining is allocated. */
    private static boolean inputSuppliable(String c, NomadFleetData data) {
        if (NomadOverviewTab.get(data.getAlloc(), c) > 0f) return true;
        // Mineable inputs count only while the "nomad_mining" row has an allocation.
        return Commod.MINEABLE.contains(c) && NomadOverviewTab.get(data.getAlloc(), "nomad_mining") > 0f;
    }

    /** BALANCEALL: repeated passes over every producible row, so rows whose inputs get
     *  allocated in one pass can grow in the next. */
    private static void balanceAll(NomadFleetData data) {
        // Ten passes bound how long a chain of rows unlocking each other can be. Each pass charges
        // for what it adds, and every plannedAdd re-reads the credits left.
        for (int pass = 0; pass < 10; pass++)
            for (String c : Commod.PRODUCIBLE) balance(data, c, true);
    }

    /** Per-commodity store cap stepper (Store button); trims stock above the new cap. */
    private static void storeMaxStep(NomadFleetData data, String c, String raw) {
        float cap = data.getStoreMax(c) + NomadOverviewTab.parse(raw);
        float min = NomadEcon.constants().storeMin;
        // Whatever the step, the cap never drops below storeMin.
        cap = Math.max(min, cap);
        data.setStoreMax(c, cap);
        CargoAPI cg = data.getFlotillaCargo();
        if (cg != null) {
            float have = cg.getCommodityQuantity(c);
            // Example: a cap of 100 stepped by "-30" becomes 70, and with 85 in the flotilla's
            // cargo, 15 are removed. The excess is removed, not moved to the player.
            if (have > cap + 0.001f) cg.removeCommodity(c, have - cap);
        }
    }

    // ── TRANSFER ────────────────────────────────────────────────────────────

    /** Moves N units (or all) of a commodity from the player's cargo into the flotilla's,
     *  capped by the flotilla's headroom for it. An optional "in" prefix on the amount is
     *  ignored. Missing cargo on either side is a no-op. */
    private static void transfer(NomadFleetData data, String c, String verb) {
        CargoAPI playerCg = NomadOverviewTab.playerCargo();
        CargoAPI flotillaCg = data.getFlotillaCargo();
        if (playerCg == null || flotillaCg == null) return;
        float have = playerCg.getCommodityQuantity(c);
        // "in5" becomes "5" and "inall" becomes "all". A verb without the prefix is read as it is.
        String num = verb.startsWith("in") ? verb.substring(2) : verb;
        float want = "all".equals(num) ? have : NomadOverviewTab.parse(num);
        float cap = NomadOverviewTab.get(NomadEconView.compute(data).headroom, c);
        // Example: 40 in the player's cargo with "all" asked and a headroom of 25 moves 25. Zero
        // or negative headroom moves nothing.
        float move = Math.max(0f, Math.min(Math.min(want, have), cap));
        if (move <= 0.001f) return;
        playerCg.removeCommodity(c, move);
        flotillaCg.addCommodity(c, move);
    }

    /** Crew moves: N (or all of the player's crew) goes into the flotilla; -N takes
     *  residents out of the flotilla, keeping a configured reserve and limited by what
     *  the player's credits can pay at the crew base price. */
    private static void crewTransfer(NomadFleetData data, String raw) {
        boolean outbound = raw.startsWith("-");
        String num = outbound ? raw.substring(1) : raw;
        if (!outbound) {
            int crew = NomadOverviewTab.playerCrewCount();
            // Inbound moves are not capped here, and the count is truncated to a whole number.
            int n = "all".equals(num) ? crew : (int) NomadOverviewTab.parse(num);
            if (n > 0) NomadCrew.addCrewToFlotilla(n);
            return;
        }
        CampaignFleetAPI pf = Global.getSector() == null ? null : Global.getSector().getPlayerFleet();
        CargoAPI pc = pf == null ? null : pf.getCargo();
        float credits = pc == null ? 0f : pc.getCredits().get();
        float keepCrew = NomadSettings.getFloat("nomad_crew_extract_reserve", 10f);
        float crewPrice = NomadCrew.crewBasePrice();
        // Example: 57.6 residents round to 58, and minus a reserve of 10 that leaves 48. Credits
        // of 2000 at a price of 50 afford 40, so at most 40 leave. Below the reserve the limit is
        // 0.
        int maxTake = Math.max(0, Math.min((int) (Math.round(data.getResidents()) - keepCrew),
                crewPrice > 0f ? (int) Math.floor(credits / crewPrice) : Integer.MAX_VALUE));
        // A request above the limit is clipped to it, not refused.
        int take = Math.max(0, Math.min("all".equals(num) ? maxTake : (int) NomadOverviewTab.parse(num), maxTake));
        // If canTakeCrew refuses, no crew moves.
        if (take > 0 && NomadCrew.canTakeCrew(take)) {
            NomadCrew.takeCrewFromFlotilla(take);
        }
    }

}
