package nomad.campaign.econ;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One data/config/nomad/nomad_allocations.csv row: a pseudo-allocation with no item behind it.
 *
 * staffPerSpace is the cost in staff per allocated space.
 *
 * The plugin is the whole implementation. A row with no plugin would take space and staff and do
 * nothing, so it is reported as a problem and skipped.
 */
public final class AllocRow {

    public static final List<String> COLUMNS = Arrays.asList(
            "id", "name", "effect", "staffPerSpace", "icon", "plugin");

    public final String id;
    public final String name;
    public final String effect;
    public final float staffPerSpace;
    public final String icon;
    public final String plugin;
    public final String sourceMod;
    public final boolean ownRow;

    private AllocRow(String id, String name, String effect, float staffPerSpace,
            String icon, String plugin, String sourceMod, boolean ownRow) {
        this.id = id;
        this.name = name;
        this.effect = effect;
        this.staffPerSpace = staffPerSpace;
        this.icon = icon;
        this.plugin = plugin;
        this.sourceMod = sourceMod;
        this.ownRow = ownRow;
    }

    /** The row, or null for a blank or commented-out row or one with a problem. */
    public static AllocRow fromColumns(Map<String, String> c, String sourceMod, boolean ownRow,
            List<String> problems) {
        String id = str(c, "id");
        // A blank id means a blank row. An id starting with # comments the row out.
        if (id.isEmpty() || id.startsWith("#")) return null;
        // Labels problems: for example "x from othermod", or just the id for the mod's own rows.
        String where = id + (sourceMod == null || sourceMod.isEmpty() ? "" : " from " + sourceMod);
        String plugin = str(c, "plugin");
        if (plugin.isEmpty()) {
            problems.add(where + ": no plugin, so the allocation would take space and staff and do"
                    + " nothing; a pseudo-allocation needs a nomad.api.NomadAllocationEffect class");
            return null;
        }
        // A blank staffPerSpace reads as 0. So does a non-numeric one, which is also reported.
        // Either way the row costs no staff.
        float staffPerSpace = num(c, "staffPerSpace", where, problems);
        if (staffPerSpace < 0f) {
            problems.add(where + ": staffPerSpace must be zero or more");
            return null;
        }
        return new AllocRow(id, str(c, "name"), str(c, "effect"), staffPerSpace,
                str(c, "icon"), plugin, sourceMod, ownRow);
    }

    private static String str(Map<String, String> c, String k) {
        String v = c.get(k);
        // A missing column and a blank one both become "". Values are trimmed.
        return v == null ? "" : v.trim();
    }
    private static float num(Map<String, String> c, String k, String who, List<String> problems) {
        String v = str(c, k);
        if (v.isEmpty()) return 0f;
        try { return Float.parseFloat(v); }
        catch (NumberFormatException e) { problems.add(who + ": " + k + " '" + v + "' is not a number"); return 0f; }
    }
}
