package nomad.api;

/** Item-effect base: override only the hooks a plugin needs, the rest are no-ops. */
public class BaseNomadItemEffect implements NomadItemEffect {

    /**
     * All three hooks are empty, so an unoverridden one changes neither the tick nor any state.
     */
    @Override
    public void applyTick(NomadItemTick t) {}

    @Override
    public void onApplied(String itemId) {}

    @Override
    public void onCleared(String itemId) {}
}
