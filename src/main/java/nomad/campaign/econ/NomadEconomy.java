/*
 * Advances one nomad-fleet colony by s.elapsedDays in a single static tick, reading an EconState
 * and EconConstants and writing every outcome into a fresh TickResult whose alloc and storage maps
 * start as copies of the state's. A paused colony only loses residents. Otherwise the tick runs
 * these steps in order: enforce space and berth limits, clamp storage to the pool, work out
 * efficiency, mine, run each production line in a fixed order, consume needs, apply starvation and
 * then growth, sell one commodity, and vent whatever still exceeds storage. The private helpers
 * all mutate that one TickResult, so each step sees the storage left by earlier steps, and
 * reordering the steps changes the results.
 */
package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pure-Java nomad-fleet colony tick. */
public final class NomadEconomy {

    /** Game-month is 30 sim-days; a growth cycle is 365 sim-days. */
    private static final float DAYS_PER_MONTH = 30f;
    private static final float DAYS_PER_CYCLE = 365f;
    /** Epsilon for "enough" comparisons. */
    private static final float EPS = 1e-4f;

    /** Fixed production-roll order. */
    private static final List<String> PRODUCTION_ORDER = Arrays.asList(
            "metals", "rare_metals", "food", "domestic_goods", "supplies",
            "luxury_goods", "heavy_machinery", "fuel");

    private NomadEconomy() {}

    /**
     * Mutable output of one tick. efficiency and productionEfficiency default to 1, so a paused
     * tick, which returns before computing them, reports full efficiency; the per-commodity maps
     * hold totals for this tick only, and events accumulate in the order the steps run.
     */
    public static class TickResult {
        public float residents; public float efficiency = 1f; public float productionEfficiency = 1f;
        public float machineryRequiredPerMonth; public float effectiveBerths; public boolean needsMet;
        /**
         * Filled in the order the needs are checked; its first entry is the commodity named on the
         * STARVATION event.
         */
        public final List<String> shortNeeds = new ArrayList<>();
        public boolean mined; public float creditsProduced; public String saleCommodity;
        public float saleUnits; public float saleCredits;
        public Map<String, Float> alloc = new LinkedHashMap<>();
        public List<String> works = new ArrayList<>();      // running works
        public final List<String> suspendedWorks = new ArrayList<>(); // suspended works
        public Map<String, Float> storage = new LinkedHashMap<>();
        public Map<String, Float> overflow = new LinkedHashMap<>();
        /**
         * Desired output that was not produced, summed per commodity across mining and every
         * production line.
         */
        public Map<String, Float> throttled = new LinkedHashMap<>();
        /**
         * pool is the storage pool size used for both clamps this tick; residentsLostCapacity also
         * carries the paused decay loss.
         */
        public float pool; public float residentsGrown; public float residentsLostStarvation;
        public float residentsLostCapacity; public final List<TickEvent> events = new ArrayList<>();
    }

    /**
     * months (days / 30) scales needs, production and decay, while cycles (days / 365) drives
     * compound growth, so a 15-day tick is 0.5 months and about 0.041 cycles.
     */
    public static TickResult tick(EconState s, EconConstants k) {
        TickResult r = new TickResult();
        r.residents = s.residents; r.alloc.putAll(s.alloc);
        // Works that do not fit in s.space, counting the space under construction, become
        // suspended; only running works feed berths, staffing and production below.
        NomadProduction.WorksSplit split = NomadProduction.worksSplit(s.works, s.space,
                s.underConstructionSpace, k);
        r.works.addAll(split.running);
        r.suspendedWorks.addAll(split.suspended);
        r.storage.putAll(s.storage);
        r.efficiency = 1f;

        float months = s.elapsedDays / DAYS_PER_MONTH;
        float cycles = s.elapsedDays / DAYS_PER_CYCLE;

        // Paused ticks skip production and consumption. Residents decay by compounding
        // k.pausedDecay per month, so 0.1 over 2 months leaves 0.81 of them, and the loss is
        // booked as a capacity loss rather than starvation; PAUSED_START fires only on the first
        // paused tick.
        if (s.paused) {
            if (!s.priorPaused) r.events.add(new TickEvent(TickEvent.EventType.PAUSED_START, null, r.residents));
            float before = r.residents;
            r.residents = before * (float) Math.pow(1.0 - k.pausedDecay, months);
            r.residentsLostStarvation = 0f;
            r.residentsLostCapacity = Math.max(0f, before - r.residents);
            return r;
        } else if (s.priorPaused) {
            r.events.add(new TickEvent(TickEvent.EventType.RESUMED, null, r.residents));
        }

        // Berths come from the state plus a bonus computed over the running works only.
        float berths = NomadProduction.effectiveBerths(s.berths, s.items, s.story, k)
                + NomadProduction.bondedBerthsBonus(r.works, k);
        r.effectiveBerths = berths;

        // Must run before the pool is computed: it may cut alloc, and the pool is sized from the
        // cut allocation sum plus the space under construction.
        enforceCapacity(s, berths, k, r);
        float pool = NomadProduction.storagePool(s.space, s.works, r.works,
                allocSum(r.alloc) + s.underConstructionSpace, s.items, s.story, k);
        r.pool = pool;
        // This first clamp passes no journal, so units spilled because capacity shrank appear as
        // CAPACITY_SPILL events but are not added to overflow.
        enforcePool(r.storage, s.storeMax, pool, s.trivial, k, null, TickEvent.EventType.CAPACITY_SPILL, r);

        // Staffing uses residents already capped to berths by enforceCapacity.
        r.efficiency = NomadProduction.efficiency(r.residents,
                NomadProduction.staffDemand(r.alloc, r.works, s.items, s.story, k), r.works, k);
        float mult = r.efficiency * k.storyProductionMult(s.story, s.trivial);

        float allocSpace = allocSum(r.alloc);
        // Machinery upkeep scales with allocated space: with machineryPer100Space 2 and 250
        // allocated, the monthly need is 5, and a 15-day tick needs 2.5.
        float machineryNeeded = k.machineryPer100Space * (allocSpace / 100f) * months;
        r.machineryRequiredPerMonth = k.machineryPer100Space * (allocSpace / 100f);
        float detachedSupplies = s.detached ? s.detachedSuppliesPerMonth * months : 0f;
        float suppliesNeed = tickNeed(r.residents, "supplies", months, k) + detachedSupplies;

        float itemMult = NomadProduction.itemEfficiencyMult(s.items, k);

        // This full-rate output, which includes the item multiplier, serves only as input to
        // productionEfficiency; the output actually produced is recomputed below with the
        // resulting eff.
        Map<String, Float> desiredBeforeEff = new LinkedHashMap<>();
        for (String c : Commod.PRODUCIBLE) {
            float a = r.alloc.getOrDefault(c, 0f);
            desiredBeforeEff.put(c, NomadProduction.production(c, a, mult * itemMult, r.works, s.items, s.story, k) * months);
        }
        // The result eff is weighed from current storage and desired output against this tick's
        // food, domestic goods, supplies (including detached), machinery and luxury needs, and it
        // drives mining, every production line and credits.
        float eff = NomadProduction.productionEfficiency(mult, r.storage, desiredBeforeEff,
                tickNeed(r.residents, "food", months, k), 0f,
                tickNeed(r.residents, "domestic_goods", months, k),
                suppliesNeed,
                machineryNeeded,
                tickNeed(r.residents, "luxury_goods", months, k),
                s.items, k);
        r.productionEfficiency = eff;

        // Mining runs before the production lines, so mined units are already in storage when a
        // line checks its inputs and its cap.
        mine(s, r, eff, months, pool, k);

        Map<String, Float> production = new LinkedHashMap<>();
        for (String c : Commod.PRODUCIBLE) {
            float a = r.alloc.getOrDefault(c, 0f);
            production.put(c, NomadProduction.production(c, a, eff, r.works, s.items, s.story, k) * months);
        }
        // Lines run in PRODUCTION_ORDER, not in Commod.PRODUCIBLE order, so each line's cap and
        // input check sees the stock that earlier lines added or spent.
        for (String c : PRODUCTION_ORDER) {
            float desired = production.getOrDefault(c, 0f);
            produceLine(c, desired, eff, throttled(s, c), r.residents, months, pool, detachedSupplies, r, s, k);
        }
        // Credits are reported only; they never enter storage.
        r.creditsProduced = NomadProduction.creditsProduction(r.alloc.getOrDefault("nomad_credits", 0f),
                eff, s.items, s.story, k) * months;

        boolean allMet = true;
        float deficitSum = 0f;
        for (String c : Commod.NEEDS) {
            float req = "supplies".equals(c) ? suppliesNeed : tickNeed(r.residents, c, months, k);
            // Each unmet need adds its attrition rate to deficitSum; a shortfall within EPS counts
            // as met.
            if (consume(r, c, req) > EPS) { allMet = false; deficitSum += k.attrition(c); r.shortNeeds.add(c); }
        }
        if (consume(r, "heavy_machinery", machineryNeeded) > EPS) {
            allMet = false; deficitSum += k.attrition("heavy_machinery"); r.shortNeeds.add("heavy_machinery");
        }
        // consumeOptional returns false when the requirement is zero, so the extra requirement
        // check keeps a colony with no luxury need from counting as short.
        boolean luxuryOk = consumeOptional(r, r.residents, months, k);
        if (!luxuryOk && r.residents * k.need("luxury_goods") * months > EPS) {
            allMet = false; deficitSum += k.attrition("luxury_goods"); r.shortNeeds.add("luxury_goods");
        }
        r.needsMet = allMet;
        // Shortage events fire only on a change from s.priorShort, not on every short tick.
        if (!allMet && !s.priorShort) r.events.add(new TickEvent(TickEvent.EventType.SHORTAGE_START, null, r.residents));
        else if (allMet && s.priorShort) r.events.add(new TickEvent(TickEvent.EventType.SHORTAGE_END, null, r.residents));

        if (deficitSum > 0f && r.residents > 0f) {
            // Attrition rates add up and scale linearly with months, capped at the whole
            // population: rates 0.05 and 0.1 over 2 months remove 30% of residents.
            float deaths = Math.min(r.residents, r.residents * deficitSum * months);
            r.residents -= deaths;
            r.residentsLostStarvation = deaths;
            r.events.add(new TickEvent(TickEvent.EventType.STARVATION, r.shortNeeds.get(0), deaths));
        }

        float before = r.residents;
        // Growth needs every need met and free berths. It compounds k.growthRate per cycle and is
        // capped at the free berths: 1000 residents at rate 0.1 over half a cycle gain about 1000
        // × (1.1^0.5 − 1) ≈ 48.8.
        if (allMet && r.residents < berths && before > 0f) {
            float g = Math.min(before * ((float) Math.pow(1.0 + k.growthRate, cycles) - 1f), berths - r.residents);
            r.residents += g;
            r.residentsGrown = g;
        }

        // The sale comes after consumption, so only stock left over after needs are met can be
        // sold.
        sell(s, r, months, pool, k);
        // This final clamp journals the vented units into r.overflow as OVERFLOW_VENTED events.
        enforcePool(r.storage, s.storeMax, pool, s.trivial, k, r.overflow,
                TickEvent.EventType.OVERFLOW_VENTED, r);
        return r;
    }

    /** Credit payout: sells one stored commodity against the nomad_credits allocation. */
    private static void sell(EconState s, TickResult r, float months, float pool, EconConstants k) {
        // A sale needs collected output, a positive nomad_credits allocation and a commodity from
        // salePick, which returns null when none qualifies.
        if (!s.collectingOutput) return;
        float capacity = r.alloc.getOrDefault("nomad_credits", 0f);
        if (capacity <= 0f) return;
        String commodity = NomadProduction.salePick(s.autoSell, r.storage, s.storeMax, pool, s.trivial, k);
        if (commodity == null) return;
        float units = NomadProduction.saleUnits(commodity, capacity, months,
                r.storage, s.storeMax, pool, s.trivial, k);
        if (units <= EPS) return;
        r.storage.put(commodity, r.storage.getOrDefault(commodity, 0f) - units);
        r.saleCommodity = commodity;
        r.saleUnits = units;
        // Credits are units × price × creditsSalePriceFrac: 40 units at price 10 with fraction 0.5
        // pay 200.
        r.saleCredits = units * k.price(commodity) * k.creditsSalePriceFrac;
    }

    /** A line is throttled unless output is being collected and the commodity is on the auto-out list. */
    private static boolean throttled(EconState s, String commodity) {
        return !s.collectingOutput || !s.autoOut.contains(commodity);
    }

    /** Mining pass: extracts every mineable commodity with a positive deposit multiplier into storage. */
    private static void mine(EconState s, TickResult r, float eff, float months, float pool, EconConstants k) {
        // Mining needs miningActive, a non-empty depositMult map and a positive nomad_mining
        // allocation; commodities whose deposit multiplier is at most zero are skipped.
        if (!s.miningActive || s.depositMult.isEmpty()) return;
        float alloc = r.alloc.getOrDefault("nomad_mining", 0f);
        if (alloc <= 0f) return;
        for (String c : Commod.MINEABLE) {
            float m = s.depositMult(c);
            if (m <= 0f) continue;
            float desired = NomadProduction.miningProduction(c, alloc, eff, m, s.items, s.story, k) * months;
            if (desired <= EPS) continue;
            float cap = NomadProduction.effectiveCap(c, r.storage, s.storeMax, pool, s.trivial, k);
            // Mining passes zero demand, unlike produceLine, which passes the commodity's own need
            // for this tick.
            float actual = NomadProduction.effectiveProduction(desired, throttled(s, c), cap,
                    r.storage.getOrDefault(c, 0f), 0f);
            if (actual > EPS) {
                r.storage.put(c, r.storage.getOrDefault(c, 0f) + actual);
                r.events.add(new TickEvent(TickEvent.EventType.MINED, c, actual));
                r.mined = true;
            }
            // The part of desired that is cut by the cap or the throttle is added to throttled
            // even when some units were mined.
            if (desired - actual > EPS)
                r.throttled.put(c, r.throttled.getOrDefault(c, 0f) + (desired - actual));
        }
    }

    /** Runs one production line: cap and throttle first, then the input check. */
    private static void produceLine(String c, float desired, float eff, boolean throttle, float residents, float months,
                                    float pool, float detachedSupplies, TickResult r, EconState s, EconConstants k) {
        // A non-positive desired amount returns without touching throttled or storage.
        if (desired <= 0f) return;
        float cap = NomadProduction.effectiveCap(c, r.storage, s.storeMax, pool, s.trivial, k);
        // Demand is the commodity's own consumption this tick, plus detached supplies for supplies
        // and the machinery upkeep (equal to tick's machineryNeeded) for heavy machinery.
        float demand = Commod.NEEDS.contains(c) ? residents * k.need(c) * months : 0f;
        if ("supplies".equals(c)) demand += detachedSupplies;
        if ("heavy_machinery".equals(c)) demand += r.machineryRequiredPerMonth * months;
        float actual = NomadProduction.effectiveProduction(desired, throttle, cap,
                r.storage.getOrDefault(c, 0f), demand);
        // Nothing can be produced: the whole desired amount is recorded as throttled and no inputs
        // are spent.
        if (actual <= EPS) {
            r.throttled.put(c, r.throttled.getOrDefault(c, 0f) + desired); return;
        }
        // Inputs are charged on the rate before efficiency, floored at efficiencyWasteFloor, so
        // low efficiency burns more input per unit of output: actual 6 with eff 0.5 and floor 0.25
        // charges inputs for 12.
        float actualRate = actual / Math.max(k.efficiencyWasteFloor, eff);
        Map<String, Float> inputs = NomadProduction.inputs(c, r.works, s.items, s.story, k);
        // Every input is checked before any is deducted, so a line pays either all its inputs or
        // none.
        for (Map.Entry<String, Float> inp : inputs.entrySet()) {
            float inputUnits = actualRate * inp.getValue();
            if (r.storage.getOrDefault(inp.getKey(), 0f) < inputUnits - EPS) return; // whole batch stalls, burns nothing
        }
        for (Map.Entry<String, Float> inp : inputs.entrySet()) {
            float inputUnits = actualRate * inp.getValue();
            r.storage.put(inp.getKey(), r.storage.getOrDefault(inp.getKey(), 0f) - inputUnits);
        }
        r.storage.put(c, r.storage.getOrDefault(c, 0f) + actual);
        if (desired - actual > EPS)
            r.throttled.put(c, r.throttled.getOrDefault(c, 0f) + (desired - actual));
    }

    private static float tickNeed(float residents, String c, float months, EconConstants k) {
        return residents * k.need(c) * months;
    }

    /**
     * Returns the unmet amount: with 3 in storage and 5 required, storage drops to 0 and 2 is
     * returned; a non-positive requirement returns 0 and leaves storage untouched.
     */
    private static float consume(TickResult r, String c, float req) {
        if (req <= 0f) return 0f;
        float have = r.storage.getOrDefault(c, 0f);
        float used = Math.min(have, req);
        r.storage.put(c, have - used);
        return req - used;
    }

    /**
     * Returns true only when the whole luxury requirement was covered to within EPS; it takes what
     * stock there is even when that falls short.
     */
    private static boolean consumeOptional(TickResult r, float residents, float months, EconConstants k) {
        float req = residents * k.need("luxury_goods") * months;
        if (req <= 0f) return false;
        float have = r.storage.getOrDefault("luxury_goods", 0f);
        float used = Math.min(have, req);
        r.storage.put("luxury_goods", have - used);
        return used >= req - EPS;
    }

    /**
     * Overuse is allocation plus works space plus space under construction, minus s.space. Each
     * pass cuts the largest allocation, up to 64 passes: with metals 60, food 40 and 70 over,
     * metals drops to 0 and then food to 30.
     */
    private static void enforceCapacity(EconState s, float berths, EconConstants k, TickResult r) {
        float worksSpace = NomadProduction.worksSpace(s.works, s.space, k);
        float over = (allocSum(r.alloc) + worksSpace + s.underConstructionSpace) - s.space;
        if (over > EPS) {
            int guard = 0;
            Map<String, Float> cut = new LinkedHashMap<>();
            while (over > EPS && guard++ < 64) {
                String target = null; float best = 0f;
                for (Map.Entry<String, Float> e : r.alloc.entrySet()) {
                    // The strict comparison sends ties to the entry that comes first in the map's
                    // iteration order.
                    if (e.getValue() != null && e.getValue() > best) { best = e.getValue(); target = e.getKey(); }
                }
                if (target == null || best <= EPS) break;
                float d = Math.min(best, over);
                r.alloc.put(target, best - d); over -= d;
                cut.put(target, cut.getOrDefault(target, 0f) + d);
            }
            // One CAPACITY_ALLOC_CUT event per allocation that was cut, carrying the total amount
            // cut from it.
            for (Map.Entry<String, Float> e : cut.entrySet())
                r.events.add(new TickEvent(TickEvent.EventType.CAPACITY_ALLOC_CUT, e.getKey(), e.getValue()));
        }
        // Report each work suspended by the space split.
        for (String id : r.suspendedWorks) {
            r.events.add(new TickEvent(TickEvent.EventType.CAPACITY_WORK_SUSPENDED, id, 0f));
        }
        // Residents above berths are removed as capacity deaths before anything is produced or
        // consumed.
        if (r.residents > berths + EPS) {
            float deaths = r.residents - berths;
            r.residents = berths;
            r.residentsLostCapacity = deaths;
            r.events.add(new TickEvent(TickEvent.EventType.CAPACITY_DEATHS, null, deaths));
        }
    }

    /** Storage cap: no commodity over its own max, then the unified pool; vented units are added to the journal when one is given. */
    private static void enforcePool(Map<String, Float> st, Map<String, Float> storeMax, float pool, boolean trivial, EconConstants k,
                                    Map<String, Float> journal, TickEvent.EventType evt, TickResult r) {
        // The per-commodity maximum is applied first, so the pool pass below only trims stock that
        // is already within each commodity's own limit.
        for (String c : Commod.TRACKED) {
            float v = st.getOrDefault(c, 0f);
            float max = NomadProduction.storeMax(c, storeMax, k);
            if (v > max + EPS) {
                float vented = v - max;
                st.put(c, max);
                if (journal != null) journal.put(c, journal.getOrDefault(c, 0f) + vented);
                r.events.add(new TickEvent(evt, c, vented));
            }
        }
        // Pool excess is measured in space and converted back to units. Each pass then removes
        // from the largest stock, up to 64 passes, with ties going to the earliest TRACKED
        // commodity.
        float excessSpace = NomadProduction.totalStock(st, trivial, k) - pool;
        float excessUnits = NomadProduction.unitsForSpace(excessSpace, trivial, k);
        int guard = 0;
        while (excessUnits > EPS && guard++ < 64) {
            String victim = null; float best = 0f;
            for (String c : Commod.TRACKED) {
                float v = st.getOrDefault(c, 0f);
                if (v > best) { best = v; victim = c; }
            }
            if (victim == null || best <= EPS) break;
            float d = Math.min(best, excessUnits);
            st.put(victim, best - d); excessUnits -= d;
            if (journal != null) journal.put(victim, journal.getOrDefault(victim, 0f) + d);
            r.events.add(new TickEvent(evt, victim, d));
        }
    }

    /**
     * Null and non-positive values are ignored, so a negative allocation never frees up space.
     */
    private static float allocSum(Map<String, Float> m) {
        float s = 0f;
        for (Float v : m.values()) if (v != null && v > 0) s += v;
        return s;
    }
}
