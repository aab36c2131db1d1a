/*
 * Holds the string ids of buildable works and colony items, plus fixed lists that group them: CORE
 * has four works, ALL has twenty-five, NEW_ROSTER is ALL without CORE in the same order,
 * FLEET_SCOPED is a nine-id subset of NEW_ROSTER, and ITEMS holds all seventeen item ids. The
 * lists come from Arrays.asList, so they are fixed-size: add and remove throw, but set still
 * replaces an element for every caller. Ids are plain strings, so a mistyped literal elsewhere is
 * not caught at compile time.
 */
package nomad.campaign.econ;

import java.util.Arrays;
import java.util.List;

/** Buildable-work ids. */
public final class Work {
    /**
     * Standalone strings; nothing in this class reads them.
     */
    public static final String MOD_ID = "nomadic_fleet";
    public static final String TAG_ITEM = "nomad_colony_item";

    /**
     * Each work constant's value is the lowercase id that the lists below hold.
     */
    public static final String HYDROPONICS_RING   = "hydroponics_ring";
    /**
     * ATMO_RECYCLERY, DECK_BAZAAR, AUTOFORGE_BAY and CRYOSANCTUM appear in none of the lists
     * below, so code that iterates ALL or NEW_ROSTER never sees them.
     */
    public static final String ATMO_RECYCLERY     = "atmo_recyclery";
    public static final String FORGE_VAT          = "forge_vat";
    public static final String FUEL_STILL         = "fuel_still";
    public static final String GUILD_HALL         = "guild_hall";
    public static final String DECK_BAZAAR        = "deck_bazaar";
    public static final String AUTOFORGE_BAY      = "autoforge_bay";
    public static final String CRYOSANCTUM        = "cryosanctum";
    public static final String BONDED_HOLD        = "bonded_hold";
    public static final String BONDED_BERTHS      = "bonded_berths";
    public static final String CHARTROOM          = "chartroom";
    public static final String QUIET_RUNNING      = "quiet_running";
    public static final String CIVILIAN_BAND_WATCH = "civilian_band_watch";
    public static final String WAYFINDING_LOFT    = "wayfinding_loft";
    public static final String TUG_CRADLES        = "tug_cradles";
    public static final String WATCH_OFFICERS     = "watch_officers";
    public static final String MILITIA_GUNNERS    = "militia_gunners";
    public static final String DAMAGE_CONTROL_WATCH = "damage_control_watch";
    public static final String PRIDE_OF_HOME      = "pride_of_home";
    public static final String ROUND_THE_CLOCK_YARDS = "round_the_clock_yards";
    public static final String STORM_RIDER_RIG    = "storm_rider_rig";
    public static final String LONG_WARD          = "long_ward";
    public static final String LEVY_HALL          = "levy_hall";
    public static final String HARBOR_DAYS        = "harbor_days";
    public static final String PURSERS_KICKBACKS  = "pursers_kickbacks";
    public static final String FOUNDRY_ANNEX      = "foundry_annex";
    public static final String MILITIA_DEDICATION = "militia_dedication";
    public static final String TINKERING_FACILITIES = "tinkering_facilities";
    public static final String REFINERY           = "refinery";

    /**
     * No instances; the class only holds constants.
     */
    private Work() {}

    /** The core works. */
    public static final List<String> CORE = Arrays.asList(HYDROPONICS_RING, FORGE_VAT, FUEL_STILL,
            GUILD_HALL);

    /** Every recognized work id. */
    public static final List<String> ALL = Arrays.asList(HYDROPONICS_RING, FORGE_VAT, FUEL_STILL,
            GUILD_HALL, BONDED_HOLD, BONDED_BERTHS, CHARTROOM, QUIET_RUNNING, CIVILIAN_BAND_WATCH,
            WAYFINDING_LOFT, TUG_CRADLES, WATCH_OFFICERS, MILITIA_GUNNERS, DAMAGE_CONTROL_WATCH,
            PRIDE_OF_HOME, ROUND_THE_CLOCK_YARDS, STORM_RIDER_RIG, LONG_WARD, LEVY_HALL, HARBOR_DAYS,
            PURSERS_KICKBACKS, FOUNDRY_ANNEX, MILITIA_DEDICATION, TINKERING_FACILITIES, REFINERY);

    /** All works except the core ones. */
    public static final List<String> NEW_ROSTER = Arrays.asList(BONDED_HOLD, BONDED_BERTHS,
            CHARTROOM, QUIET_RUNNING, CIVILIAN_BAND_WATCH, WAYFINDING_LOFT, TUG_CRADLES, WATCH_OFFICERS,
            MILITIA_GUNNERS, DAMAGE_CONTROL_WATCH, PRIDE_OF_HOME, ROUND_THE_CLOCK_YARDS, STORM_RIDER_RIG,
            LONG_WARD, LEVY_HALL, HARBOR_DAYS, PURSERS_KICKBACKS, FOUNDRY_ANNEX, MILITIA_DEDICATION,
            TINKERING_FACILITIES, REFINERY);

    /** Fleet-scoped works. */
    public static final List<String> FLEET_SCOPED = Arrays.asList(CHARTROOM, QUIET_RUNNING,
            CIVILIAN_BAND_WATCH, WAYFINDING_LOFT, TUG_CRADLES, WATCH_OFFICERS, ROUND_THE_CLOCK_YARDS,
            LONG_WARD, LEVY_HALL);

    /**
     * Item ids appear only in ITEMS, whose order differs from the order in which they are declared
     * here.
     */
    public static final String SOIL_NANITES          = "soil_nanites";
    public static final String CATALYTIC_CORE        = "catalytic_core";
    public static final String SYNCHROTRON           = "synchrotron";
    public static final String CORRUPTED_NANOFORGE   = "corrupted_nanoforge";
    public static final String PRISTINE_NANOFORGE    = "pristine_nanoforge";
    public static final String BIOFACTORY_EMBRYO     = "biofactory_embryo";
    public static final String FULLERENE_SPOOL       = "fullerene_spool";
    public static final String DEALMAKER_HOLOSUITE   = "dealmaker_holosuite";
    public static final String ORBITAL_FUSION_LAMP   = "orbital_fusion_lamp";
    public static final String MANTLE_BORE           = "mantle_bore";
    public static final String PLASMA_DYNAMO         = "plasma_dynamo";
    public static final String CRYOARITHMETIC_ENGINE = "cryoarithmetic_engine";
    public static final String CORONAL_PORTAL        = "coronal_portal";
    public static final String DRONE_REPLICATOR      = "drone_replicator";
    /**
     * The three core ids are items, placed last in ITEMS.
     */
    public static final String ALPHA_CORE            = "alpha_core";
    public static final String BETA_CORE             = "beta_core";
    public static final String GAMMA_CORE            = "gamma_core";

    /** Colony item ids. */
    public static final List<String> ITEMS = Arrays.asList(
            SOIL_NANITES, BIOFACTORY_EMBRYO, SYNCHROTRON, CATALYTIC_CORE, CORRUPTED_NANOFORGE,
            PRISTINE_NANOFORGE, FULLERENE_SPOOL, ORBITAL_FUSION_LAMP, MANTLE_BORE, PLASMA_DYNAMO,
            CRYOARITHMETIC_ENGINE, CORONAL_PORTAL, DEALMAKER_HOLOSUITE, DRONE_REPLICATOR,
            ALPHA_CORE, BETA_CORE, GAMMA_CORE);

    /**
     * In neither ITEMS nor any work list, so iterating over those lists skips it.
     */
    public static final String CQ_TALLY_BOARD         = "nomad_tally_board";
}
