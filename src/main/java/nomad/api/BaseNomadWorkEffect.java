package nomad.api;

/** Work-effect base: override only the hooks a plugin needs, the rest are no-ops. */
public class BaseNomadWorkEffect implements NomadWorkEffect {

    /**
     * Empty like the other two hooks, so a plugin can override just onApplied or onCleared.
     */
    @Override
    public void applyTick(NomadWorkTick tick) {}

    @Override
    public void onApplied(String workId) {}

    @Override
    public void onCleared(String workId) {}
}
