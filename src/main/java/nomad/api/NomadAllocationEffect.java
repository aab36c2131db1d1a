package nomad.api;

/**
 * Plugin behaviour tied to an allocation. It has no install/teardown hooks; it reads and
 * writes through the {@link NomadAllocationTick} snapshot.
 *
 * Implement directly or extend {@link BaseNomadAllocationEffect} and override only the
 * methods you need.
 */
public interface NomadAllocationEffect {

    /** Per-tick allocation update. */
    void applyTick(NomadAllocationTick t);
}
