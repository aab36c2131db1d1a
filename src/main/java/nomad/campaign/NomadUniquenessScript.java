package nomad.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.util.IntervalUtil;

/**
 * Periodically asks the manager to rescan the player's fleet for the flagship, rather than
 * doing so every frame.
 */
public class NomadUniquenessScript implements EveryFrameScript {

    /**
     * Fires once every 9 to 11 units of advanced time, with the length picked at random each time.
     */
    private final IntervalUtil interval = new IntervalUtil(9.0f, 11.0f);

    @Override
    public boolean isDone() {
        // Never finishes, so the rescan keeps running for as long as the script is attached.
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    @Override
    public void advance(float amount) {
        interval.advance(amount);
        if (!interval.intervalElapsed()) return;

        NomadManager manager = NomadManager.getInstance();
        // With no manager yet, this tick is skipped and the next interval tries again.
        if (manager == null) return;

        manager.rescanForFlagship();
    }
}
