package nomad.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.NomadHistory;
import nomad.campaign.NomadSettings;
import nomad.data.NomadFleetData;

/**
 * The per-day progression pass: queued works tick toward completion, and the
 * autoforge advances.
 */
public final class NomadProgress {

    private NomadProgress() {}

    /** Advance works and the autoforge. {@code paused} parks both. */
    public static void advance(NomadFleetData d, float days, boolean paused) {
        // Paused or zero days stops both the works and the autoforge.
        if (d == null || paused || days <= 0) return;
        advanceWorks(d, days);
        NomadAutoforge.advance(d, days);
    }

    /** Tick every queued work toward its build span; finish on reaching it. */
    public static void advanceWorks(NomadFleetData d, float days) {
        if (d == null || days <= 0) return;
        float span = NomadSettings.getFloat("nomad_work_build_days", 30f);
        Map<String, Float> prog = d.getWorksBuildProgress();
        if (prog.isEmpty()) return;
        // Advance every queued work by the same days; collect the ones that
        // finish, then move them from the queue into the works list.
        List<String> done = new ArrayList<>();
        // Finished ids are collected first and removed in the second loop. Removing entries while
        // iterating the entry set would break the iteration.
        for (Map.Entry<String, Float> e : prog.entrySet()) {
            // Missing progress counts as 0. With a span of 30, a work at 28 plus 3 days reaches 31
            // and finishes.
            float v = (e.getValue() == null ? 0f : e.getValue()) + days;
            if (v >= span) { done.add(e.getKey()); }
            else { e.setValue(v); }
        }
        for (String workId : done) {
            prog.remove(workId);
            // The guard keeps a work already in the list from being added twice. The history entry
            // is still written.
            if (!d.getWorks().contains(workId)) d.getWorks().add(workId);
            NomadHistory.add(d, NomadStrings.get("nomad_history", "hist_work_online", NomadWorks.displayName(workId)));
        }
    }

    /** Days left on a queued work, or -1 if it is not queued. */
    public static float buildDaysLeft(NomadFleetData d, String workId) {
        Float v = d.getWorksBuildProgress().get(workId);
        if (v == null) return -1f;
        float span = NomadSettings.getFloat("nomad_work_build_days", 30f);
        // Clamped so overshoot never shows negative days.
        return Math.max(0f, span - v);
    }
}
