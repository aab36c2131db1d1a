package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;

import lunalib.lunaSettings.LunaSettings;

/**
 * Reads mod settings. Each value has a safe fallback.
 *
 * Two layers. The low-level getFloat/getInt reads Global.getSettings() directly: that is authored
 * tuning, not a player option. The gameplay knobs are player options that LunaLib owns: without
 * LunaLib, or with nothing saved there, they fall back to the settings value. Read them through
 * the tunable* methods.
 */
public class NomadSettings {

    /** This mod's id, as LunaLib names it. */
    public static final String MOD_ID = "nomadic_fleet";

    public static float getFloat(String key, float fallback) {
        if (Global.getSettings() == null) return fallback;
        try {
            return Global.getSettings().getFloat(key);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static int getInt(String key, int fallback) {
        if (Global.getSettings() == null) return fallback;
        try {
            return Global.getSettings().getInt(key);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Every LunaSettings call is guarded by this, so LunaLib classes are only used while LunaLib
     * is enabled.
     */
    private static boolean lunaEnabled() {
        SettingsAPI s = Global.getSettings();
        return s != null && s.getModManager() != null && s.getModManager().isModEnabled("lunalib");
    }

    // --- Difficulty. ---

    /** Read the difficulty select, or the default from the settings where LunaLib has none. */
    private static String difficulty() {
        if (lunaEnabled()) {
            String v = LunaSettings.getString(MOD_ID, "nomad_difficulty");
            // Null means LunaLib has nothing saved for this key, so the settings default applies.
            if (v != null) return v;
        }
        try {
            return Global.getSettings().getString("nomad_difficulty_default");
        } catch (Exception e) {
            // This also covers settings that are not available yet. A null result makes both
            // isStory and isTrivial false.
            return null;
        }
    }

    /** True on Story and on Trivial. */
    public static boolean isStory() {
        String d = difficulty();
        // Trivial counts as Story as well, so anything gated on isStory also applies on Trivial.
        return d != null && (d.equalsIgnoreCase("Story") || d.equalsIgnoreCase("Trivial"));
    }

    public static boolean isTrivial() {
        String d = difficulty();
        return d != null && d.equalsIgnoreCase("Trivial");
    }

    // --- Gameplay knobs. ---

    /** LunaLib value, or the settings value where LunaLib is absent or has nothing saved. */
    public static float tunable(String lunaKey, String settingKey, float fallback) {
        if (lunaEnabled()) {
            Double v = LunaSettings.getDouble(MOD_ID, lunaKey);
            // LunaLib returns numbers as Double; the value is narrowed to float.
            if (v != null) return v.floatValue();
        }
        return getFloat(settingKey, fallback);
    }

    public static int tunableInt(String lunaKey, String settingKey, int fallback) {
        if (lunaEnabled()) {
            Integer v = LunaSettings.getInt(MOD_ID, lunaKey);
            if (v != null) return v;
        }
        return getInt(settingKey, fallback);
    }

    public static boolean tunableBool(String lunaKey, boolean fallback) {
        if (lunaEnabled()) {
            Boolean v = LunaSettings.getBoolean(MOD_ID, lunaKey);
            if (v != null) return v;
        }
        // Booleans have no settings-file layer. Without a LunaLib value, the fallback is the
        // answer.
        return fallback;
    }

    /**
     * Multiplier on the Nomad hullmods' ordnance point costs from data/hullmods/hull_mods.csv,
     * never below zero. Defaults to 1.0 (the CSV costs, unchanged).
     */
    public static float opCostMult() {
        // A negative setting is clamped. -0.5 becomes 0, which makes every Nomad hullmod cost 0
        // ordnance points.
        return Math.max(0f, tunable("nomad_op_cost_mult", "nomad_op_cost_mult", 1f));
    }

    /** Optional combat nerfs, all off by default. */
    public static boolean nerfSpeed() { return tunableBool("nomad_nerf_speed", false); }
    public static boolean nerfRoF()   { return tunableBool("nomad_nerf_rof", false); }
    public static boolean nerfCr()    { return tunableBool("nomad_nerf_cr", false); }

    // --- Authored tuning. Not player options. ---

    // Nerf magnitudes.
    public static float nerfSpeedMult()  { return getFloat("nomad_nerf_speed_mult", 0.85f); }
    public static float nerfRoFMult()    { return getFloat("nomad_nerf_rof_mult", 0.85f); }
    public static float nerfCrPenalty()  { return getFloat("nomad_nerf_cr_penalty", 0.15f); }
}
