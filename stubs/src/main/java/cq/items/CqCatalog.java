// Stand-in for Captain's Quarters's cq.items.CqCatalog: the furnishings Captain's Quarters knows, from every enabled mod's table.
package cq.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The known furnishings: the rows of {@code data/config/cq_furnishings.csv} (columns id and
 * name are read) merged over every enabled mod. Read on first use.
 */
public final class CqCatalog {

    /** Path of the furnishing table in a mod's folder. */
    public static final String CSV_PATH = "data/config/cq_furnishings.csv";

    private static Map<String, Furnishing> loaded;

    private CqCatalog() {
    }

    /** One furnishing: its name (its effect is not run here). */
    public static final class Furnishing {
        private final String name;

        /** A furnishing with this display name. */
        public Furnishing(String name) {
            this.name = name;
        }

        /** The display name. */
        public String getName() {
            return name;
        }
    }

    /** The furnishing with this id, or null. */
    public static Furnishing get(String id) {
        return all().get(id);
    }

    /** Every known furnishing, by id. */
    public static Map<String, Furnishing> all() {
        if (loaded == null) loaded = load();
        return new LinkedHashMap<>(loaded);
    }

    private static Map<String, Furnishing> load() {
        Map<String, Furnishing> m = new LinkedHashMap<>();
        SettingsAPI s = Global.getSettings();
        if (s == null) return m;
        try {
            JSONArray rows = s.getMergedSpreadsheetDataForMod("id", CSV_PATH, "captains_quarters");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                String id = r.optString("id", "");
                if (id.isEmpty()) continue;
                m.put(id, new Furnishing(r.optString("name", id)));
            }
        } catch (Exception e) {
            // No enabled mod ships a furnishing table.
        }
        return m;
    }
}
