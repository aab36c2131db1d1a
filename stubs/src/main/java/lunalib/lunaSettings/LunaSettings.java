// Stand-in for LunaLib's lunalib.lunaSettings.LunaSettings: per-mod player settings declared in data/config/LunaSettings.csv.
package lunalib.lunaSettings;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each mod declares its fields in {@code data/config/LunaSettings.csv} (columns fieldID,
 * fieldName, fieldType, defaultValue, secondaryValue, fieldDescription, minValue, maxValue,
 * tab). A field's value is its default until the player changes it
 * ({@link #setValue(String, String, Object)}); saving fires the listeners
 * ({@link #fireSettingsChanged(String)}). Getters answer null for an unknown field or a value
 * of another type.
 */
public final class LunaSettings {

    /** Path of a mod's field declarations. */
    public static final String CSV_PATH = "data/config/LunaSettings.csv";

    private static final Map<String, Map<String, Field>> FIELDS = new HashMap<>();
    private static final Map<String, Map<String, Object>> CHANGED = new HashMap<>();
    private static final List<LunaSettingsListener> LISTENERS = new ArrayList<>();

    private LunaSettings() {
    }

    /** One declared field. */
    public static final class Field {
        /** Field id. */
        public final String id;
        /** The declared default, as text. */
        public final String defaultValue;

        Field(JSONObject row) {
            id = row.optString("fieldID", "");
            defaultValue = row.optString("defaultValue", "");
        }
    }

    // ---- the mod's calls ----------------------------------------------------------------------

    /** A String, Text or Radio field's value, or null. */
    public static String getString(String modId, String fieldId) {
        Object v = value(modId, fieldId);
        return v == null ? null : String.valueOf(v);
    }

    /** A Double field's value, or null. */
    public static Double getDouble(String modId, String fieldId) {
        Object v = value(modId, fieldId);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? null : Double.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An Int field's value, or null. */
    public static Integer getInt(String modId, String fieldId) {
        Object v = value(modId, fieldId);
        if (v instanceof Number) return (int) Math.round(((Number) v).doubleValue());
        try {
            return v == null ? null : (int) Math.round(Double.parseDouble(String.valueOf(v).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A Boolean field's value, or null. */
    public static Boolean getBoolean(String modId, String fieldId) {
        Object v = value(modId, fieldId);
        if (v instanceof Boolean) return (Boolean) v;
        if (v == null) return null;
        String s = String.valueOf(v).trim();
        if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
        if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
        return null;
    }

    /** Registers a listener, told of every mod's settings changes. */
    public static void addSettingsListener(LunaSettingsListener listener) {
        LISTENERS.add(listener);
    }

    /** True if a listener of exactly this class is registered. */
    public static boolean hasSettingsListenerOfClass(Class<?> clazz) {
        for (LunaSettingsListener l : LISTENERS) {
            if (l.getClass() == clazz) return true;
        }
        return false;
    }

    // ---- host hooks ---------------------------------------------------------------------------

    /** Host hook: the registered listeners, in order. */
    public static List<LunaSettingsListener> getSettingsListeners() {
        return new ArrayList<>(LISTENERS);
    }

    /** Host hook: the player sets a field (the value is stored as given, e.g. a Double or Boolean). */
    public static void setValue(String modId, String fieldId, Object value) {
        CHANGED.computeIfAbsent(modId, k -> new HashMap<>()).put(fieldId, value);
    }

    /** Host hook: the player saves: every listener's {@code settingsChanged(modId)} is called. */
    public static void fireSettingsChanged(String modId) {
        for (LunaSettingsListener l : new ArrayList<>(LISTENERS)) {
            l.settingsChanged(modId);
        }
    }

    /** Host hook: sets a field and fires the listeners, as saving one change in LunaLib's menu does. */
    public static void changeSetting(String modId, String fieldId, Object value) {
        setValue(modId, fieldId, value);
        fireSettingsChanged(modId);
    }

    /** Host hook: forgets the player's values and the loaded declarations (listeners stay). */
    public static void resetValues() {
        CHANGED.clear();
        FIELDS.clear();
    }

    /** Host hook: drops every listener. */
    public static void clearListeners() {
        LISTENERS.clear();
    }

    // ---- internals ----------------------------------------------------------------------------

    private static Object value(String modId, String fieldId) {
        Map<String, Object> changed = CHANGED.get(modId);
        if (changed != null && changed.containsKey(fieldId)) return changed.get(fieldId);
        Field f = fields(modId).get(fieldId);
        if (f == null || f.defaultValue.isEmpty()) return null;
        return f.defaultValue;
    }

    private static Map<String, Field> fields(String modId) {
        Map<String, Field> m = FIELDS.get(modId);
        if (m != null) return m;
        m = new LinkedHashMap<>();
        SettingsAPI s = Global.getSettings();
        if (s != null && s.getModManager().isModEnabled(modId)) {
            try {
                JSONArray rows = s.loadCSV(CSV_PATH, modId);
                for (int i = 0; i < rows.length(); i++) {
                    Field f = new Field(rows.getJSONObject(i));
                    if (!f.id.isEmpty()) m.put(f.id, f);
                }
            } catch (Exception e) {
                Global.getLogger(LunaSettings.class).warn("LunaLib: could not read " + CSV_PATH + " of " + modId, e);
            }
            FIELDS.put(modId, m);
        }
        return m;
    }
}
