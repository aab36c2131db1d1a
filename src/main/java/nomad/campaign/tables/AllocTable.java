package nomad.campaign.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nomad.campaign.econ.AllocRow;

/**
 * The merged orbit-allocation table: which pseudo-allocations exist and what they
 * do. Ownership of a row is decided by the mod that shipped it in the merged read.
 */
public final class AllocTable {

    private static volatile boolean readWarned;
    private static volatile boolean columnsWarned;
    private static volatile Map<String, AllocRow> byId;
    private static volatile List<AllocRow> rowsCache;

    private AllocTable() {}

    /**
     * Only the caches are cleared; the warned flags stay set, so each warning is logged at most
     * once for as long as the class is loaded.
     */
    public static void onGameLoad() {
        rowsCache = null;
        byId = null;
    }

    /** The row for an allocation id, or null if no table row names it. */
    public static AllocRow row(String id) {
        if (id == null) return null;
        return rows().get(id);
    }

    /** Every allocation row, in the order the merged file supplies them; empty when
     *  the read fails. */
    public static List<AllocRow> read() {
        // Two threads may both read on a cold cache; each publishes a complete result.
        List<AllocRow> c = rowsCache;
        if (c != null) return c;
        List<AllocRow> fresh = Collections.unmodifiableList(readRows());
        Map<String, AllocRow> m = new LinkedHashMap<String, AllocRow>();
        for (AllocRow r : fresh) m.put(r.id, r);
        // byId must be set before rowsCache. Once rowsCache is set, read() returns early without
        // building byId, and rows() would then get null.
        byId = Collections.unmodifiableMap(m);
        rowsCache = fresh;
        return rowsCache;
    }

    private static Map<String, AllocRow> rows() {
        Map<String, AllocRow> m = byId;
        if (m == null) { read(); m = byId; }
        return m;
    }

    private static List<AllocRow> readRows() {
        List<String> problems = new ArrayList<String>();
        List<MergedTable.Row> rows = MergedTable.read("data/config/nomad/nomad_allocations.csv", "nomadic_fleet", problems);
        // Keyed, so a duplicate id is one entry and the later one wins.
        Map<String, AllocRow> byRowId = new LinkedHashMap<String, AllocRow>();
        for (MergedTable.Row r : rows) {
            AllocRow row = AllocRow.fromColumns(
                    r.cells, r.sourceMod, r.sourceKnown && r.ownSource, problems);
            if (row != null) byRowId.put(row.id, row);
        }
        warnUnreadColumns(rows);
        // The problems include a failed merged read as well as skipped rows.
        if (!problems.isEmpty()) warnOnce(problems.size() + " pseudo-allocation row(s) were skipped", problems);
        return new ArrayList<AllocRow>(byRowId.values());
    }

    /** Once per session: logs the columns this version does not read and that therefore had no effect. */
    private static void warnUnreadColumns(List<MergedTable.Row> rows) {
        if (columnsWarned) return;
        List<String> problems = MergedTable.unreadColumnNotes(rows, AllocRow.COLUMNS, "data/config/nomad/nomad_allocations.csv");
        if (problems.isEmpty()) return;
        // The flag is set only when there were notes, so a table with no unread columns is checked
        // again on every re-read.
        columnsWarned = true;
        MergedTable.warn(AllocTable.class, problems.size() + " pseudo-allocation column(s) had no effect", problems);
    }

    private static void warnOnce(String message, List<String> problems) {
        if (readWarned) return;
        readWarned = true;
        MergedTable.warn(AllocTable.class, message, problems);
    }
}
