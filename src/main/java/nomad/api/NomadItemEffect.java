package nomad.api;

/**
 * Plugin behaviour tied to an installed item.
 *
 * Implement directly or extend {@link BaseNomadItemEffect} and override only the methods
 * you need.
 */
public interface NomadItemEffect {

    /**
     * Per-tick update. Report the outcome through the snapshot — fleet stats via
     * {@code addFleetStat}, credits and commodities as the effect grants them.
     */
    void applyTick(NomadItemTick t);

    /** Fired when the item is applied. */
    void onApplied(String itemId);

    /** Fired when the item is cleared. */
    void onCleared(String itemId);
}
