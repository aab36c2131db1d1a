package nomad.campaign.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nomad.campaign.econ.ItemRow;
import nomad.campaign.econ.ItemTableText;
import nomad.campaign.econ.Work;

/**
 * The merged colony-item table: the set of colony items, and what each contributes
 * and needs.
 *
 * <p>A row is this mod's own when this mod's folder contributed it to the merged
 * read; when the shipping source is unknown, it is ours if {@link Work#ITEMS}
 * names it. If the merged read yields nothing, the table is read from disk instead.
 */
public final class ItemTable {

    private static volatile boolean readWarned;
    private static volatile boolean columnsWarned;
    private static volatile Map<String, ItemRow> byId;
    private static volatile List<ItemRow> rowsCache;

    private ItemTable() {}

    /**
     * The warned flags are not reset here, so read warnings appear once per session.
     */
    public static void onGameLoad() {
        rowsCache = null;
        byId = null;
    }

    /** The row for an item id, or null if no table row names it. */
    public static ItemRow row(String id) {
        if (id == null) return null;
        return rows().get(id);
    }

    /** Every item id in the merged table, in file order; may be empty. */
    public static List<String> ids() {
        // A new copy on every call; callers can keep it across a reload.
        return Collections.unmodifiableList(new ArrayList<String>(rows().keySet()));
    }

    /** True when no item rows resolved. */
    public static boolean isEmpty() {
        return rows().isEmpty();
    }

    /** Every item row, in the order the merged file supplies them; empty when
     *  neither the merged read nor the disk read produced any. */
    public static List<ItemRow> read() {
        List<ItemRow> c = rowsCache;
        if (c != null) return c;
        List<ItemRow> fresh = Collections.unmodifiableList(readRows());
        Map<String, ItemRow> m = new LinkedHashMap<String, ItemRow>();
        for (ItemRow r : fresh) m.put(r.id, r);
        // As in AllocTable, byId is published before rowsCache so rows() never sees a null map
        // after read().
        byId = Collections.unmodifiableMap(m);
        rowsCache = fresh;
        return rowsCache;
    }

    private static Map<String, ItemRow> rows() {
        Map<String, ItemRow> m = byId;
        if (m == null) { read(); m = byId; }
        return m;
    }

    private static List<ItemRow> readRows() {
        List<String> problems = new ArrayList<String>();
        List<MergedTable.Row> merged = MergedTable.read("data/config/nomad/nomad_items.csv", "nomadic_fleet", problems);
        // Keyed, so a duplicate id is one entry and the later one wins.
        Map<String, ItemRow> byRowId = new LinkedHashMap<String, ItemRow>();
        for (MergedTable.Row r : merged) {
            // Without a known shipping source, fall back to this mod's own item list.
            boolean ours = r.sourceKnown ? r.ownSource : Work.ITEMS.contains(r.cells.get("id"));
            ItemRow row = ItemRow.fromColumns(r.cells, r.sourceMod, ours, problems);
            if (row != null) byRowId.put(row.id, row);
        }
        List<ItemRow> parsed = new ArrayList<ItemRow>(byRowId.values());
        // Unread columns are reported from the merged rows even when the table ends up coming from
        // disk.
        warnUnreadColumns(merged);
        // This fallback runs whether the merged read failed, returned no rows, or every row was
        // rejected.
        if (parsed.isEmpty()) {
            // The merged read came back empty; read the table straight off disk instead.
            List<ItemRow> onDisk = ItemTableText.read("data/config/nomad/nomad_items.csv", problems);
            if (!onDisk.isEmpty()) {
                warnOnce("read the colony-items table off disk after the merged read came back empty; "
                        + "items from other mods are unavailable this session", problems);
                return onDisk;
            }
            warnOnce("could not read any colony-items table; this mod's own item roster is in use "
                    + "and no item from another mod is available this session", problems);
            // onDisk is empty here, so the table stays empty until the next onGameLoad.
            return onDisk;
        }
        // Row problems are logged here only when merged rows parsed; otherwise they go out with
        // the fallback warning.
        if (!problems.isEmpty()) warnOnce(problems.size() + " colony-item row(s) had problems", problems);
        return parsed;
    }

    /** Once per session: logs the columns this version does not read and that therefore had no effect. */
    private static void warnUnreadColumns(List<MergedTable.Row> rows) {
        if (columnsWarned) return;
        List<String> problems = MergedTable.unreadColumnNotes(rows, ItemRow.COLUMNS, "data/config/nomad/nomad_items.csv");
        if (problems.isEmpty()) return;
        columnsWarned = true;
        MergedTable.warn(ItemTable.class, problems.size() + " colony-item column(s) had no effect", problems);
    }

    // One read warning per session.
    private static void warnOnce(String message, List<String> problems) {
        // Only the first warning of the session is logged; later messages are dropped.
        if (readWarned) return;
        readWarned = true;
        MergedTable.warn(ItemTable.class, message, problems);
    }
}
