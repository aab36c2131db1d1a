package nomad.api;

/**
 * The item snapshot handed to {@link NomadItemEffect#applyTick}: an item id plus the
 * shared {@link NomadTableTick} state.
 */
public interface NomadItemTick extends NomadTableTick {

    /** The item this tick belongs to. */
    String getItemId();
}
