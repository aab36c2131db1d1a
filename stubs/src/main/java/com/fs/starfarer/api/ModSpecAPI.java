// Stand-in for Starsector's com.fs.starfarer.api.ModSpecAPI: one mod's id, name and folder, as read from its mod_info.json.
package com.fs.starfarer.api;

import java.io.File;

/**
 * What the game knows about one installed mod: its id, name and folder.
 */
public class ModSpecAPI {

    private final String id;
    private final String name;
    private final File folder;

    /** A mod with the given id, display name and folder (the folder may be null for a mod with no data). */
    public ModSpecAPI(String id, String name, File folder) {
        this.id = id;
        this.name = name;
        this.folder = folder;
    }

    /** The mod id from mod_info.json. */
    public String getId() {
        return id;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** The name of the mod's folder under mods/ (its last path element). */
    public String getDirName() {
        return folder == null ? id : folder.getAbsoluteFile().toPath().normalize().getFileName().toString();
    }

    /** The mod's folder, or null. */
    public File getFolder() {
        return folder;
    }
}
