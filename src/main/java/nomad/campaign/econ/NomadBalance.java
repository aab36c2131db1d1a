package nomad.campaign.econ;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The staff/space allocation solver.
 *
 * <p>For each external need (food / domestic / supplies / luxury / metals / rare_metals) the solver sizes that
 * production line's cargo space so its output meets the demand, with the inputs of luxury goods and supplies
 * added to the demand of the lines that produce them. The allocation depends only on demand and on the current
 * occupancy.</p>
 *
 * <p>Occupancy is the only feedback: {@link #solve} starts from full occupancy, sizes the lines, asks
 * {@link NomadProduction#efficiency} for the occupancy those lines' staffing allows, resizes, and stops once a pass
 * moves the occupancy by less than {@code EFF_TOLERANCE} or after {@code EFF_PASSES} passes.</p>
 */
public final class NomadBalance {

    /**
     * Slack for float rounding in summed allocations, so a sum that lands a hair over its limit
     * still counts as fitting. Solve, fitsInSpace and the coverage test all share it.
     */
    public static final float SPACE_FIT_EPSILON = 0.001f;

    /** Maximum number of occupancy settle passes. */
    public static final int EFF_PASSES = 3;
    /** Stop iterating once a pass moves the occupancy scale by less than this. */
    public static final float EFF_TOLERANCE = 0.001f;
    /** Share of the working space held back from the coverage model for production inputs. */
    private static final float MODEL_INPUT_POOL_SHARE = 0.2f;

    private NomadBalance() { }

    /**
     * Outcome of one solve run. The allocation and its derived figures all belong to the same
     * settled occupancy.
     */
    public static class BalanceResult {
        /** Cargo space per production line. */
        public final Map<String, Float> alloc;
        /**
         * True only if every line is finite, the occupancy is positive and the summed allocation
         * fits the hull space given to solve.
         */
        public final boolean feasible;
        /** Effective production efficiency: settled occupancy times the production multiplier. */
        public final float efficiency;
        /**
         * The summed cargo of the allocation, not the hull capacity passed to solve.
         */
        public final float totalSpace;
        /** Machinery required = machineryPer100Space·(totalSpace/100). */
        public final float machineryRequired;

        BalanceResult(Map<String, Float> alloc, boolean feasible, float efficiency,
                      float totalSpace, float machineryRequired) {
            this.alloc = alloc;
            this.feasible = feasible;
            this.efficiency = efficiency;
            this.totalSpace = totalSpace;
            this.machineryRequired = machineryRequired;
        }
    }

    /** External need lines the balancer sizes. */
    private static final String[] NEED_LINES = {"food", "domestic_goods", "supplies", "luxury_goods",
            "metals", "rare_metals"};

    /**
     * Per-need external demand (units/month) for {@code residents}: the direct need rate plus the production-chain
     * demand from luxury and supplies (the inputs they consume).
     */
    private static Map<String, Float> needDemand(float residents, List<String> works, List<String> items,
            boolean story, EconConstants c) {
        float food = residents * c.need("food");
        float luxGoods = residents * c.need("luxury_goods");
        float supplies = residents * c.need("supplies");
        Map<String, Float> luxIn = NomadProduction.inputs("luxury_goods", works, items, story, c);
        Map<String, Float> supIn = NomadProduction.inputs("supplies", works, items, story, c);
        // Domestic demand also feeds the luxury line's input. With 100 residents, a luxury need of
        // 0.1 and 2 domestic per luxury unit, that adds 20 to the residents' own need.
        float domestic = residents * c.need("domestic_goods") + luxIn.getOrDefault("domestic_goods", 0f) * luxGoods;
        // Residents have no direct metals or rare-metals need here. Those lines are sized only by
        // what supplies production consumes.
        float metals = supIn.getOrDefault("metals", 0f) * supplies;
        float rare = supIn.getOrDefault("rare_metals", 0f) * supplies;
        Map<String, Float> d = new LinkedHashMap<>();
        d.put("food", food);
        d.put("domestic_goods", domestic);
        d.put("supplies", supplies);
        d.put("luxury_goods", luxGoods);
        d.put("metals", metals);
        d.put("rare_metals", rare);
        return d;
    }

    /**
     * Size each line's cargo so it produces exactly its demand, given the current {@code occupancy}.
     * Lines with no positive demand are left out.
     */
    private static Map<String, Float> allocForDemand(Map<String, Float> demand, float occupancy,
            List<String> works, List<String> items, boolean story, EconConstants c) {
        Map<String, Float> alloc = new LinkedHashMap<>();
        for (String line : NEED_LINES) {
            // needDemand puts every NEED_LINES key, so this lookup is never null.
            float n = demand.get(line);
            if (n <= 0f) continue;
            alloc.put(line, NomadProduction.spaceForProduction(line, n, occupancy, works, items, story, c));
        }
        return alloc;
    }

    private static boolean allFinite(Map<String, Float> m) {
        // A null entry counts as not finite.
        for (Float v : m.values()) if (v == null || v.isInfinite() || v.isNaN()) return false;
        return true;
    }

    private static float sum(Map<String, Float> m) {
        float total = 0f;
        // Non-finite entries are skipped so the total stays a usable number. Feasibility checks
        // them separately through allFinite.
        for (Float v : m.values()) if (v != null && !v.isInfinite() && !v.isNaN()) total += v;
        return total;
    }

    /**
     * Solve the joint allocation: size the lines at full occupancy, compute the occupancy the staff those lines
     * need allows, resize at that occupancy, and repeat until the occupancy settles or the pass limit is reached.
     */
    public static BalanceResult solve(float residents, float totalSpace, List<String> works,
            List<String> items, boolean story, boolean trivial, EconConstants c) {
        Map<String, Float> demand = needDemand(residents, works, items, story, c);
        float mult = c.storyProductionMult(story, trivial) * NomadProduction.itemEfficiencyMult(items, c);
        // The first sizing assumes every berth is staffed. Each pass then lowers or confirms that.
        float occ = 1f;
        Map<String, Float> alloc = allocForDemand(demand, occ * mult, works, items, story, c);
        for (int i = 0; i < EFF_PASSES; i++) {
            float staff = NomadProduction.staffDemand(alloc, works, items, story, c);
            float occ2 = NomadProduction.efficiency(residents, staff, works, c);
            // The lines are resized before the settle test, so the returned allocation always
            // matches the final occupancy, even when the pass limit ends the loop.
            alloc = allocForDemand(demand, occ2 * mult, works, items, story, c);
            boolean settled = Math.abs(occ2 - occ) < EFF_TOLERANCE;
            occ = occ2;
            if (settled) break;
        }
        float total = sum(alloc);
        // Feasibility: every line finite, a positive occupancy, and the allocation fits the hull capacity.
        boolean feasible = allFinite(alloc) && occ > 0f && total <= totalSpace + SPACE_FIT_EPSILON;
        // For example, 5 machinery per 100 space and 300 allocated space give 15.
        float machinery = c.machineryPer100Space * (total / 100f);
        return new BalanceResult(alloc, feasible, occ * mult, total, machinery);
    }

    /**
     * Supply arithmetic: how much of {@code toAddUnits} can be added beyond {@code allocated}, bounded by
     * the cap and the affordable units (each floored at 0). Non-finite input adds nothing.
     */
    public static float balanceAdd(float toAddUnits, float allocated, float cap, float affordable) {
        // A NaN or infinite request adds nothing, whatever the other bounds are.
        if (Float.isNaN(toAddUnits) || Float.isInfinite(toAddUnits)) return 0f;
        // For example, request 50, allocated 20, cap 10 and affordable 40 give min(30, 10, 40) =
        // 10.
        float free = toAddUnits - allocated;
        if (free <= 0f) return 0f;
        float remaining = Math.max(0f, cap);
        float available = Math.max(0f, affordable);
        return Math.max(0f, Math.min(free, Math.min(remaining, available)));
    }

    // ---- convergence helpers -------

    /** Space left past the used space (≥ 0). */
    public static float allocatableSpace(float totalSpace, float usedSpace) {
        // A negative used space counts as 0, and a result below 0 is floored, so a negative total
        // gives 0.
        return Math.max(0f, totalSpace - Math.max(0f, usedSpace));
    }

    /** {@code (residents - staffDemand) / staffPerSpace}, floored at 0; ∞ when {@code staffPerSpace} is not positive. */
    public static float staffLimitedSpace(float residents, float staffDemand, float staffPerSpace) {
        // With no positive staff per space, staffing never limits space.
        if (staffPerSpace <= 0f) return Float.POSITIVE_INFINITY;
        // For example, 100 residents, 40 already needed and 2 staff per space give 30 space.
        return Math.max(0f, (residents - staffDemand) / staffPerSpace);
    }

    /** Idle residents: residents that got no job. */
    public static float idleResidents(float residents, float staffNeeded) {
        return Math.max(0f, residents - staffNeeded);
    }

    /** Does a space requirement fit a space limit, within tolerance? */
    public static boolean fitsInSpace(float spaceNeeded, float spaceLimit) {
        return spaceNeeded <= spaceLimit + SPACE_FIT_EPSILON;
    }

    // ---- colony-size control -----------------------------------------

    /**
     * The self-sufficiency coverage at a given {@code totalSpace}.
     * <p>Whatever working space the external-need lines don't fill is offered to supplies on top of meeting
     * demand, split with the metals/rare lines that feed it. The colony is self-sufficient iff every external need
     * fits within the working space. {@code netSurplusSupplies} is how much extra supplies the spare space adds.
     * A non-finite allocation never counts as covering.</p>
     */
    public static CoverageResult evaluateCoverage(float totalSpace, float baseBerths, float occupancy, List<String> works,
                                                  List<String> items, boolean story,
                                                  boolean trivial, EconConstants c) {
        float berths = NomadProduction.effectiveBerths(baseBerths, items, story, c);
        float residents = occupancy * berths;
        // production only gets the space left after the works space, minus the share reserved for inputs
        float working = (totalSpace - NomadProduction.worksSpace(works, totalSpace, c)) * (1f - MODEL_INPUT_POOL_SHARE);
        Map<String, Float> demand = needDemand(residents, works, items, story, c);
        // per-space yields and the supplies feed, used to split the spare space across supplies/metals/rare
        float sPerS = NomadProduction.uniformYieldPerSpace("supplies", works, items, story, c);
        float mPerS = NomadProduction.uniformYieldPerSpace("metals", works, items, story, c),
              rPerS = NomadProduction.uniformYieldPerSpace("rare_metals", works, items, story, c);
        Map<String, Float> sIn = NomadProduction.inputs("supplies", works, items, story, c);
        float metalsIn = sIn.getOrDefault("metals", 0f), rareIn = sIn.getOrDefault("rare_metals", 0f);
        float mult = c.storyProductionMult(story, trivial) * NomadProduction.itemEfficiencyMult(items, c);
        // same convergence as solve(): resize the demand at the current occupancy, re-derive the leftover, split and
        // staffing, and settle.
        float occ = 1f;
        float liveOcc = occ * mult;
        Split sp = surplusSplit(liveOcc, sPerS, mPerS, rPerS, metalsIn, rareIn, c);
        Map<String, Float> alloc = allocForDemand(demand, liveOcc, works, items, story, c);
        float extSpace = sum(alloc);
        // When the needs overflow the working space there is no spare, rather than a negative one.
        float leftover = Math.max(0f, working - extSpace);
        for (int i = 0; i < EFF_PASSES; i++) {
            // The spare supplies, metals and rare cargo needs staff too, so it counts toward the
            // occupancy feedback.
            float staff = NomadProduction.staffDemand(alloc, works, items, story, c) + leftover * sp.staffPerSpace;
            float occ2 = NomadProduction.efficiency(residents, staff, works, c);
            boolean settled = Math.abs(occ2 - occ) < EFF_TOLERANCE;
            occ = occ2;
            liveOcc = occ * mult;
            sp = surplusSplit(liveOcc, sPerS, mPerS, rPerS, metalsIn, rareIn, c);
            alloc = allocForDemand(demand, liveOcc, works, items, story, c);
            extSpace = sum(alloc);
            leftover = Math.max(0f, working - extSpace);
            // The split, allocation and leftover are recomputed before the break, so the results
            // below all match the final occupancy.
            if (settled) break;
        }
        // covered iff every external need fits its allocation within the working space
        boolean covered = allFinite(alloc) && occ > 0f && extSpace <= working + SPACE_FIT_EPSILON;
        // totalPerUnit is the space per extra supplies unit across the three lines. For example,
        // 60 spare space at 3 space per unit gives 20 units. It is 0 in the fallback, so nothing
        // is counted then.
        float net = sp.totalPerUnit > 0f ? leftover / sp.totalPerUnit : 0f;
        // Slack is measured against the whole hull, not the working space.
        float leftFrac = totalSpace > 0f ? leftover / totalSpace : 0f;
        // machinery covers the production cargo plus the spare supplies cargo
        float machinery = c.machineryPer100Space * ((extSpace + leftover) / 100f);
        // leftover space written as supplies/metals/rare cargos summing to `leftover`
        Map<String, Float> full = new LinkedHashMap<>(alloc);
        addAlloc(full, "supplies", leftover * sp.supFrac);
        addAlloc(full, "metals", leftover * sp.metFrac);
        addAlloc(full, "rare_metals", leftover * sp.rareFrac);
        return new CoverageResult(covered, leftFrac, net, liveOcc, residents, extSpace, leftover, machinery, full);
    }

    /** The spare working space's split among supplies/metals/rare (sums 1) and its blended per-space staffing. */
    private static final class Split {
        /**
         * The three fractions sum to 1. totalPerUnit is the space per extra supplies unit, and
         * staffPerSpace is the staffing blended by space share.
         */
        final float supFrac, metFrac, rareFrac, totalPerUnit, staffPerSpace;
        Split(float s, float m, float r, float t, float staff) { supFrac = s; metFrac = m; rareFrac = r; totalPerUnit = t; staffPerSpace = staff; }
    }

    /**
     * Surplus split: each line's share is proportional to the space it needs per supplies unit. {@code occ} is the
     * multiplied occupancy the lines are staffed at. Falls back to all-supplies when the supplies yield or the
     * occupancy is not positive.
     */
    private static Split surplusSplit(float occ, float sPerS, float mPerS, float rPerS, float metalsIn, float rareIn,
                                      EconConstants c) {
        // The fallback puts all spare space on supplies with totalPerUnit 0, so evaluateCoverage
        // reports no surplus supplies.
        if (sPerS <= 0f || occ <= 0f) return new Split(1f, 0f, 0f, 0f, c.staff("supplies"));
        // For example, an occupancy of 0.8 and a yield of 0.5 per space give 2.5 space per unit.
        float sRate = 1f / (occ * sPerS);   // supplies space per supplies unit
        // mining space per supplies unit: its input share over the mining yield, with the occupancy floored at 1
        // for the extra factor
        float occm = Math.max(occ, 1f);
        float mRate = metalsIn > 0f && mPerS > 0f ? metalsIn / (occ * occm * mPerS) : 0f;
        float rRate = rareIn > 0f && rPerS > 0f ? rareIn / (occ * occm * rPerS) : 0f;
        // sRate is positive past the guard, so tot is positive and the fractions are defined.
        float tot = sRate + mRate + rRate;
        float supFrac = sRate / tot, metFrac = mRate / tot, rareFrac = rRate / tot;
        float staffPerSpace = supFrac * c.staff("supplies") + metFrac * c.staff("metals") + rareFrac * c.staff("rare_metals");
        return new Split(supFrac, metFrac, rareFrac, tot, staffPerSpace);
    }

    private static void addAlloc(Map<String, Float> alloc, String line, float v) {
        // Zero or negative shares create no entry, so lines with no spare space stay absent.
        if (v > 0f) alloc.put(line, alloc.getOrDefault(line, 0f) + v);
    }

    /** What {@link #evaluateCoverage} reports. {@link #alloc} is the full cargo attribution: the external-need
     *  productions plus the spare working space split across supplies/metals/rare. */
    public static class CoverageResult {
        public final boolean selfSufficient;
        /** Fraction of hull cargo left spare once all external needs are allocated. */
        public final float slackFraction;
        /** Supplies units/month produced from the spare space. */
        public final float netSurplusSupplies;
        /** Effective efficiency (occupancy × production multiplier) at this allocation. */
        public final float efficiency;
        /** Residents at this allocation (occ × berths). */
        public final float activeResidents;
        /** Cargo the external-need lines consume. */
        public final float needsSpace;
        /** Spare working space allocated to supplies/metals/rare. */
        public final float surplusSpace;
        /** Machinery required for the needs space plus the surplus space. */
        public final float machineryRequired;
        /** The full written allocation (external needs + the three spare splits), keyed by production line. */
        public final Map<String, Float> alloc;

        CoverageResult(boolean selfSufficient, float slackFraction, float netSurplusSupplies, float efficiency,
                float activeResidents, float needsSpace, float surplusSpace, float machineryRequired,
                Map<String, Float> alloc) {
            this.selfSufficient = selfSufficient;
            this.slackFraction = slackFraction;
            this.netSurplusSupplies = netSurplusSupplies;
            this.efficiency = efficiency;
            this.activeResidents = activeResidents;
            this.needsSpace = needsSpace;
            this.surplusSpace = surplusSpace;
            this.machineryRequired = machineryRequired;
            this.alloc = alloc;
        }
    }
}
