package nomad.api;

/**
 * The allocation snapshot handed to {@link NomadAllocationEffect#applyTick}: the allocation's
 * state plus credit / commodity effects.
 */
public interface NomadAllocationTick {

    /** The allocation this tick belongs to. */
    String getAllocationId();

    /** Space this allocation has. */
    float getSpace();

    /** Staff this allocation has. */
    float getStaff();

    /**
     * Declared here rather than inherited: this interface does not extend NomadTableTick, so it
     * has no addFleetStat or areNeedsMet.
     */
    float getProductionEfficiency();

    /** The share of a month this tick represents. */
    float getMonthFraction();

    float getResidents();

    boolean isDetached();

    /** Add (or, when negative, remove) credits. */
    void addCredits(float amount);

    /** Add (positive) or remove (negative) {@code amount} of a commodity. */
    void addCommodity(String commodityId, float amount);
}
