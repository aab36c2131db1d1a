// Stand-in for Starsector's com.fs.starfarer.api.ModManagerAPI: the installed mods and which are enabled.
package com.fs.starfarer.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The installed mods in load order and the set that is enabled. Held by {@link SettingsAPI}.
 */
public class ModManagerAPI {

    private final Map<String, ModSpecAPI> mods = new LinkedHashMap<>();
    private final Set<String> enabled = new LinkedHashSet<>();

    /** True if a mod with this id is installed and enabled. */
    public boolean isModEnabled(String id) {
        return enabled.contains(id);
    }

    /** The spec of an installed mod, or null. */
    public ModSpecAPI getModSpec(String id) {
        return mods.get(id);
    }

    /** The enabled mods, in load order. */
    public List<ModSpecAPI> getEnabledModsCopy() {
        List<ModSpecAPI> out = new ArrayList<>();
        for (ModSpecAPI m : mods.values()) {
            if (enabled.contains(m.getId())) out.add(m);
        }
        return out;
    }

    /** Host hook: installs a mod (replacing one with the same id, keeping its place) and enables or disables it. */
    public void addMod(ModSpecAPI spec, boolean on) {
        mods.put(spec.getId(), spec);
        if (on) enabled.add(spec.getId());
        else enabled.remove(spec.getId());
    }
}
