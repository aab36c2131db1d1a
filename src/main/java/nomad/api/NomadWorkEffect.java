package nomad.api;

/**
 * Plugin behaviour tied to a work.
 *
 * Implement directly or extend {@link BaseNomadWorkEffect} and override only the hooks you
 * need.
 */
public interface NomadWorkEffect {

    /**
     * Per-tick work update. Report the outcome through the snapshot the same way an item
     * effect does (fleet stats, credits, commodities).
     */
    void applyTick(NomadWorkTick t);

    /** Fired when the work is applied. */
    void onApplied(String workId);

    /** Fired when the work is cleared. */
    void onCleared(String workId);
}
