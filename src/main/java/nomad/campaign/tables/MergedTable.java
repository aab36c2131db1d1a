package nomad.campaign.tables;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ModSpecAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The part shared by every merged-table read: the read itself, the notes on
 * unread columns, and the warning line. Each table supplies its path, the mod
 * that owns its rows, and its own problems list.
 */
public final class MergedTable {

    private MergedTable() {}

    /**
     * All rows in a merged table, each carrying the mod directory its row came
     * from, taken from the {@code fs_rowSource} column.
     *
     * <p>A row's source is known only when both this mod's directory and the
     * row's directory could be read; it is this mod's own when the two match.
     * A failed read is added to {@code problems} and yields the rows read so far.
     */
    public static List<Row> read(String path, String ownMod, List<String> problems) {
        List<Row> rows = new ArrayList<Row>();
        try {
            String own = ownModDirName(ownMod);
            // Rows are keyed by the "id" column and gathered from every enabled mod that ships
            // this path.
            JSONArray arr = Global.getSettings().getMergedSpreadsheetDataForMod("id", path, ownMod);
            for (int i = 0; i < arr.length(); i++) {
                Map<String, String> cells = cells(arr.getJSONObject(i));
                String source = modDirOf(cells.get("fs_rowSource"));
                // ownSource is only meaningful when both halves are known.
                boolean knownSource = !own.isEmpty() && !source.isEmpty();
                rows.add(new Row(cells, source, knownSource && own.equals(source), knownSource));
            }
        } catch (Throwable t) {
            problems.add("the merged read of " + path + " failed (" + t + ")");
        }
        return rows;
    }

    /**
     * Columns a merged table ships that {@code known} does not name, one note per
     * shipping mod and column.
     *
     * <p>Empty cells and {@code fs_} system columns are not reported.
     */
    public static List<String> unreadColumnNotes(List<Row> rows, List<String> known, String path) {
        Set<String> seen = new LinkedHashSet<String>();
        List<String> notes = new ArrayList<String>();
        for (Row row : rows) {
            for (Map.Entry<String, String> e : row.cells.entrySet()) {
                String column = e.getKey();
                // fs_ columns are added by the merged read itself, so they are never reported.
                if (column == null || column.isEmpty() || column.startsWith("fs_")) continue;
                if (known.contains(column)) continue;
                // A column that is present but blank in every row changed nothing, so it is not
                // reported.
                if (e.getValue() == null || e.getValue().trim().isEmpty()) continue;
                String who = row.sourceMod.isEmpty() ? "an unnamed mod" : row.sourceMod;
                // One note per mod and column: ten rows from one mod with the same extra column
                // give a single note. The newline keeps the mod and column parts of the key apart.
                if (!seen.add(who + "\n" + column)) continue;
                notes.add(who + " ships column '" + column + "' in " + path
                        + ", which this version does not read, so it had no effect");
            }
        }
        return notes;
    }

    /**
     * Logs one warning line with the message and up to five of the problems.
     */
    public static void warn(Class<?> origin, String message, List<String> problems) {
        StringBuilder sb = new StringBuilder("Nomad Flotilla: ").append(message).append(".");
        // With 8 problems, five are listed, followed by "; and 3 more".
        int shown = Math.min(problems.size(), 5);
        for (int i = 0; i < shown; i++) {
            sb.append(i == 0 ? " " : "; ").append(problems.get(i));
        }
        if (problems.size() > shown) sb.append("; and ").append(problems.size() - shown).append(" more");
        Global.getLogger(origin).warn(sb.toString());
    }

    /** One row's cells, read generically so every column reaches the reader. */
    private static Map<String, String> cells(JSONObject o) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        Iterator<?> it = o.keys();
        while (it.hasNext()) {
            String name = String.valueOf(it.next());
            // Every value is read as a string, and a missing value becomes "".
            m.put(name, o.optString(name, ""));
        }
        return m;
    }

    private static String ownModDirName(String ownMod) {
        try {
            ModSpecAPI spec = Global.getSettings().getModManager().getModSpec(ownMod);
            return spec == null || spec.getDirName() == null ? "" : spec.getDirName();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The mod folder a {@code fs_rowSource} path points into, or empty when the
     * path carries no mod folder.
     */
    public static String modDirOf(String rowSource) {
        if (rowSource == null || rowSource.isEmpty()) return "";
        // Backslashes are normalised first. With the last "/mods/" taken,
        // "C:\game\mods\foo\data\a.csv" yields "foo".
        String p = rowSource.replace('\\', '/');
        String marker = "/mods/";
        int at = p.lastIndexOf(marker);
        if (at < 0) return "";
        String rest = p.substring(at + marker.length());
        int slash = rest.indexOf('/');
        // A path ending right after the folder name, such as ".../mods/foo", yields "foo"; a path
        // ending in "/mods/" yields "".
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /**
     * One row of any merged table, with what was read, where it came from, and
     * whether this mod's folder contributed it.
     */
    public static final class Row {
        public final Map<String, String> cells;
        public final String sourceMod;
        public final boolean ownSource;
        /** False when the shipping source could not be read and
         *  {@code ownSource} therefore carries no answer. */
        public final boolean sourceKnown;

        Row(Map<String, String> cells, String sourceMod, boolean ownSource, boolean sourceKnown) {
            this.cells = cells;
            this.sourceMod = sourceMod;
            this.ownSource = ownSource;
            this.sourceKnown = sourceKnown;
        }
    }
}
