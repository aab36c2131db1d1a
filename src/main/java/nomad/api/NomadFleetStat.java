package nomad.api;

/**
 * Fleet stats a plugin can contribute to through
 * {@link NomadTableTick#addFleetStat(NomadFleetStat, float)}.
 */
public enum NomadFleetStat {

    /** Fleet sensor range, in percent. */
    SENSOR_RANGE_PERCENT,

    /** Fleet sensor profile, in percent. */
    SENSOR_PROFILE_PERCENT,

    /** Maximum burn, as a flat value. */
    MAX_BURN,

    /** Survey cost, in percent. */
    SURVEY_COST_PERCENT,

    /** Ground raid strength, in percent. */
    GROUND_RAID_PERCENT,

    /** Extra officer slots, as a flat value. */
    OFFICER_SLOTS
}
