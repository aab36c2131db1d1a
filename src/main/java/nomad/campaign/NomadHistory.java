/*
 * Keeps a capped, newest-first log of story lines in a fleet's data and maps economy tick events
 * to localized player lines; the null that describe returns can be passed straight to add, which
 * ignores it.
 */
package nomad.campaign;

import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.econ.TickEvent;
import nomad.data.NomadFleetData;

/** Bounded story history of one Nomad fleet, newest entry first. */
public final class NomadHistory {

    public static final int MAX_ENTRIES = 150;

    private NomadHistory() {}

    /** Prepend; trims to {@link #MAX_ENTRIES}. Null/empty ignored. */
    public static void add(NomadFleetData data, String line) {
        if (line == null || line.isEmpty()) return;
        List<String> h = data.getHistory();
        // Inserting at the head and then trimming from the tail discards the oldest lines; the
        // loop also shrinks a list that was already over the cap.
        h.add(0, line); // newest first
        while (h.size() > MAX_ENTRIES) h.remove(h.size() - 1);
    }

    /** Player-line describing one {@link TickEvent}; null for events without a history line. */
    public static String describe(TickEvent e) {
        if (e == null) return null;
        switch (e.type) {
            case PRODUCTION_HALTED: return NomadStrings.get("nomad_history", "hist_production_halted");
            case STARVATION:        return NomadStrings.get("nomad_history", "hist_starvation", count(e.amount));
            case CAPACITY_DEATHS:   return NomadStrings.get("nomad_history", "hist_capacity_deaths", count(e.amount));
            case CAPACITY_WORK_DESTROYED:
                // For this event the commodity field carries the work id.
                return NomadStrings.get("nomad_history", "hist_work_destroyed", workName(e.commodity));
            case CAPACITY_SPILL:    return NomadStrings.get("nomad_history", "hist_capacity_spill");
            case PAUSED_START:      return NomadStrings.get("nomad_history", "hist_paused");
            case RESUMED:           return NomadStrings.get("nomad_history", "hist_resumed");
            case SHORTAGE_START:    return NomadStrings.get("nomad_history", "hist_shortage_start");
            case SHORTAGE_END:      return NomadStrings.get("nomad_history", "hist_shortage_end");
            default:                return null;
        }
    }

    private static String count(float n) {
        // Rounds to the nearest whole number and never reports fewer than one, so 0.3 becomes 1
        // and 2.6 becomes 3.
        int rounded = Math.max(1, Math.round(n));
        return rounded + (rounded == 1 ? " 居民" : " 居民");
    }

    /** Turns an id like "autoforge_bay" into "Autoforge Bay". */
    private static String workName(String id) {
        if (id == null) return "works";
        StringBuilder sb = new StringBuilder();
        for (String part : id.split("_")) {
            // Empty pieces from leading, trailing or doubled underscores are skipped, so
            // "ore__bay" gives "Ore Bay".
            if (part.isEmpty()) continue;
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        // Trim drops the space appended after the last word.
        return sb.toString().trim();
    }
}
