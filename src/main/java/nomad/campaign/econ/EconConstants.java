package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The economy engine's constants: rates, prices, needs and the Work, item and allocation catalogues.
 *
 * <p>Every number is read through a {@link FloatSource} under a settings key, with the default
 * written next to the key; the catalogues come from the Works, items and allocations tables.
 * {@code new EconConstants()} holds the defaults with empty tables.</p>
 *
 * <p>Rates are per game month (30 days) unless the name says otherwise; space is cargo units.</p>
 */
public final class EconConstants {

    /** Where {@link #build} reads its numbers: the value under {@code key}, or {@code fallback}. */
    public interface FloatSource {
        /**
         * Implementations return the value set under the key, or the fallback when the key is
         * unset; DEFAULTS always returns the fallback.
         */
        float get(String key, float fallback);
    }

    /** Footprint of one Work. */
    public static final class WorkSpec {
        /** Credits to build. */
        public final float cost;
        /** Fixed space taken. */
        public final float space;
        /** Residents needed to run it. */
        public final float staff;
        /** Share of the total space taken, as a fraction (0.05 = 5%). */
        public final float pctOfTotal;

        /** A footprint; {@code pctOfTotal} is a fraction. */
        public WorkSpec(float cost, float space, float staff, float pctOfTotal) {
            this.cost = cost;
            this.space = space;
            this.staff = staff;
            this.pctOfTotal = pctOfTotal;
        }
    }

    /** What running short of one good does: efficiency factor {@code 1 - penalty}, monthly resident loss. */
    public static final class NeedEffect {
        /** Efficiency lost, as a fraction. */
        public final float efficiencyPenalty;
        /** Share of residents lost per month. */
        public final float attritionRate;

        /** A penalty and attrition pair. */
        public NeedEffect(float efficiencyPenalty, float attritionRate) {
            this.efficiencyPenalty = efficiencyPenalty;
            this.attritionRate = attritionRate;
        }
    }

    /** Answers every key with its fallback: the class defaults. */
    private static final FloatSource DEFAULTS = new FloatSource() {
        @Override public float get(String key, float fallback) {
            return fallback;
        }
    };

    // ---- catalogues, from the tables --------------------------------------

    /** Work id -> footprint, for every Works row. */
    public final Map<String, WorkSpec> works;
    /** Work ids in table order. */
    public final List<String> roster;
    /** Works rows that name an effect class, by id. */
    public final Map<String, WorkRow> workPlugins;
    /** Items rows that name an effect class, by id. */
    public final Map<String, ItemRow> itemPlugins;
    /** Pseudo-allocation rows by id, in table order. */
    public final Map<String, AllocRow> allocRows;
    /** Every valid allocation key: {@link Commod#ALLOCATABLE} and every allocations row id. */
    public final Set<String> allocRoster;
    /** Installed item id -> additive efficiency bonus. */
    public final Map<String, Float> itemEfficiency;
    /** Product -> (input -> units per unit of output); the first input is the main one. */
    public final Map<String, Map<String, Float>> inputs;

    // ---- output and prices (rescaled by NomadEcon) ------------------------

    /** Commodity -> units made per 100 allocated space per month. */
    public final Map<String, Float> yieldPer100;
    /** Commodity -> credits per unit. */
    public final Map<String, Float> basePrice;
    /** Credit value mined per allocated space per month, before the deposit tier. */
    public float miningValuePerSpace;
    /** Credits per 100 space of the credits line per month. */
    public float creditsPer100Space;
    /** Autoforge points (1 point = 1 credit of recipe value) per allocated space per day. */
    public float autoforgeValuePerSpacePerDay;

    // ---- residents ---------------------------------------------------------

    /** Yearly growth while every need is met. */
    public float growthRate;
    /** Days before a colony offers migrants again. */
    public float pickupCooldownDays;
    /** Share of residents lost per month while paused. */
    public final float pausedDecay;
    /** Fewest migrants a pickup offers at any port. */
    public final float pickupBase;
    /** Migrants per 10^(market size). */
    public final float pickupSizeCoef;
    /** Most migrants a pickup takes, as a share of current residents. */
    public final float pickupPopFrac;
    /** Floor on a pickup, before the free berths clamp. */
    public final float pickupMin;

    // ---- upkeep, storage, sales --------------------------------------------

    /** Heavy machinery used per 100 allocated space per month. */
    public final float machineryPer100Space;
    /** Lowest efficiency used when charging inputs (above 0). */
    public final float efficiencyWasteFloor;
    /** Lowest per-commodity store cap. */
    public final float storeMin;
    /** Per-commodity store cap where none is set. */
    public final float storeMaxDefault;
    /** Opening units of every tracked good. */
    public final float foundingStoreSeed;
    /** Units sold per credits-allocation space per month. */
    public final float creditsSaleUnitsPerAlloc;
    /** Share of the base price paid for sold goods. */
    public final float creditsSalePriceFrac;
    /** Share of a good's cap that is never sold. */
    public final float creditsSaleMinFillFrac;
    /** Credits per unit of allocation bought. */
    public final float allocCost;

    // ---- autoforge ---------------------------------------------------------

    /** Share of the point value drawn as materials. */
    public final float autoforgeMaterialValueFrac;
    /** Share of the material value drawn as metals. */
    public final float autoforgeMetalsShare;
    /** Share of the material value drawn as rare metals. */
    public final float autoforgeRareMetalsShare;
    /** Share of the material value drawn as heavy machinery. */
    public final float autoforgeMachineryShare;
    /** D-mods on an autoforged hull without a nanoforge. */
    public final float autoforgeDmodBase;
    /** D-mods with a corrupted nanoforge installed. */
    public final float autoforgeDmodCorrupted;
    /** D-mods with a pristine nanoforge installed. */
    public final float autoforgeDmodPristine;

    // ---- Works -------------------------------------------------------------

    /** Berths per space of Bonded Berths. */
    public final float bondedBerthsMult;
    /** Storage per space of Bonded Hold. */
    public final float bondedHoldStorageMult;
    /** Hydroponics Ring food multiplier. */
    public final float hydroYieldMult;
    /** Forge Vat supplies multiplier. */
    public final float forgeVatSuppliesMult;
    /** Fuel Still fuel multiplier. */
    public final float fuelStillYieldMult;
    /** Refinery metals and rare metals multiplier. */
    public final float refineryYieldMult;
    /** Additive bonus on every output line. */
    public final float guildHallYieldBonus;
    /** Fuel Still cut in volatiles per fuel. */
    public final float fuelStillVolatilesReduction;
    /** Refinery cut in ore per metal. */
    public final float refineryInputReduction;
    /** Autoforge multiplier; not scaled by {@link #worksEffectMult}. */
    public final float foundryAnnexAutoforgeMult;
    /** Days to build a Work. */
    public final float workBuildDays;
    /** Share of the cost refunded on scrap or cancel. */
    public final float workScrapRefund;

    // ---- colony items ------------------------------------------------------

    /** Soil nanites food bonus. */
    public final float itemSoilNanitesFood;
    /** Biofactory embryo food bonus. */
    public final float itemBiofactoryFood;
    /** Biofactory embryo luxury goods bonus. */
    public final float itemBiofactoryLuxury;
    /** Pristine nanoforge supplies bonus. */
    public final float itemPristineNanoforgeSupplies;
    /** Corrupted nanoforge supplies bonus. */
    public final float itemCorruptedNanoforgeSupplies;
    /** Mantle bore mining bonus. */
    public final float itemMantleBoreMining;
    /** Cryoarithmetic engine autoforge bonus. */
    public final float itemCryoarithmeticAutoforgeSpeed;
    /** Pristine nanoforge autoforge bonus. */
    public final float itemPristineNanoforgeAutoforge;
    /** Corrupted nanoforge autoforge bonus. */
    public final float itemCorruptedNanoforgeAutoforge;
    /** Dealmaker holosuite credits bonus. */
    public final float itemDealmakerCredits;
    /** Synchrotron cut in volatiles per fuel. */
    public final float itemSynchrotronFuelInput;
    /** Catalytic core cut in ore per metal. */
    public final float itemCatalyticCoreOreInput;
    /** Dealmaker holosuite cut in autoforge materials. */
    public final float itemDealmakerAutoforgeCost;
    /** Plasma dynamo volatiles mining bonus. */
    public final float itemPlasmaDynamoVolatiles;
    /** Fullerene spool storage bonus. */
    public final float itemFullereneSpoolStorage;
    /** Berths x(1 + this); not scaled by {@link #itemEffectMult}. */
    public final float itemOrbitalFusionLampBerths;
    /** Staff saved by an alpha core. */
    public final float itemCoreStaffAlpha;
    /** Staff saved by a beta core. */
    public final float itemCoreStaffBeta;
    /** Staff saved by a gamma core. */
    public final float itemCoreStaffGamma;
    /** Share of Militia Gunners' and Damage Control Watch's staff saved. */
    public final float itemDroneReplicatorStaff;

    // ---- difficulty --------------------------------------------------------

    private final float storyYieldMult;
    private final float storyWorksEffectMult;
    private final float storyItemEffectMult;
    private final float storyProductionMult;
    private final float trivialProductionMult;
    private final float trivialStorageSpaceMult;

    // ---- per-good tables ---------------------------------------------------

    private final Map<String, Float> need = new LinkedHashMap<String, Float>();
    private final Map<String, Float> attrition = new LinkedHashMap<String, Float>();
    private final Map<String, Float> effPenalty = new LinkedHashMap<String, Float>();
    private final Map<String, Float> staff = new LinkedHashMap<String, Float>();

    /** The defaults, with empty tables. */
    public EconConstants() {
        // With no tables, works, roster and both plugin maps are empty, allocRoster is just
        // Commod.ALLOCATABLE, and itemEfficiency holds only the Tally Board entry.
        this(DEFAULTS, null, null, null);
    }

    /** Reads every number through {@code source} and the catalogues from the three tables (null = empty). */
    public static EconConstants build(FloatSource source, List<WorkRow> workRows, List<ItemRow> itemRows,
                                      List<AllocRow> allocTable) {
        // A null source reads every number at its default, and each null table is read as empty.
        return new EconConstants(source == null ? DEFAULTS : source, workRows, itemRows, allocTable);
    }

    private EconConstants(FloatSource s, List<WorkRow> workRows, List<ItemRow> itemRows, List<AllocRow> allocTable) {
        // Residents' needs: units per resident per month; shortfall effects.
        put(s, need, "nomad_need_", Commod.FOOD, 0.1f);
        put(s, need, "nomad_need_", Commod.DOMESTIC_GOODS, 0.05f);
        put(s, need, "nomad_need_", Commod.SUPPLIES, 0.02f);
        put(s, need, "nomad_need_", Commod.LUXURY_GOODS, 0.01f);
        // Attrition and penalty also cover heavy machinery, which residents have no need entry
        // for. Luxury goods' attrition defaults to 0, so by default their shortage costs
        // efficiency only.
        put(s, attrition, "nomad_attrition_", Commod.FOOD, 0.1f);
        put(s, attrition, "nomad_attrition_", Commod.DOMESTIC_GOODS, 0.05f);
        put(s, attrition, "nomad_attrition_", Commod.SUPPLIES, 0.05f);
        put(s, attrition, "nomad_attrition_", Commod.HEAVY_MACHINERY, 0.02f);
        put(s, attrition, "nomad_attrition_", Commod.LUXURY_GOODS, 0f);
        put(s, effPenalty, "nomad_eff_penalty_", Commod.FOOD, 0.3f);
        put(s, effPenalty, "nomad_eff_penalty_", Commod.DOMESTIC_GOODS, 0.1f);
        put(s, effPenalty, "nomad_eff_penalty_", Commod.SUPPLIES, 0.2f);
        put(s, effPenalty, "nomad_eff_penalty_", Commod.HEAVY_MACHINERY, 0.2f);
        put(s, effPenalty, "nomad_eff_penalty_", Commod.LUXURY_GOODS, 0.1f);

        // Output and prices.
        Map<String, Float> yields = new LinkedHashMap<String, Float>();
        // At the defaults, 40 space on food makes 30 × 40 / 100 = 12 food a month, before any
        // multiplier.
        put(s, yields, "nomad_yield_", Commod.FOOD, 30f);
        put(s, yields, "nomad_yield_", Commod.DOMESTIC_GOODS, 10f);
        put(s, yields, "nomad_yield_", Commod.SUPPLIES, 5f);
        put(s, yields, "nomad_yield_", Commod.LUXURY_GOODS, 5f);
        put(s, yields, "nomad_yield_", Commod.FUEL, 20f);
        put(s, yields, "nomad_yield_", Commod.METALS, 15f);
        put(s, yields, "nomad_yield_", Commod.RARE_METALS, 2f);
        put(s, yields, "nomad_yield_", Commod.HEAVY_MACHINERY, 5f);
        // The yield and price maps are left modifiable, unlike the catalogues below, so their
        // entries can be changed after construction.
        yieldPer100 = yields;
        Map<String, Float> prices = new LinkedHashMap<String, Float>();
        // Some priced goods have no yield entry, so they have a price without a production line.
        put(s, prices, "nomad_base_price_", Commod.FOOD, 10f);
        put(s, prices, "nomad_base_price_", Commod.ORGANICS, 30f);
        put(s, prices, "nomad_base_price_", Commod.DOMESTIC_GOODS, 25f);
        put(s, prices, "nomad_base_price_", Commod.LUXURY_GOODS, 100f);
        put(s, prices, "nomad_base_price_", Commod.SUPPLIES, 100f);
        put(s, prices, "nomad_base_price_", Commod.FUEL, 25f);
        put(s, prices, "nomad_base_price_", Commod.METALS, 30f);
        put(s, prices, "nomad_base_price_", Commod.RARE_METALS, 200f);
        put(s, prices, "nomad_base_price_", Commod.ORE, 10f);
        put(s, prices, "nomad_base_price_", Commod.RARE_ORE, 50f);
        put(s, prices, "nomad_base_price_", Commod.VOLATILES, 50f);
        put(s, prices, "nomad_base_price_", Commod.HEAVY_MACHINERY, 150f);
        basePrice = prices;
        Map<String, Map<String, Float>> in = new LinkedHashMap<String, Map<String, Float>>();
        // The order of these calls decides each product's main input, because the first input
        // added for a product stays first. Supplies gets metals before rare metals. At the default
        // 0.2, 20 fuel draws 4 volatiles.
        input(s, in, Commod.FUEL, Commod.VOLATILES, 0.2f);
        input(s, in, Commod.METALS, Commod.ORE, 1f);
        input(s, in, Commod.RARE_METALS, Commod.RARE_ORE, 1f);
        input(s, in, Commod.SUPPLIES, Commod.METALS, 0.5f);
        input(s, in, Commod.SUPPLIES, Commod.RARE_METALS, 0.1f);
        input(s, in, Commod.LUXURY_GOODS, Commod.DOMESTIC_GOODS, 1f);
        // The inner maps are wrapped before the outer one, so neither level can be edited through
        // inputs. setValue is not a structural change, so it is allowed during iteration.
        for (Map.Entry<String, Map<String, Float>> e : in.entrySet()) {
            e.setValue(Collections.unmodifiableMap(e.getValue()));
        }
        inputs = Collections.unmodifiableMap(in);
        // These three are not final and can be reassigned after construction.
        miningValuePerSpace = s.get("nomad_mining_value_per_space", 5f);
        creditsPer100Space = s.get("nomad_credits_per_100_space", 500f);
        autoforgeValuePerSpacePerDay = s.get("nomad_autoforge_value_per_space_per_day", 1f);

        // Staff per allocated space for the regular lines.
        put(s, staff, "nomad_staff_", Commod.FOOD, 0.2f);
        put(s, staff, "nomad_staff_", Commod.DOMESTIC_GOODS, 0.2f);
        put(s, staff, "nomad_staff_", Commod.SUPPLIES, 0.2f);
        put(s, staff, "nomad_staff_", Commod.LUXURY_GOODS, 0.2f);
        put(s, staff, "nomad_staff_", Commod.FUEL, 0.2f);
        put(s, staff, "nomad_staff_", Commod.METALS, 0.2f);
        put(s, staff, "nomad_staff_", Commod.RARE_METALS, 0.2f);
        put(s, staff, "nomad_staff_", Commod.HEAVY_MACHINERY, 0.2f);
        put(s, staff, "nomad_staff_", Commod.MINING, 0.1f);
        put(s, staff, "nomad_staff_", Commod.AUTOFORGE, 0.2f);
        put(s, staff, "nomad_staff_", Commod.CREDITS, 0.1f);

        // Residents.
        growthRate = s.get("nomad_growth_rate", 1f);
        pickupCooldownDays = s.get("nomad_pickup_cooldown_days", 60f);
        pausedDecay = s.get("nomad_paused_decay", 0.3f);
        pickupBase = s.get("nomad_pickup_base", 5f);
        // At the default, a size-6 market gives 10^6 × 0.00001 = 10 migrants from this term.
        pickupSizeCoef = s.get("nomad_pickup_size_coef", 0.00001f);
        pickupPopFrac = s.get("nomad_pickup_pop_frac", 0.2f);
        pickupMin = s.get("nomad_pickup_min", 1f);

        // Upkeep, storage, sales.
        machineryPer100Space = s.get("nomad_machinery_per_100_space", 0.5f);
        // Clamped so the floor stays at least 0.01 for any setting; a setting of 0 or below reads
        // as 0.01.
        efficiencyWasteFloor = Math.max(0.01f, s.get("nomad_efficiency_waste_floor", 0.25f));
        storeMin = s.get("nomad_store_min", 10f);
        storeMaxDefault = s.get("nomad_store_max_default", 500f);
        foundingStoreSeed = s.get("nomad_founding_store_seed", 20f);
        creditsSaleUnitsPerAlloc = s.get("nomad_credits_sale_units_per_alloc", 1f);
        creditsSalePriceFrac = s.get("nomad_credits_sale_price_frac", 0.5f);
        creditsSaleMinFillFrac = s.get("nomad_credits_sale_min_fill_frac", 0.5f);
        allocCost = s.get("nomad_alloc_cost", 100f);

        // Autoforge.
        autoforgeMaterialValueFrac = s.get("nomad_autoforge_material_value_frac", 0.5f);
        // The three shares are not normalized. The defaults sum to 1, so the whole material value
        // is drawn.
        autoforgeMetalsShare = s.get("nomad_autoforge_metals_share", 0.5f);
        autoforgeRareMetalsShare = s.get("nomad_autoforge_rare_metals_share", 0.25f);
        autoforgeMachineryShare = s.get("nomad_autoforge_machinery_share", 0.25f);
        autoforgeDmodBase = s.get("nomad_autoforge_dmod_base", 2f);
        autoforgeDmodCorrupted = s.get("nomad_autoforge_dmod_corrupted", 1f);
        autoforgeDmodPristine = s.get("nomad_autoforge_dmod_pristine", 0f);

        // Works.
        bondedBerthsMult = s.get("nomad_work_bonded_berths_mult", 1f);
        bondedHoldStorageMult = s.get("nomad_work_bonded_hold_storage_mult", 2f);
        hydroYieldMult = s.get("nomad_work_hydroponics_ring_yield_mult", 1.5f);
        forgeVatSuppliesMult = s.get("nomad_work_forge_vat_supplies_mult", 1.5f);
        fuelStillYieldMult = s.get("nomad_work_fuel_still_yield_mult", 1.5f);
        refineryYieldMult = s.get("nomad_work_refinery_yield_mult", 1.5f);
        guildHallYieldBonus = s.get("nomad_work_guild_hall_yield_bonus", 0.1f);
        fuelStillVolatilesReduction = s.get("nomad_work_fuel_still_volatiles_reduction", 0.25f);
        refineryInputReduction = s.get("nomad_work_refinery_input_reduction", 0.25f);
        foundryAnnexAutoforgeMult = s.get("nomad_work_foundry_annex_autoforge_mult", 1.5f);
        workBuildDays = s.get("nomad_work_build_days", 30f);
        workScrapRefund = s.get("nomad_work_scrap_refund", 0.5f);

        // Colony items.
        itemSoilNanitesFood = s.get("nomad_item_soil_nanites_food", 0.5f);
        itemBiofactoryFood = s.get("nomad_item_biofactory_embryo_food", 0.25f);
        itemBiofactoryLuxury = s.get("nomad_item_biofactory_embryo_luxury", 0.5f);
        itemPristineNanoforgeSupplies = s.get("nomad_item_pristine_nanoforge_supplies", 0.5f);
        itemCorruptedNanoforgeSupplies = s.get("nomad_item_corrupted_nanoforge_supplies", 0.25f);
        itemMantleBoreMining = s.get("nomad_item_mantle_bore_mining", 0.5f);
        itemCryoarithmeticAutoforgeSpeed = s.get("nomad_item_cryoarithmetic_engine_autoforge", 0.5f);
        itemPristineNanoforgeAutoforge = s.get("nomad_item_pristine_nanoforge_autoforge", 0.5f);
        itemCorruptedNanoforgeAutoforge = s.get("nomad_item_corrupted_nanoforge_autoforge", 0.25f);
        itemDealmakerCredits = s.get("nomad_item_dealmaker_holosuite_credits", 0.5f);
        itemSynchrotronFuelInput = s.get("nomad_item_synchrotron_fuel_input", 0.5f);
        itemCatalyticCoreOreInput = s.get("nomad_item_catalytic_core_ore_input", 0.5f);
        itemDealmakerAutoforgeCost = s.get("nomad_item_dealmaker_holosuite_autoforge_cost", 0.25f);
        itemPlasmaDynamoVolatiles = s.get("nomad_item_plasma_dynamo_volatiles", 0.5f);
        itemFullereneSpoolStorage = s.get("nomad_item_fullerene_spool_storage", 0.5f);
        itemOrbitalFusionLampBerths = s.get("nomad_item_orbital_fusion_lamp_berths", 0.25f);
        itemCoreStaffAlpha = s.get("nomad_item_alpha_core_staff", 0.3f);
        itemCoreStaffBeta = s.get("nomad_item_beta_core_staff", 0.2f);
        itemCoreStaffGamma = s.get("nomad_item_gamma_core_staff", 0.1f);
        itemDroneReplicatorStaff = s.get("nomad_item_drone_replicator_staff", 0.5f);

        // Difficulty.
        storyYieldMult = s.get("nomad_story_yield_mult", 1.25f);
        storyWorksEffectMult = s.get("nomad_story_works_effect_mult", 1.5f);
        storyItemEffectMult = s.get("nomad_story_item_effect_mult", 1.5f);
        storyProductionMult = s.get("nomad_story_production_mult", 1.25f);
        trivialProductionMult = s.get("nomad_trivial_production_mult", 1.5f);
        // At the default 0.5, each stored unit takes half a space on Trivial.
        trivialStorageSpaceMult = s.get("nomad_trivial_storage_space_mult", 0.5f);

        // Works table.
        Map<String, WorkSpec> ws = new LinkedHashMap<String, WorkSpec>();
        Map<String, WorkRow> wp = new LinkedHashMap<String, WorkRow>();
        if (workRows != null) {
            for (WorkRow r : workRows) {
                if (r == null) continue;
                // The table gives pctOfTotal in percent and it is stored as a fraction: 5 becomes
                // 0.05. A repeated id replaces the earlier footprint but keeps the id's first
                // place in roster.
                ws.put(r.id, new WorkSpec(r.cost, r.space, r.staff, r.pctOfTotal / 100f));
                // An empty plugin means the row names no effect class.
                if (!r.plugin.isEmpty()) wp.put(r.id, r);
            }
        }
        works = Collections.unmodifiableMap(ws);
        roster = Collections.unmodifiableList(new ArrayList<String>(ws.keySet()));
        workPlugins = Collections.unmodifiableMap(wp);

        // Items table; the Tally Board's bonus is the one its furnishing text shows.
        Map<String, Float> eff = new LinkedHashMap<String, Float>();
        Map<String, ItemRow> ip = new LinkedHashMap<String, ItemRow>();
        if (itemRows != null) {
            for (ItemRow r : itemRows) {
                if (r == null) continue;
                // A bonus of zero is not stored, so the lookup treats the item as having no bonus.
                // A later row with zero efficiency removes the bonus an earlier row with the same
                // id set.
                if (r.efficiency != 0f) eff.put(r.id, r.efficiency);
                else eff.remove(r.id);
                if (!r.plugin.isEmpty()) ip.put(r.id, r);
            }
        }
        // Written after the items table, so this setting always overrides any items row with the
        // Tally Board's id.
        eff.put(Work.CQ_TALLY_BOARD, s.get("nomad_cq_tally_board_efficiency", 0.01f));
        itemEfficiency = Collections.unmodifiableMap(eff);
        itemPlugins = Collections.unmodifiableMap(ip);

        // Allocations table.
        Map<String, AllocRow> ar = new LinkedHashMap<String, AllocRow>();
        if (allocTable != null) {
            for (AllocRow r : allocTable) {
                if (r == null) continue;
                ar.put(r.id, r);
                // Overwrites the built-in staff value when the row's id matches a commodity line.
                staff.put(r.id, r.staffPerSpace);
            }
        }
        allocRows = Collections.unmodifiableMap(ar);
        // Commod.ALLOCATABLE keys come first, then table ids in table order. A table id already
        // present keeps its earlier place.
        Set<String> keys = new LinkedHashSet<String>(Commod.ALLOCATABLE);
        keys.addAll(ar.keySet());
        allocRoster = Collections.unmodifiableSet(keys);
    }

    /** Reads {@code prefix + id} into {@code into} under {@code id}. */
    private static void put(FloatSource s, Map<String, Float> into, String prefix, String id, float fallback) {
        into.put(id, s.get(prefix + id, fallback));
    }

    /**
     * Adds one input to a product, creating the product's map on its first call. The key is
     * "nomad_input_" + product + "_" + input; calling again with the same pair replaces the value.
     */
    private static void input(FloatSource s, Map<String, Map<String, Float>> into,
                              String product, String input, float perUnit) {
        Map<String, Float> m = into.get(product);
        if (m == null) {
            m = new LinkedHashMap<String, Float>();
            into.put(product, m);
        }
        m.put(input, s.get("nomad_input_" + product + "_" + input, perUnit));
    }

    /**
     * A null id or a missing key gives 0, so the lookups below never fail on an unknown good.
     */
    private static float of(Map<String, Float> m, String id) {
        Float v = id == null ? null : m.get(id);
        return v == null ? 0f : v;
    }

    // ---- lookups -----------------------------------------------------------

    /** Units of {@code commodity} one resident uses a month; 0 for anything residents don't need. */
    public float need(String commodity) {
        return of(need, commodity);
    }

    /** Share of residents lost a month while {@code commodity} runs short; 0 when it costs none. */
    public float attrition(String commodity) {
        return of(attrition, commodity);
    }

    /** Efficiency lost (factor {@code 1 - p}) while {@code commodity} runs short; 0 when it costs none. */
    public float effPenalty(String commodity) {
        return of(effPenalty, commodity);
    }

    /** Penalty and attrition together, for display. */
    public NeedEffect shortage(String commodity) {
        // Builds a new object on every call.
        return new NeedEffect(effPenalty(commodity), attrition(commodity));
    }

    /** Staff per allocated space of an allocation key; 0 for an unknown key. */
    public float staff(String id) {
        // Covers the built-in lines and every allocations-table id.
        return of(staff, id);
    }

    /** Credits per unit; 0 (not for sale) for an unpriced good. */
    public float price(String commodity) {
        return of(basePrice, commodity);
    }

    /** Units made per 100 allocated space per month; 0 when the good isn't made. */
    public float yield100(String commodity) {
        return of(yieldPer100, commodity);
    }

    /** Multiplier on every base yield by difficulty. */
    public float yieldMult(boolean story) {
        return story ? storyYieldMult : 1f;
    }

    /** Multiplier on the Works' bonuses by difficulty. */
    public float worksEffectMult(boolean story) {
        return story ? storyWorksEffectMult : 1f;
    }

    /** Multiplier on the colony items' bonuses by difficulty. */
    public float itemEffectMult(boolean story) {
        return story ? storyItemEffectMult : 1f;
    }

    /** Production multiplier by difficulty: Trivial, else Story, else 1. */
    public float storyProductionMult(boolean story, boolean trivial) {
        // Trivial takes precedence when both flags are set.
        if (trivial) return trivialProductionMult;
        return story ? storyProductionMult : 1f;
    }

    /** Space one stored unit takes. */
    public float storageSpaceMult(boolean trivial) {
        return trivial ? trivialStorageSpaceMult : 1f;
    }
}
