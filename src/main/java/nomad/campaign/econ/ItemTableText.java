package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads nomad_items.csv. See ItemRow for the columns.
 */
public final class ItemTableText {

    /** Where the mod's own table lives. */
    public static final String PATH = "data/config/nomad/nomad_items.csv";

    private ItemTableText() {}

    /** The rows of the table at this path; rows that parse to nothing are left out. */
    public static List<ItemRow> read(String table, List<String> problems) {
        List<ItemRow> rows = new ArrayList<ItemRow>();
        for (Map<String, String> cols : CsvText.rows(table, problems)) {
            // Every row read here is marked as the mod's own with an empty source, so its problem
            // messages name only the id.
            ItemRow row = ItemRow.fromColumns(cols, "", true, problems);
            if (row != null) rows.add(row);
        }
        return rows;
    }
}
