package nomad.api;

/**
 * The work snapshot handed to {@link NomadWorkEffect#applyTick}: a work id plus the shared
 * {@link NomadTableTick} state.
 */
public interface NomadWorkTick extends NomadTableTick {

    /** The work this tick belongs to. */
    String getWorkId();

    /** Space committed to the work. */
    float getSpace();

    /** Staff committed to the work. */
    float getStaff();
}
