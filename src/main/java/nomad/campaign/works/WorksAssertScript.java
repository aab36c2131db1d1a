/*
 * Calls WorksEffects.assertYardsMembers on the manager's flagship fleet at intervals of roughly
 * one second, also while the game is paused. isDone never returns true, so the script keeps
 * running. Any Throwable is caught, and only the first one is logged.
 */
package nomad.campaign.works;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import nomad.campaign.NomadManager;

/**
 * Re-asserts the Round-the-Clock Yards members on the flagship fleet about
 * once a second, also while paused. A failure is logged once and otherwise
 * ignored.
 */
public class WorksAssertScript implements EveryFrameScript {

    /**
     * Each interval is drawn between 0.9 and 1.1 of the amount passed to advance.
     */
    private final IntervalUtil interval = new IntervalUtil(0.9f, 1.1f);
    private boolean warnedOnce = false;

    public boolean isDone() { return false; }
    public boolean runWhilePaused() { return true; }

    public void advance(float amount) {
        interval.advance(amount);
        if (!interval.intervalElapsed()) return;

        try {
            NomadManager nm = NomadManager.getInstance();
            // A missing manager or flagship fleet skips that check without raising an error.
            CampaignFleetAPI flag = nm == null ? null : nm.getFlagshipFleet();
            if (flag != null) WorksEffects.assertYardsMembers(flag);
        } catch (Throwable t) {
            // Later failures are dropped silently, so a fault that repeats every second logs only
            // once.
            if (warnedOnce) return;
            warnedOnce = true;
            Global.getLogger(WorksAssertScript.class).warn(
                    "Nomad Flotilla: the Round-the-Clock Yards re-assert failed, so its CR-recovery and repair bonus may not apply until the next game load. The rest of the Flotilla is intact.", t);
        }
    }
}
