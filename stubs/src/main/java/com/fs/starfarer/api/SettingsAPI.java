// Stand-in for Starsector's com.fs.starfarer.api.SettingsAPI: the game's settings and data files, merged over the enabled mods.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's settings and data, loaded like the game does: the core folder first, then every
 * enabled mod in load order. {@code data/config/settings.json} and {@code data/strings/strings.json}
 * are merged (a mod's values override the core's), spreadsheets are merged by row id, and other
 * files come from the last folder that has them.
 *
 * <p>The host installs mods with {@link #addMod(String, File, boolean)} (or
 * {@link #addModFolder(File, boolean)}) and may change the screen size and the mouse position. Every change of mods drops the cached merges.
 */
public class SettingsAPI {

    /** The id the core folder answers to in {@link #loadCSV(String, String)} and the merged reads. */
    public static final String CORE_ID = "starsector-core";

    /** Path of the game's settings file inside the core and each mod folder. */
    public static final String SETTINGS_PATH = "data/config/settings.json";
    /** Path of the strings file inside the core and each mod folder. */
    public static final String STRINGS_PATH = "data/strings/strings.json";
    /** Path of the commodity table. */
    public static final String COMMODITIES_PATH = "data/campaign/commodities.csv";
    /** Path of the special item table. */
    public static final String SPECIAL_ITEMS_PATH = "data/campaign/special_items.csv";

    /** Root the {@code fs_rowSource} paths are given under, as in a game install. */
    private static final String GAME_ROOT = "starsector";

    private final ModManagerAPI modManager = new ModManagerAPI();
    private final File coreFolder;
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private int mouseX;
    private int mouseY;

    private JSONObject mergedSettings;
    private JSONObject mergedStrings;
    private Map<String, CommoditySpecAPI> commodities;
    private Map<String, JSONObject> specialItems;
    private final Map<String, SpriteAPI> sprites = new HashMap<>();

    /** Settings over the given core folder (the folder that holds {@code data/...}). */
    public SettingsAPI(File coreFolder) {
        this.coreFolder = coreFolder;
    }

    // ---- host hooks ---------------------------------------------------------------------------

    /**
     * Host hook: installs a mod (after those already installed) and enables or disables it.
     * The name comes from the folder's mod_info.json when there is one; {@code folder}
     * may be null for a mod that brings no data (LunaLib, Captain's Quarters).
     */
    public ModSpecAPI addMod(String modId, File folder, boolean enabled) {
        String name = modId;
        if (folder != null) {
            File info = new File(folder, "mod_info.json");
            if (info.isFile()) {
                JSONObject o = parseJSON(readText(info), info.getPath());
                name = o.optString("name", modId);
            }
        }
        ModSpecAPI spec = new ModSpecAPI(modId, name, folder);
        modManager.addMod(spec, enabled);
        reload();
        return spec;
    }

    /** Host hook: installs the mod in {@code folder}, taking its id from mod_info.json. */
    public ModSpecAPI addModFolder(File folder, boolean enabled) {
        File info = new File(folder, "mod_info.json");
        JSONObject o = parseJSON(readText(info), info.getPath());
        return addMod(o.getString("id"), folder, enabled);
    }

    /** Host hook: drops every cached merge, so files are read again on next use. */
    public void reload() {
        mergedSettings = null;
        mergedStrings = null;
        commodities = null;
        specialItems = null;
        sprites.clear();
    }

    /** Host hook: the screen size in pixels (1920x1080 unless set). */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** Host hook: where the mouse is, in screen pixels from the bottom left. */
    public void setMousePosition(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    // ---- mods ---------------------------------------------------------------------------------

    /** The installed mods and which are enabled. */
    public ModManagerAPI getModManager() {
        return modManager;
    }

    // ---- settings.json ------------------------------------------------------------------------

    /** The merged settings.json of the core and every enabled mod. */
    public JSONObject getSettingsJSON() {
        if (mergedSettings == null) mergedSettings = getMergedJSON(SETTINGS_PATH);
        return mergedSettings;
    }

    /** A number from the merged settings; throws if the key is missing or not a number. */
    public float getFloat(String key) {
        return (float) getSettingsJSON().getDouble(key);
    }

    /** An integer from the merged settings; throws if the key is missing or not a number. */
    public int getInt(String key) {
        return getSettingsJSON().getInt(key);
    }

    /** A string from the merged settings; throws if the key is missing. */
    public String getString(String key) {
        return getSettingsJSON().getString(key);
    }

    /** True if the settings' {@code designTypeColors} name a colour for this design type. */
    public boolean hasDesignTypeColor(String designType) {
        JSONObject colors = getSettingsJSON().optJSONObject("designTypeColors");
        return designType != null && colors != null && colors.optJSONArray(designType) != null;
    }

    /** The colour the settings' {@code designTypeColors} give a design type, or null. */
    public Color getDesignTypeColor(String designType) {
        if (!hasDesignTypeColor(designType)) return null;
        return toColor(getSettingsJSON().getJSONObject("designTypeColors").getJSONArray(designType));
    }

    private static Color toColor(JSONArray a) {
        return new Color(a.getInt(0), a.getInt(1), a.getInt(2), a.length() > 3 ? a.getInt(3) : 255);
    }

    // ---- strings.json -------------------------------------------------------------------------

    /** A string from the merged strings.json by namespace and key; throws if either is missing. */
    public String getString(String namespace, String key) {
        if (mergedStrings == null) mergedStrings = getMergedJSON(STRINGS_PATH);
        JSONObject ns = mergedStrings.optJSONObject(namespace);
        if (ns == null) throw new RuntimeException("String category [" + namespace + "] not found");
        if (!ns.has(key)) throw new RuntimeException("String [" + key + "] not found in category [" + namespace + "]");
        return ns.getString(key);
    }

    // ---- files --------------------------------------------------------------------------------

    /** The CSV file at {@code path} in one mod's folder (or the core for {@link #CORE_ID}). */
    public JSONArray loadCSV(String path, String modId) throws IOException, JSONException {
        File f = fileIn(modId, path);
        if (f == null || !f.isFile()) throw new IOException("File not found: " + path + " in " + modId);
        return csvRows(f, null);
    }

    /**
     * The JSON file at {@code path} merged over the core and every enabled mod: objects merge
     * key by key (deeply), any other value of a later folder replaces the earlier one.
     */
    public JSONObject getMergedJSON(String path) {
        JSONObject out = new JSONObject();
        for (Source s : sources()) {
            File f = new File(s.root, path);
            if (!f.isFile()) continue;
            mergeInto(out, parseJSON(readText(f), f.getPath()));
        }
        return out;
    }

    /**
     * The spreadsheet at {@code path} merged over the core and every enabled mod, the master
     * mod's rows first: a later row with the same {@code idColumn} value replaces the earlier one
     * in its place, new ids are appended. Each row carries {@code fs_rowSource}, the file it came
     * from as a game path ({@code starsector/mods/<folder>/<path>} for a mod). Throws if no
     * folder has the file.
     */
    public JSONArray getMergedSpreadsheetDataForMod(String idColumn, String path, String masterMod)
            throws IOException, JSONException {
        List<Source> order = new ArrayList<>();
        for (Source s : sources()) if (s.modId == null) order.add(s);
        for (Source s : sources()) if (masterMod != null && masterMod.equals(s.modId)) order.add(s);
        for (Source s : sources()) if (!order.contains(s)) order.add(s);

        LinkedHashMap<String, JSONObject> byId = new LinkedHashMap<>();
        List<JSONObject> noId = new ArrayList<>();
        boolean found = false;
        for (Source s : order) {
            File f = new File(s.root, path);
            if (!f.isFile()) continue;
            found = true;
            JSONArray rows = csvRows(f, s.rowSource(path));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String id = row.optString(idColumn, "");
                if (id.isEmpty()) noId.add(row);
                else byId.put(id, row);
            }
        }
        if (!found) throw new IOException("Spreadsheet not found in any enabled mod: " + path);
        JSONArray out = new JSONArray();
        for (JSONObject row : byId.values()) out.put(row);
        for (JSONObject row : noId) out.put(row);
        return out;
    }

    // ---- sprites ------------------------------------------------------------------------------

    /** The image path the merged settings' {@code graphics} give a category and key; throws if missing. */
    public String getSpriteName(String category, String key) {
        JSONObject graphics = getSettingsJSON().optJSONObject("graphics");
        JSONObject cat = graphics == null ? null : graphics.optJSONObject(category);
        if (cat == null || !cat.has(key)) {
            throw new RuntimeException("Sprite with category [" + category + "] and key [" + key + "] not found");
        }
        return cat.getString(key);
    }

    /** The sprite a category and key name in the settings' {@code graphics}; throws if missing. */
    public SpriteAPI getSprite(String category, String key) {
        return getSprite(getSpriteName(category, key));
    }

    /** The sprite for an image path, sized from the image file (0 x 0 when no folder has it). */
    public SpriteAPI getSprite(String path) {
        if (path == null) return null;
        SpriteAPI s = sprites.get(path);
        if (s == null) {
            int[] size = imageSize(lastFileFor(path));
            s = new SpriteAPI(size[0], size[1]);
            sprites.put(path, s);
        }
        return s;
    }

    /** Width and height of a PNG from its header, or 0 x 0. */
    private static int[] imageSize(File f) {
        if (f == null) return new int[]{0, 0};
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] h = in.readNBytes(24);
            if (h.length == 24 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
                return new int[]{readInt(h, 16), readInt(h, 20)};
            }
        } catch (IOException ignored) {
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    // ---- screen and input ---------------------------------------------------------------------

    /** Screen width in pixels. */
    public float getScreenWidth() {
        return screenWidth;
    }

    /** Screen height in pixels. */
    public float getScreenHeight() {
        return screenHeight;
    }

    /** Mouse x in screen pixels. */
    public int getMouseX() {
        return mouseX;
    }

    /** Mouse y in screen pixels, from the bottom. */
    public int getMouseY() {
        return mouseY;
    }

    /** A new custom panel of the given size driven by {@code plugin}. */
    public CustomPanelAPI createCustom(float width, float height, CustomUIPanelPlugin plugin) {
        return new CustomPanelAPI(width, height, plugin);
    }

    // ---- commodities and special items --------------------------------------------------------

    /** The commodity with this id from the merged commodities.csv, or null if there is none. */
    public CommoditySpecAPI getCommoditySpec(String id) {
        if (commodities == null) {
            Map<String, CommoditySpecAPI> m = new LinkedHashMap<>();
            for (JSONObject row : rowsOf(COMMODITIES_PATH)) {
                String cid = row.optString("id", "");
                if (cid.isEmpty()) continue;
                m.put(cid, new CommoditySpecAPI(cid, row.optString("name", cid),
                        (float) row.optDouble("base_price", 0d), row.optString("icon", "")));
            }
            commodities = m;
        }
        return commodities.get(id);
    }

    /**
     * The spec made from the row of the merged special_items.csv with this id, or null.
     */
    public com.fs.starfarer.api.campaign.SpecialItemSpecAPI getSpecialItemSpec(String id) {
        if (specialItems == null) {
            Map<String, JSONObject> m = new LinkedHashMap<>();
            for (JSONObject row : rowsOf(SPECIAL_ITEMS_PATH)) {
                String sid = row.optString("id", "");
                if (!sid.isEmpty()) m.put(sid, row);
            }
            specialItems = m;
        }
        JSONObject row = specialItems.get(id);
        return row == null ? null : com.fs.starfarer.api.campaign.SpecialItemSpecAPI.fromRow(row);
    }

    private List<JSONObject> rowsOf(String path) {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray a = getMergedSpreadsheetDataForMod("id", path, CORE_ID);
            for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        } catch (IOException e) {
            // No folder has the table: nothing of that kind exists.
        }
        return out;
    }

    // ---- ship specs (hulls, weapons, fighter wings, hull mods) --------------------------------

    private com.fs.starfarer.api.loading.SpecRegistry specRegistry;
    private String specRegistryKey;

    /**
     * The ship specs of the core folder and every enabled mod (hulls, weapons, fighter wings, hull
     * mods with their scripts), read on first use and again only when the enabled mods change.
     */
    public com.fs.starfarer.api.loading.SpecRegistry getSpecRegistry() {
        StringBuilder key = new StringBuilder(String.valueOf(coreFolder));
        for (ModSpecAPI m : modManager.getEnabledModsCopy()) key.append('|').append(m.getId());
        if (specRegistry == null || !key.toString().equals(specRegistryKey)) {
            specRegistryKey = key.toString();
            specRegistry = com.fs.starfarer.api.loading.SpecRegistry.fromSettings(this);
        }
        return specRegistry;
    }

    /** The hull mod spec with this id, or null. */
    public com.fs.starfarer.api.loading.HullModSpecAPI getHullModSpec(String id) {
        return getSpecRegistry().getHullModSpec(id);
    }

    /** Every hull mod spec. */
    public List<com.fs.starfarer.api.loading.HullModSpecAPI> getAllHullModSpecs() {
        return getSpecRegistry().getAllHullModSpecs();
    }

    /** The hull spec with this id, or null. */
    public com.fs.starfarer.api.combat.ShipHullSpecAPI getHullSpec(String id) {
        return getSpecRegistry().getHullSpec(id);
    }

    /** The weapon spec with this id, or null. */
    public com.fs.starfarer.api.loading.WeaponSpecAPI getWeaponSpec(String id) {
        return getSpecRegistry().getWeaponSpec(id);
    }

    /** The fighter wing spec with this id, or null. */
    public com.fs.starfarer.api.loading.FighterWingSpecAPI getFighterWingSpec(String id) {
        return getSpecRegistry().getFighterWingSpec(id);
    }

    /** The registered stock variant with this id (e.g. {@code <hullId>_Hull}), or null. */
    public com.fs.starfarer.api.combat.ShipVariantAPI getVariant(String variantId) {
        return getSpecRegistry().getVariant(variantId);
    }

    /** A new empty variant of {@code hull}. */
    public com.fs.starfarer.api.combat.ShipVariantAPI createEmptyVariant(String variantId,
            com.fs.starfarer.api.combat.ShipHullSpecAPI hull) {
        return getSpecRegistry().createEmptyVariant(variantId, hull);
    }

    // ---- sources and parsing ------------------------------------------------------------------

    /** A folder data is read from: the core (modId null) or one enabled mod. */
    private static final class Source {
        final String modId;
        final String dirName;
        final File root;

        Source(String modId, String dirName, File root) {
            this.modId = modId;
            this.dirName = dirName;
            this.root = root;
        }

        String rowSource(String path) {
            return modId == null ? GAME_ROOT + "/" + CORE_ID + "/" + path
                    : GAME_ROOT + "/mods/" + dirName + "/" + path;
        }
    }

    /** The core folder, then each enabled mod that has a folder, in load order. */
    private List<Source> sources() {
        List<Source> out = new ArrayList<>();
        if (coreFolder != null) out.add(new Source(null, CORE_ID, coreFolder));
        for (ModSpecAPI m : modManager.getEnabledModsCopy()) {
            if (m.getFolder() != null) out.add(new Source(m.getId(), m.getDirName(), m.getFolder()));
        }
        return out;
    }

    private File lastFileFor(String path) {
        File found = null;
        for (Source s : sources()) {
            File f = new File(s.root, path);
            if (f.isFile()) found = f;
        }
        return found;
    }

    private File fileIn(String modId, String path) {
        if (modId == null || CORE_ID.equals(modId)) return coreFolder == null ? null : new File(coreFolder, path);
        ModSpecAPI m = modManager.getModSpec(modId);
        return m == null || m.getFolder() == null ? null : new File(m.getFolder(), path);
    }

    private static String readText(File f) {
        try {
            String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + f, e);
        }
    }

    /** Parses the game's loose JSON: {@code #} starts a comment outside strings. */
    private static JSONObject parseJSON(String text, String where) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                sb.append(c);
                if (c == '\\' && i + 1 < text.length()) sb.append(text.charAt(++i));
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
                sb.append(c);
            } else if (c == '#') {
                while (i < text.length() && text.charAt(i) != '\n') i++;
                sb.append('\n');
            } else {
                sb.append(c);
            }
        }
        try {
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            throw new JSONException("Error parsing " + where + ": " + e.getMessage());
        }
    }

    private static void mergeInto(JSONObject into, JSONObject from) {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = from.get(k);
            Object old = into.opt(k);
            if (v instanceof JSONObject && old instanceof JSONObject) {
                mergeInto((JSONObject) old, (JSONObject) v);
            } else if (v instanceof JSONObject) {
                JSONObject copy = new JSONObject();
                mergeInto(copy, (JSONObject) v);
                into.put(k, copy);
            } else {
                into.put(k, v);
            }
        }
    }

    /**
     * One object per data row of a CSV file, keyed by the header's column names (cells are
     * strings, empty cells are empty strings). Rows that are blank or whose first cell starts
     * with {@code #} are skipped. {@code rowSource}, when given, is stored as {@code fs_rowSource}.
     */
    private static JSONArray csvRows(File f, String rowSource) {
        List<List<String>> records = parseCsv(readText(f));
        JSONArray out = new JSONArray();
        if (records.isEmpty()) return out;
        List<String> header = records.get(0);
        for (int r = 1; r < records.size(); r++) {
            List<String> rec = records.get(r);
            boolean blank = true;
            for (String cell : rec) if (!cell.trim().isEmpty()) blank = false;
            if (blank || rec.get(0).trim().startsWith("#")) continue;
            JSONObject row = new JSONObject();
            for (int c = 0; c < header.size(); c++) {
                String name = header.get(c).trim();
                if (name.isEmpty()) continue;
                row.put(name, c < rec.size() ? rec.get(c) : "");
            }
            if (rowSource != null) row.put("fs_rowSource", rowSource);
            out.put(row);
        }
        return out;
    }

    /** RFC 4180 CSV: quoted cells may hold commas, line breaks and doubled quotes. */
    private static List<List<String>> parseCsv(String text) {
        List<List<String>> out = new ArrayList<>();
        List<String> rec = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    cell.append(c);
                }
                continue;
            }
            if (c == '"') {
                quoted = true;
                any = true;
            } else if (c == ',') {
                rec.add(cell.toString());
                cell.setLength(0);
                any = true;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                rec.add(cell.toString());
                cell.setLength(0);
                if (any || rec.size() > 1 || !rec.get(0).isEmpty()) out.add(rec);
                rec = new ArrayList<>();
                any = false;
            } else {
                cell.append(c);
                any = true;
            }
        }
        if (any || cell.length() > 0) {
            rec.add(cell.toString());
            out.add(rec);
        }
        return out;
    }
}
