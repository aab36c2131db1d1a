/*
 * Builds a one-shot snapshot of the carrier economy for display by reading the persisted fleet
 * data, the flotilla fleet when one exists, and the settings flags. compute fills the public
 * fields in a fixed order: space and berths, then pool and staffing, then per-commodity caps, then
 * per-iteration needs and production efficiency, then monthly production, resident change and
 * consumption, and finally net, coverage and status. Later steps read fields that earlier steps
 * wrote. For example, recordShortfall needs storage, and status needs consumption, cap and
 * penaltyShortfall, so reordering the steps changes the results. The get helper and addConsumer
 * treat a missing map entry as zero.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadCapacity;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.split.NomadSplitter;
import nomad.campaign.works.WorksSuspension;
import nomad.crossmod.NomadCqFurnishing;
import nomad.data.NomadFleetData;

/**
 * Snapshot of the carrier economy for the UI, computed from the persisted
 * fleet data, the flotilla fleet and the settings.
 */
public final class NomadEconView {

    /** Top-row status: assembling, paused, detached, or short of a need. */
    public enum Status { OK, SHORT, PAUSED, DETACHED, ASSEMBLING }
    /**
     * Left at OK until compute sets it as its last step via status().
     */
    public Status status = Status.OK;

    /**
     * Copied from NomadSettings and passed into most NomadProduction calls and
     * storyProductionMult.
     */
    public boolean story;
    public boolean trivial;
    /**
     * True only when not paused and either the data or NomadSplitter reports detachment; it zeroes
     * credits and the sale forecast and makes every line yield in effectiveProduction.
     */
    public boolean detached;
    /** The carrier is in assembly — shown as its own status. */
    public boolean assembling;
    /** Days left on assembly. */
    public float assemblyDaysLeft;

    // ── Residents / space ────────────────────────────────────────────────
    public float residents;
    /** Residents counted for production and consumption (never negative). */
    public float activeResidents;
    /**
     * Capacity berths plus item and running-works bonuses when a fleet exists, otherwise the
     * cached value.
     */
    public float berths;
    /**
     * Total capacity space, from the fleet's capacity or the cached value without a fleet.
     */
    public float space;
    /**
     * Sum of positive producer allocations, excluding the mining, autoforge and credits keys.
     */
    public float allocSpace;
    public float miningSpace;
    public float autoforgeSpace;
    public float creditsSpace;
    /** Space occupied by the works bundle, including works still being built. */
    public float worksSpace;
    /** Sum of everything that draws capacity space: allocations + mining +
     *  autoforge + credits + worksSpace. */
    public float committedSpace;
    /**
     * Floored at zero, so overcommitting shows 0 rather than a negative number; for example, space
     * 500 and committed 520 gives 0.
     */
    public float freeSpace;

    // ── Storage pool / works / staffing ──────────────────────────────────
    public float pool;
    /** Works currently running. */
    public final List<String> runningWorks = new ArrayList<>();
    /** Works in the bundle that are held back from running. */
    public final List<String> suspendedWorks = new ArrayList<>();

    /**
     * Residents required by allocations, running works and items.
     */
    public float staffDemand;
    /**
     * Stays at 1 until compute overwrites it.
     */
    public float staffingEfficiency = 1f;
    /** Overall production efficiency after staffing and input feasibility. */
    public float productionEfficiency = 1f;
    /** The efficiency-banner breakdown ({@link NomadProduction#efficiencyContributors}),
     *  computed alongside {@link #productionEfficiency}. */
    public List<NomadProduction.Contributor>
            efficiencyContributors;
    /** Monthly supply upkeep of the detached ships. */
    public float detachedSuppliesPerMonth;
    /**
     * Food in storage divided by daily food need, or 999 when the need is effectively zero.
     */
    public float daysOfFood;
    /**
     * Copy of netPerMonth for supplies.
     */
    public float netSuppliesPerMonth;
    /** Heavy-machinery upkeep needed by the allocated space, and that volume
     *  priced at the {@code heavy_machinery} base price. */
    public float machineryRequiredPerMonth;
    public float machineryCreditCost;

    // ── Flows ────────────────────────────────────────────────────────────
    public final Map<String, Float> production = new LinkedHashMap<>();
    /**
     * Output after NomadProduction.effectiveProduction applies the yield flag, cap, storage and
     * the carrier's own need.
     */
    public final Map<String, Float> effectiveProduction = new LinkedHashMap<>();
    /**
     * Keyed by producible commodity ids plus the three special-line keys.
     */
    public final Map<String, Float> yieldMult = new LinkedHashMap<>();
    /**
     * Zero for each tracked commodity, plus any input or autoforge material that addConsumer adds.
     */
    public final Map<String, Float> consumption = new LinkedHashMap<>();
    /**
     * For each commodity, the per-month amount by consumer label, in insertion order.
     */
    public final Map<String, Map<String, Float>> consumptionByConsumer = new LinkedHashMap<>();
    /**
     * Production minus consumption, for tracked commodities only.
     */
    public final Map<String, Float> netPerMonth = new LinkedHashMap<>();
    /** Production over consumption, or -1 when nothing is consumed. */
    public final Map<String, Float> coverage = new LinkedHashMap<>();

    // ── Tracked storage state ────────────────────────────────────────────
    public final Map<String, Float> storage = new LinkedHashMap<>();
    /**
     * Per-commodity cap from effectiveCap, using current storage, the store limits and the pool.
     */
    public final Map<String, Float> cap = new LinkedHashMap<>();
    /** Per-commodity store limit ({@link NomadProduction#storeMax}). */
    public final Map<String, Float> storeMax = new LinkedHashMap<>();
    /** Per-commodity unclaimed pool space
     *  ({@link NomadProduction#capacityHeadroom}). */
    public final Map<String, Float> headroom = new LinkedHashMap<>();
    /**
     * Per-iteration shortage fraction from 0 to 1, filled only for food, domestic goods, supplies,
     * heavy machinery and luxury goods.
     */
    public final Map<String, Float> penaltyShortfall = new LinkedHashMap<>();

    /**
     * Zero while detached.
     */
    public float creditsPerMonth;
    public float creditsStaffDemand;
    /**
     * Commodity chosen for auto-sell, or null when salePick finds none.
     */
    public String saleCommodity;
    /**
     * Filled only when a sale commodity exists, the carrier is not detached and credits space is
     * positive.
     */
    public float saleUnitsPerMonth;
    public float saleCreditsPerMonth;

    // ── Residents ────────────────────────────────────────────────────────
    public float residentsNetPerMonth;
    /** Components of the monthly resident change. */
    public final Map<String, Float> residentsDeltaComponents = new LinkedHashMap<>();

    // ── Mining ───────────────────────────────────────────────────────────
    public NomadMining.State mining = new NomadMining.State();

    /** Build the snapshot. Without a flotilla fleet the view falls back to
     *  {@link NomadFleetData}'s cached space and berths. */
    public static NomadEconView compute(NomadFleetData data) {
        // A fresh instance on each call, so callers never see half-filled shared state.
        NomadEconView v = new NomadEconView();
        EconConstants k = NomadEcon.constants();
        v.story = NomadSettings.isStory();
        v.trivial = NomadSettings.isTrivial();

        List<String> works = data.getWorks();
        List<String> items = NomadCqFurnishing.withBonus(data.getInstalledItems());
        Map<String, Float> alloc = data.getAlloc();
        v.residents = data.getResidents();
        v.assembling = data.isAssembling();
        v.assemblyDaysLeft = data.assemblyDaysLeft();
        // May be null; the null cases below switch to cached values or to paused.
        CampaignFleetAPI f = NomadUi.flotillaFleet();
        // No flotilla fleet counts as paused.
        boolean paused = f == null || data.isPaused();
        // Paused wins over detachment, so a missing fleet is never reported as detached.
        v.detached = !paused && (data.isDetached() || NomadSplitter.isDetached());

        // Detached ship upkeep needs the fleet's ship list, so it stays 0 without a fleet.
        if (v.detached && f != null) {
            v.detachedSuppliesPerMonth = NomadCapacityUtil.suppliesPerMonth(
                    f.getFleetData());
        }

        // ── Space/berths ─────────────────────────────────────────────────
        NomadCapacity.Capacity cap = f == null ? null : NomadCapacityUtil.forFlotilla(data, f);
        // Falls back to the cached space when no capacity could be computed.
        v.space = cap == null ? data.getCachedSpace() : cap.space;
        // Only the running list, called bonded here, feeds the production, staffing and berth
        // formulas below.
        NomadProduction.WorksSplit split = WorksSuspension.split(data);
        List<String> bonded = split.running;
        v.runningWorks.addAll(bonded);
        v.suspendedWorks.addAll(split.suspended);
        // Space held by works still being built.
        float buildingSpace = NomadProduction.worksSpace(
                new ArrayList<>(data.getWorksBuildProgress().keySet()), v.space, k);
        // The berth bonus from running works is added only on the live-capacity path; the cached
        // value is used as-is.
        if (cap != null) {
            v.berths = NomadProduction.effectiveBerths(
                    cap.berths, items, v.story, k)
                    + NomadProduction.bondedBerthsBonus(bonded, k);
        } else {
            v.berths = data.getCachedBerths();
        }

        // Negative residents are clamped for all need and staffing math, but the raw v.residents
        // still goes to residentsMonthlyDelta.
        float residents = Math.max(0f, v.residents);
        v.activeResidents = residents;
        // Built works are sized against total space, and the space of works still being built is
        // added on top.
        v.worksSpace = NomadProduction.worksSpace(works, v.space, k)
                + buildingSpace;
        // get returns 0 when a key is missing, so an absent allocation reads as no space.
        v.miningSpace = get(alloc, "nomad_mining");
        v.autoforgeSpace = get(alloc, "nomad_autoforge");
        v.creditsSpace = get(alloc, "nomad_credits");
        // Producer allocations: everything positive except mining, autoforge and credits.
        for (Map.Entry<String, Float> e : alloc.entrySet()) {
            // Null and non-positive allocations contribute nothing.
            if (e.getValue() == null || e.getValue() <= 0f) continue;
            if ("nomad_mining".equals(e.getKey())
                    || "nomad_autoforge".equals(e.getKey())
                    || "nomad_credits".equals(e.getKey())) continue;
            v.allocSpace += e.getValue();
        }
        // worksSpace already includes buildingSpace, so it is not added twice here.
        v.committedSpace = v.allocSpace + v.miningSpace + v.autoforgeSpace
                + v.creditsSpace + v.worksSpace;
        // For example, space 400 and committed 350 gives free space 50.
        v.freeSpace = Math.max(0f, v.space - v.committedSpace);

        // ── Storage pool, staffing, production feasibility ───────────────
        v.pool = NomadProduction.storagePool(v.space, works, bonded,
                v.allocSpace + v.miningSpace + v.autoforgeSpace + v.creditsSpace
                        + buildingSpace,
                items, v.story, k);
        // Uses the raw allocation map, including the special keys.
        v.staffDemand = NomadProduction.staffDemand(
                alloc, bonded, items, v.story, k);
        // Efficiency from the clamped resident count against staffDemand, with running works
        // passed through.
        v.staffingEfficiency = NomadProduction.efficiency(
                residents, v.staffDemand, bonded, k);
        // Staffing efficiency times the story or trivial production multiplier, before item
        // effects.
        float scale = v.staffingEfficiency
                * k.storyProductionMult(v.story, v.trivial);
        // Machinery upkeep scales with configured space, not staffing.
        float mSpace = v.allocSpace + v.miningSpace
                + v.autoforgeSpace + v.creditsSpace;
        // Works space is excluded; for example, mSpace 250 gives 2.5 × machineryPer100Space per
        // month.
        v.machineryRequiredPerMonth = k.machineryPer100Space * (mSpace / 100f);
        v.machineryCreditCost = v.machineryRequiredPerMonth
                * NomadUi.basePrice("heavy_machinery");

        // The player's per-commodity store limits, shared by cap, storeMax, headroom and salePick.
        Map<String, Float> storeMax = data.getStoreMaxMap();
        // Storage is filled for every tracked commodity first, because the cap and headroom calls
        // read the whole storage map.
        for (String c : Commod.TRACKED) v.storage.put(c, cargoQty(data, c));
        for (String c : Commod.TRACKED) {
            v.cap.put(c, NomadProduction.effectiveCap(
                    c, v.storage, storeMax, v.pool, v.trivial, k));
            v.storeMax.put(c, NomadProduction.storeMax(c, storeMax, k));
            v.headroom.put(c, NomadProduction.capacityHeadroom(
                    c, v.storage, storeMax, v.pool, v.trivial, k));
        }

        // Needs per economy iteration.
        int numIter = numIter();
        // Monthly needs are divided into one economy iteration; for example, 100 residents with a
        // food need of 0.5 give 50 per month and 5 per iteration over 10 iterations.
        float foodN = residents * k.need("food") / numIter;
        float domN = residents * k.need("domestic_goods") / numIter;
        // Detached ship upkeep is added to the supplies need at the same per-iteration rate.
        float supN = residents * k.need("supplies") / numIter + v.detachedSuppliesPerMonth / numIter;
        float machN = v.machineryRequiredPerMonth / numIter;
        float luxN = residents * k.need("luxury_goods") / numIter;

        // Per-iteration production, resolved before the overall efficiency.
        float productionScale = scale * NomadProduction.itemEfficiencyMult(items, k);
        // Per-iteration output, scaled by staffing, story and item efficiency, used only for
        // feasibility and shortfalls.
        Map<String, Float> prod = new LinkedHashMap<>();
        // Only producible commodities get rows; everything else reads as 0 through get.
        for (String c : Commod.PRODUCIBLE) {
            prod.put(c, NomadProduction.production(c, get(alloc, c),
                    productionScale, bonded, items, v.story, k) / numIter);
        }
        // Overall efficiency, given current stock, per-iteration output and per-iteration needs;
        // it drives every monthly rate below.
        float productionEfficiency = NomadProduction.productionEfficiency(
                scale, v.storage, prod,
                foodN, 0f, domN, supN, machN, luxN, items, k);
        v.productionEfficiency = productionEfficiency;
        // Gets the same inputs as productionEfficiency so the banner explains the same number.
        v.efficiencyContributors = NomadProduction.efficiencyContributors(
                v.staffingEfficiency, v.story, v.trivial, v.storage, prod,
                foodN, domN, supN, machN, luxN, items, k);
        // Credits are zeroed while detached.
        v.creditsPerMonth = v.detached ? 0f
                : NomadProduction.creditsProduction(v.creditsSpace,
                        productionEfficiency, items, v.story, k);
        // Staff demand of the credits line, scaled by its allocated space.
        v.creditsStaffDemand = v.creditsSpace * k.staff("nomad_credits");
        // Auto-sell: pick among the flagged commodities; the forecast is
        // credits allocation × units per allocation × price × sale fraction.
        List<String> flagged = new ArrayList<>();
        // Collects tracked commodities flagged for auto-sell, in TRACKED order.
        for (String c : Commod.TRACKED) {
            if (data.isAutoSell(c)) flagged.add(c);
        }
        // Returns null when nothing flagged qualifies, which skips the forecast below.
        v.saleCommodity = NomadProduction.salePick(
                flagged, v.storage, storeMax, v.pool, v.trivial, k);
        if (v.saleCommodity != null && !v.detached && v.creditsSpace > 0f) {
            // For example, credits space 20 with 5 units per allocation gives 100 units per month,
            // priced at the commodity price times the sale fraction.
            v.saleUnitsPerMonth = v.creditsSpace
                    * k.creditsSaleUnitsPerAlloc;
            v.saleCreditsPerMonth = v.saleUnitsPerMonth
                    * k.price(v.saleCommodity) * k.creditsSalePriceFrac;
        }
        // Yield multipliers for the credits, mining and autoforge lines.
        v.yieldMult.put("nomad_credits",
                NomadProduction.creditsYieldMultiplier(items, v.story, k));
        // Mining yield from items and the story flag.
        v.yieldMult.put("nomad_mining",
                NomadProduction.miningYieldMultiplier(items, v.story, k));
        // Autoforge yield also depends on which works are running.
        v.yieldMult.put("nomad_autoforge",
                NomadProduction.autoforgeYieldMultiplier(items, bonded, v.story, k));
        // Shortfalls compare per-iteration need with per-iteration output, so one iteration's
        // worth of stock is enough to avoid a penalty.
        recordShortfall(v, "food", foodN, get(prod, "food"));
        recordShortfall(v, "domestic_goods", domN, get(prod, "domestic_goods"));
        recordShortfall(v, "supplies", supN, get(prod, "supplies"));
        recordShortfall(v, "heavy_machinery", machN, get(prod, "heavy_machinery"));
        recordShortfall(v, "luxury_goods", luxN, get(prod, "luxury_goods"));

        // ── Mining ───────────────────────────────────────────────────────
        if (alloc.containsKey("nomad_mining") && v.miningSpace > 0f) {
            // Replaces the default inactive State only when mining has positive allocated space.
            v.mining = NomadMining.resolve(f);
        }
        // Producible rows come from the allocation formula; mining rows are
        // replaced below when mining is active.
        for (String c : Commod.PRODUCIBLE) {
            // Monthly rows use the final productionEfficiency and are not divided by numIter,
            // unlike the per-iteration rows in prod.
            v.production.put(c, NomadProduction.production(c, get(alloc, c),
                    productionEfficiency, bonded, items, v.story, k));
            // Producible yield multipliers are added beside the three special-line entries.
            v.yieldMult.put(c, NomadProduction.yieldMultiplier(c, bonded, items, v.story, k));
        }
        // Ore rows overwrite any allocation row for the same commodity.
        if (v.mining.active && v.miningSpace > 0f) {
            for (String ore : Commod.MINEABLE) {
                // A missing or non-positive tier means the ore is not mined, and its row stays
                // unchanged.
                Float tier = v.mining.tiers.get(ore);
                if (tier != null && tier > 0f) {
                    v.production.put(ore, NomadProduction.miningProduction(
                            ore, v.miningSpace, productionEfficiency,
                            tier, items, v.story, k));
                }
            }
        }

        // ── Residents ────────────────────────────────────────────────────
        NomadProduction.ResidentDelta rd = NomadProduction.residentsMonthlyDelta(
                v.residents, v.berths, v.storage, v.production,
                v.machineryRequiredPerMonth, v.detachedSuppliesPerMonth,
                bonded, items, v.story, paused, k);
        // Monthly resident change, paused-aware, with its component breakdown copied next.
        v.residentsNetPerMonth = rd.net;
        v.residentsDeltaComponents.putAll(rd.components);

        // ── Consumption rates (entries + per-consumer breakdown) ─────────
        for (String c : Commod.TRACKED) {
            // Each tracked commodity starts at zero so that net and coverage always find an entry.
            v.consumption.put(c, 0f);
            v.consumptionByConsumer.put(c, new LinkedHashMap<>());
        }
        // addConsumer drops non-positive amounts, so zero needs leave no breakdown entry.
        addConsumer(v, "food", "residents", residents * k.need("food"));
        addConsumer(v, "domestic_goods", "residents", residents * k.need("domestic_goods"));
        addConsumer(v, "supplies", "residents", residents * k.need("supplies"));
        // Detached ship upkeep is listed under its own label beside resident supplies.
        addConsumer(v, "supplies", "船舰维护", v.detachedSuppliesPerMonth);
        addConsumer(v, "luxury_goods", "residents", residents * k.need("luxury_goods"));
        addConsumer(v, "heavy_machinery", "重型机械维护",
                v.machineryRequiredPerMonth);
        // Producible inputs come from the same rate formula as the lines.
        for (String c : Commod.PRODUCIBLE) {
            // Input totals come from the same rate formula and efficiency as the production rows,
            // so inputs match outputs.
            for (Map.Entry<String, Float> in : NomadProduction.producibleRates(
                    c, get(alloc, c), productionEfficiency, bonded, items, v.story, k)
                    .inputTotalMonth.entrySet()) {
                // Labels the consumer by the display name of the producing commodity.
                addConsumer(v, in.getKey(), NomadUi.commodityName(c) + " allocation",
                        in.getValue());
            }
        }
        // Autoforge materials for the line built from autoforge space and running works.
        for (Map.Entry<String, Float> e : NomadAutoforge.materialsPerMonth(data,
                NomadAutoforge.line(v.autoforgeSpace, bonded, v.story, k)).entrySet()) {
            addConsumer(v, e.getKey(), "autoforge", e.getValue());
        }

        // For example, production 30 and consumption 20 give net 10 and coverage 1.5; with
        // consumption at 0, coverage is -1.
        for (String c : Commod.TRACKED) {
            float s = get(v.production, c);
            float dem = get(v.consumption, c);
            v.netPerMonth.put(c, s - dem);
            v.coverage.put(c, dem > 1e-4f ? s / dem : -1f);
        }

        // Iterates over production, so ore rows added by mining are included too.
        for (Map.Entry<String, Float> e : v.production.entrySet()) {
            String c = e.getKey();
            float gen = e.getValue() == null ? 0f : e.getValue();
            // Detachment forces yield even for commodities flagged auto-out.
            boolean yields = !data.isAutoOut(c) || v.detached;
            // The carrier's own monthly need, plus detached supplies and machinery upkeep.
            float need = Commod.NEEDS.contains(c) ? residents * k.need(c) : 0f;
            // Adds the same upkeep amounts that were added as consumers above.
            if ("supplies".equals(c)) need += v.detachedSuppliesPerMonth;
            if ("heavy_machinery".equals(c)) need += v.machineryRequiredPerMonth;
            v.effectiveProduction.put(c, NomadProduction
                    .effectiveProduction(gen, yields, get(v.cap, c), get(v.storage, c), need));
        }

        // Days of food: stock / daily need.
        float foodPerDay = residents * k.need("food") / 30f;
        // For example, 300 food with a daily need of 10 gives 30 days.
        v.daysOfFood = foodPerDay > 1e-4f ? get(v.storage, "food") / foodPerDay : 999f;
        v.netSuppliesPerMonth = get(v.netPerMonth, "supplies");

        // Runs last because it reads consumption, cap and penaltyShortfall.
        v.status = status(v, paused);
        return v;
    }

    /**
     * Precedence is assembling, paused, detached, then any short need, then heavy machinery, and
     * finally OK.
     */
    private static Status status(NomadEconView v, boolean paused) {
        // Assembling comes ahead of pause/detached.
        if (v.assembling) return Status.ASSEMBLING;
        if (paused) return Status.PAUSED;
        if (v.detached) return Status.DETACHED;
        for (String c : Commod.NEEDS) {
            if (isShort(v, c)) return Status.SHORT;
        }
        if (isShort(v, "heavy_machinery")) return Status.SHORT;
        return Status.OK;
    }

    /** Display-only short: penalty shortfall present AND storage is not at
     *  its cap (within a 0.999 tolerance). */
    public static boolean isShort(NomadEconView v, String c) {
        // A commodity that nothing consumes is never reported short.
        if (get(v.consumption, c) <= 1e-4f) return false;
        float s = get(v.storage, c);
        float cp = get(v.cap, c);
        // A cap of zero never counts as full.
        boolean full = cp > 0f && s >= cp * 0.999f;
        return get(v.penaltyShortfall, c) > 0f && !full;
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private static void recordShortfall(NomadEconView v, String c,
                                 float demand, float production) {
        // No demand means no penalty, and 0 is recorded so later reads find an entry.
        if (demand <= 0f) {
            v.penaltyShortfall.put(c, 0f);
            return;
        }
        float storage = get(v.storage, c);
        float available = storage + production;
        float fraction;
        // A penalty applies only when storage is essentially empty; for example, storage 0, output
        // 3 and demand 5 give 1 − 3/5 = 0.4, while any stock above 1e-4 gives 0.
        if (storage <= 1e-4f && available < demand - 1e-4f) {
            fraction = Math.max(0f, Math.min(1f,
                    1f - available / demand));
        } else {
            fraction = 0f;
        }
        v.penaltyShortfall.put(c, fraction);
    }

    /**
     * Adds to both the per-commodity total and the per-consumer breakdown, summing repeated
     * labels.
     */
    private static void addConsumer(NomadEconView v, String commodity,
                             String consumer, float perMonth) {
        if (perMonth <= 0f) return;
        v.consumption.put(commodity, get(v.consumption, commodity) + perMonth);
        Map<String, Float> bySource = v.consumptionByConsumer.get(commodity);
        // Untracked commodities, such as inputs or autoforge materials, get their breakdown map
        // created here.
        if (bySource == null) {
            bySource = new LinkedHashMap<>();
            v.consumptionByConsumer.put(commodity, bySource);
        }
        Float prior = bySource.get(consumer);
        bySource.put(consumer, (prior == null ? 0f : prior) + perMonth);
    }

    /** Tracked-commodity quantity in the flotilla cargo. */
    private static float cargoQty(NomadFleetData data, String commodityId) {
        // Without flotilla cargo every tracked quantity reads as 0.
        CargoAPI cargo = data.getFlotillaCargo();
        return cargo == null ? 0f : cargo.getCommodityQuantity(commodityId);
    }

    /**
     * Never returns below 1, so the per-iteration divisions stay finite; a value of 0.5 truncates
     * to 0 and is raised to 1, and any exception falls back to 10.
     */
    private static int numIter() {
        try {
            return Math.max(1, (int) Global.getSettings().getFloat("economyIterPerMonth"));
        } catch (Exception e) {
            return 10;
        }
    }

    /**
     * Treats missing or null entries as 0 for all map reads in this class.
     */
    private static float get(Map<String, Float> m, String key) {
        Float v = m.get(key);
        return v == null ? 0f : v;
    }
}
