package nomad.api;

/**
 * The shared part of the effect snapshot: the flotilla state a plugin reads plus credit /
 * commodity / fleet-stat effects.
 *
 * {@link NomadWorkTick} and {@link NomadItemTick} extend this with what distinguishes them.
 */
public interface NomadTableTick {

    /** How productive the fleet is overall. */
    float getProductionEfficiency();

    /** The share of a month this tick represents. */
    float getMonthFraction();

    /** Residents aboard. */
    float getResidents();

    /**
     * The getters are what a plugin reads; the add methods below are its only way to change
     * credits, commodities and fleet stats through the snapshot.
     */
    boolean isDetached();

    /** True when the flotilla's needs are being met. */
    boolean areNeedsMet();

    /** Add (or, when negative, remove) credits. */
    void addCredits(float amount);

    /** Add (positive) or remove (negative) {@code amount} of a commodity. */
    void addCommodity(String commodityId, float amount);

    /** Add (or, when negative, remove) a fleet-stat contribution. */
    void addFleetStat(NomadFleetStat stat, float amount);
}
