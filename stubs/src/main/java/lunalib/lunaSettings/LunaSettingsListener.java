// Stand-in for LunaLib's lunalib.lunaSettings.LunaSettingsListener: told when a mod's LunaLib settings change.
package lunalib.lunaSettings;

/**
 * Registered with {@link LunaSettings#addSettingsListener(LunaSettingsListener)}; called for
 * every mod whose settings the player saves.
 */
public interface LunaSettingsListener {

    /** The settings of mod {@code modId} were changed. */
    void settingsChanged(String modId);
}
