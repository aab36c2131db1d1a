package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;

import lunalib.lunaSettings.LunaSettings;
import lunalib.lunaSettings.LunaSettingsListener;

/**
 * Applies a LunaLib change to this mod's settings the moment the player makes it, so a changed
 * ordnance point multiplier does not have to wait for the next game load.
 */
public class NomadOpCostLunaListener implements LunaSettingsListener {

    /**
     * Registers the listener if LunaLib is enabled and no listener of this class is registered
     * yet, so repeated calls do not add copies.
     */
    public static void registerIfLunaPresent() {
        SettingsAPI settings = Global.getSettings();
        // Return before any LunaSettings call. Its classes are only resolved when first used, so
        // without LunaLib they are never touched.
        if (settings == null || settings.getModManager() == null
                || !settings.getModManager().isModEnabled("lunalib")) {
            return;
        }
        // Throwable rather than Exception, so a missing LunaLib class or method (an Error) is
        // caught as well.
        try {
            if (!LunaSettings.hasSettingsListenerOfClass(NomadOpCostLunaListener.class)) {
                LunaSettings.addSettingsListener(new NomadOpCostLunaListener());
            }
        } catch (Throwable t) {
            // LunaLib is present but its settings API has changed. The multiplier still applies,
            // just on the next load rather than live.
            Global.getLogger(NomadOpCostLunaListener.class).warn("Nomad Flotilla: could not"
                    + " register for LunaLib settings changes (its settings API has changed). A"
                    + " changed ordnance point multiplier takes on the next game load.", t);
        }
    }

    /** LunaLib fires this for every mod's settings. Ignore the ones that are not ours. */
    @Override
    public void settingsChanged(String modId) {
        // The constant goes first, so a null modId compares false instead of throwing.
        if (!NomadSettings.MOD_ID.equals(modId)) return;

        // Refresh the economy's cached settings before re-applying the costs.
        NomadEcon.settingsChanged();

        // This does nothing once an earlier apply() has failed.
        NomadOpCost.apply();
    }
}
