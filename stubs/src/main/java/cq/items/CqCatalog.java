// Stand-in for Captain's Quarters's cq.items.CqCatalog: the furnishings Captain's Quarters knows, from every enabled mod's table.
package cq.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;

import cq.api.BaseCqFurnishingEffect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The known furnishings: the rows of {@code data/config/cq_furnishings.csv} (columns id, name,
 * effect, description) merged over every enabled mod, plus any the host registers. Read on
 * first use; {@link #reset()} forgets them.
 */
public final class CqCatalog {

    /** Path of the furnishing table in a mod's folder. */
    public static final String CSV_PATH = "data/config/cq_furnishings.csv";

    private static final Map<String, Furnishing> REGISTERED = new LinkedHashMap<>();
    private static Map<String, Furnishing> loaded;

    private CqCatalog() {
    }

    /** One furnishing: its id, name, description and effect. */
    public static final class Furnishing {
        private final String id;
        private final String name;
        private final String description;
        private final String effectClass;
        private BaseCqFurnishingEffect effect;

        /** A furnishing whose effect is an instance of {@code effectClass} (may be empty for none). */
        public Furnishing(String id, String name, String description, String effectClass) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.effectClass = effectClass == null ? "" : effectClass;
        }

        /** The furnishing id. */
        public String getId() {
            return id;
        }

        /** The display name. */
        public String getName() {
            return name;
        }

        /** The description. */
        public String getDescription() {
            return description;
        }

        /** The effect's class name, or empty. */
        public String getEffectClass() {
            return effectClass;
        }

        /** The effect, created on first use; the base effect when the row names none. */
        public BaseCqFurnishingEffect getEffect() {
            if (effect == null) {
                effect = effectClass.isEmpty() ? new BaseCqFurnishingEffect()
                        : (BaseCqFurnishingEffect) Global.getSettings().getInstanceOfScript(effectClass);
            }
            return effect;
        }

        /** The effect's tooltip lines for this furnishing. */
        public List<String> getEffectLines() {
            return getEffect().effectLines(this);
        }
    }

    /** The furnishing with this id, or null. */
    public static Furnishing get(String id) {
        return all().get(id);
    }

    /** Every known furnishing, by id. */
    public static Map<String, Furnishing> all() {
        if (loaded == null) loaded = load();
        Map<String, Furnishing> out = new LinkedHashMap<>(loaded);
        out.putAll(REGISTERED);
        return out;
    }

    /** Every known furnishing id. */
    public static List<String> ids() {
        return new ArrayList<>(all().keySet());
    }

    /** Host hook: adds a furnishing that no table declares. */
    public static void register(Furnishing furnishing) {
        REGISTERED.put(furnishing.getId(), furnishing);
    }

    /** Host hook: forgets the loaded table (read again on next use) and the registered furnishings. */
    public static void reset() {
        loaded = null;
        REGISTERED.clear();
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
                m.put(id, new Furnishing(id, r.optString("name", id), r.optString("description", ""),
                        r.optString("effect", "")));
            }
        } catch (Exception e) {
            // No enabled mod ships a furnishing table.
        }
        return m;
    }
}
