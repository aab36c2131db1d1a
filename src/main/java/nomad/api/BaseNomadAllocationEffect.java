package nomad.api;

/** Allocation effect base: override only the hooks a plugin needs, the rest are no-ops. */
public class BaseNomadAllocationEffect implements NomadAllocationEffect {

    /**
     * Does nothing, so a subclass that skips this leaves the tick's credits and commodities
     * unchanged.
     */
    @Override
    public void applyTick(NomadAllocationTick t) {}
}
