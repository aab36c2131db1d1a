package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads nomad_allocations.csv. See AllocRow for what a row is.
 */
public final class AllocTableText {

    /** Where the mod's own table lives. */
    public static final String PATH = "data/config/nomad/nomad_allocations.csv";

    private AllocTableText() {}

    /** The rows of the table at this path; rows that parse to nothing are left out. */
    public static List<AllocRow> read(String table, List<String> problems) {
        List<AllocRow> rows = new ArrayList<AllocRow>();
        for (Map<String, String> cols : CsvText.rows(table, problems)) {
            // Every row read here is marked as the mod's own with an empty source, so its problem
            // messages name only the id.
            AllocRow row = AllocRow.fromColumns(cols, "", true, problems);
            if (row != null) rows.add(row);
        }
        return rows;
    }
}
