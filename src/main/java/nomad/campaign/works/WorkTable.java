package nomad.campaign.works;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nomad.campaign.econ.Work;
import nomad.campaign.econ.WorkRow;
import nomad.campaign.econ.WorkTableText;
import nomad.campaign.tables.MergedTable;

/**
 * The Works table, parsed into typed {@link WorkRow}s through a merged read
 * via {@link MergedTable}, with a fallback to reading the base table alone.
 * The read is cached, together with an index by Work id, until the next game
 * load.
 */
public final class WorkTable {

    /** True once a Works-table problem round has been logged. */
    private static volatile boolean readWarned = false;
    /** True once the "column had no effect" diagnostic has been logged. */
    private static volatile boolean columnsWarned = false;

    private WorkTable() {}

    /** The most recent read keyed by Work id. */
    private static volatile Map<String, WorkRow> byId = Collections.emptyMap();

    /** The typed Work rows in table order; {@code null} until the next read. */
    private static volatile List<WorkRow> rowsCache;

    /**
     * The last-read typed {@link WorkRow} for one Work id, or {@code null} when
     * that id has no row in the last read.
     */
    public static WorkRow row(String workId) {
        // This never triggers a read. Until read() has run since the last load, every id gives
        // null, and WorkInfo uses its fallbacks.
        return workId == null ? null : byId.get(workId);
    }

    /** Drop the cached read so the next one re-reads the Works table. */
    public static void onGameLoad() {
        // Cleared together so row() gives null and read() re-reads, instead of serving last
        // session's rows.
        rowsCache = null;
        byId = Collections.emptyMap();
        // The warning flags are not reset here.
    }

    /** All typed Work rows, in table order; cached until the next game load. */
    public static List<WorkRow> read() {
        // Copied to a local so the null check and the return see the same list.
        List<WorkRow> cached = rowsCache;
        if (cached != null) return cached;
        List<WorkRow> rows = readRows();
        Map<String, WorkRow> map = new LinkedHashMap<>();
        // If an id repeats, the index keeps the last row while the list keeps all of them.
        for (WorkRow r : rows) map.put(r.id, r);
        // The index is published before rowsCache. A caller that sees the cached list therefore
        // also sees the index built from it.
        byId = Collections.unmodifiableMap(map);
        rowsCache = Collections.unmodifiableList(rows);
        return rowsCache;
    }

    private static List<WorkRow> readRows() {
        List<String> warnings = new ArrayList<>();
        List<WorkRow> rows = readMerged(warnings);

        // When the merged read yields nothing, fall back to reading the base
        // Works table alone.
        if (rows.isEmpty()) {
            // Uses the same warnings list, so the merged read's problems are logged with the
            // fallback's.
            List<WorkRow> base = WorkTableText.read("data/config/nomad/nomad_works.csv", warnings);
            if (!base.isEmpty()) {
                warnOnce("read the Works table off disk after the merged read came back empty; "
                        + "Works from other mods are unavailable this session", warnings);
                return base;
            }
            // Nothing readable at all.
            warnOnce("could not read any Works table; no Work is buildable this session", warnings);
            // Returns the empty list; the session runs with no Work rows and no index entries.
            return base;
        }

        // Ignored when there are no problems. After the first logged round, warnOnce drops any
        // later one.
        if (!warnings.isEmpty()) {
            warnOnce(warnings.size() + " Works row(s) had problems", warnings);
        }
        return rows;
    }

    /** One merged read of the Works table into typed rows, deduped by Work id (a later row replaces an earlier one). */
    private static List<WorkRow> readMerged(List<String> warnings) {
        List<MergedTable.Row> merged = MergedTable.read("data/config/nomad/nomad_works.csv", "nomadic_fleet", warnings);
        Map<String, WorkRow> byId = new LinkedHashMap<>();
        for (MergedTable.Row r : merged) {
            // Provenance comes from the row's declaring mod when known;
            // otherwise a row counts as our own when it carries a built-in
            // Work id.
            boolean ownRow = r.sourceKnown ? r.ownSource : Work.ALL.contains(r.cells.get("id"));
            WorkRow row = WorkRow.fromColumns(r.cells, r.sourceMod, ownRow, warnings);
            // A row fromColumns rejects is skipped; its reasons are already in warnings.
            if (row == null) continue;
            // A replacing row keeps the position where its id first appeared, because
            // LinkedHashMap keeps insertion order.
            byId.put(row.id, row);
        }
        warnUnreadColumns(merged);
        return new ArrayList<>(byId.values());
    }

    /** The columns the merged read carried that {@link WorkRow} never consults — warned about once. */
    private static void warnUnreadColumns(List<MergedTable.Row> merged) {
        if (columnsWarned) return;
        List<String> problems = MergedTable.unreadColumnNotes(merged, WorkRow.COLUMNS, "data/config/nomad/nomad_works.csv");
        if (problems.isEmpty()) return;
        // Set only when something was found, so a clean read still gets checked on later reads.
        columnsWarned = true;
        MergedTable.warn(WorkTable.class, problems.size() + " Works column(s) had no effect", problems);
    }

    /** Logs the accumulated problems; only the first round is emitted, later ones are dropped. */
    private static void warnOnce(String what, List<String> problems) {
        if (readWarned) return;
        // Shared by the fallback, no-table and row-problem messages, so only the first of these is
        // ever logged.
        readWarned = true;
        MergedTable.warn(WorkTable.class, what, problems);
    }

    /** The ids of the given rows, in order. */
    public static List<String> ids(List<WorkRow> rows) {
        List<String> out = new ArrayList<>(rows.size());
        for (WorkRow r : rows) out.add(r.id);
        return Collections.unmodifiableList(out);
    }
}
