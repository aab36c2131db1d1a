// Stand-in for Starsector's com.fs.starfarer.api.Global: the static entry point to the sector, settings, factory and logging.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * The game's static access point. The host sets the sector and the settings; the mod reads them.
 */
public class Global {

    private static SectorAPI sector;
    private static SettingsAPI settings;
    private static final FactoryAPI factory = new FactoryAPI();
    private static boolean loggingReady;

    private Global() {
    }

    /** The current campaign, or null before a game is started or loaded. */
    public static SectorAPI getSector() {
        return sector;
    }

    /** The loaded settings (mods and their data), or null before the host loads them. */
    public static SettingsAPI getSettings() {
        return settings;
    }

    /** The factory for cargo, fleet members and people. */
    public static FactoryAPI getFactory() {
        return factory;
    }

    /** A log4j logger named after {@code clazz}; the root logs to the console when nothing else is set up. */
    public static Logger getLogger(Class<?> clazz) {
        if (!loggingReady) {
            loggingReady = true;
            if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
                BasicConfigurator.configure();
            }
        }
        return Logger.getLogger(clazz);
    }

    /** Host hook: sets the current sector (null when no game is running). */
    public static void setSector(SectorAPI value) {
        sector = value;
    }

    /** Host hook: sets the settings the mod reads. */
    public static void setSettings(SettingsAPI value) {
        settings = value;
    }
}
