/*
 * Turns one header-keyed CSV row of the item table into an immutable value, trimming every cell
 * and parsing efficiency as a float.
 */
package nomad.campaign.econ;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** One data/config/nomad/nomad_items.csv row. */
public final class ItemRow {

    public static final List<String> COLUMNS = Arrays.asList(
            "id", "effect", "efficiency", "plugin");

    public final String id;
    public final String effect;
    public final float efficiency;
    public final String plugin;
    public final String sourceMod;
    public final boolean ownRow;

    private ItemRow(String id, String effect, float efficiency, String plugin, String sourceMod, boolean ownRow) {
        this.id = id;
        this.effect = effect;
        this.efficiency = efficiency;
        this.plugin = plugin;
        this.sourceMod = sourceMod;
        this.ownRow = ownRow;
    }

    /** The row, or null for a blank or commented-out row. */
    public static ItemRow fromColumns(Map<String, String> c, String sourceMod, boolean ownRow,
            List<String> problems) {
        String id = str(c, "id");
        // A blank id, or one starting with #, marks a skipped row and returns null without
        // reporting a problem.
        if (id.isEmpty() || id.startsWith("#")) return null;
        // Labels problem messages with the id, followed by " from " and the source mod when one is
        // given, for example "forge from othermod".
        String where = id + (sourceMod == null || sourceMod.isEmpty() ? "" : " from " + sourceMod);
        // Unlike AllocRow, an empty plugin and any efficiency value, negative included, are
        // accepted here.
        return new ItemRow(id, str(c, "effect"), num(c, "efficiency", where, problems),
                str(c, "plugin"), sourceMod, ownRow);
    }

    private static String str(Map<String, String> c, String k) {
        String v = c.get(k);
        return v == null ? "" : v.trim();
    }
    private static float num(Map<String, String> c, String k, String who, List<String> problems) {
        String v = str(c, k);
        // An empty or unparsable cell gives 0, and only an unparsable one adds a problem, so
        // reading continues past a bad value.
        if (v.isEmpty()) return 0f;
        try { return Float.parseFloat(v); }
        catch (NumberFormatException e) { problems.add(who + ": " + k + " '" + v + "' is not a number"); return 0f; }
    }
}
