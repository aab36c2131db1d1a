package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the Nomad Works table into {@link WorkRow}s.
 */
public final class WorkTableText {

    public static final String PATH = "data/config/nomad/nomad_works.csv";

    private WorkTableText() {}

    /**
     * @return rows that parsed; everything else wrong is in {@code problems}, so one bad
     *         row does not stop the rest of the table from loading.
     */
    public static List<WorkRow> read(String csv, List<String> problems) {
        List<WorkRow> rows = new ArrayList<WorkRow>();
        for (Map<String, String> columns : CsvText.rows(csv, problems)) {
            // Every row gets an empty source name, so messages name only the id, and every row is
            // marked as an own row.
            WorkRow row = WorkRow.fromColumns(columns, "", true, problems);
            if (row != null) rows.add(row);
        }
        return rows;
    }
}
