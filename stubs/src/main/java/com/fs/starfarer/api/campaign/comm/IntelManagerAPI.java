// Stand-in for Starsector's com.fs.starfarer.api.campaign.comm.IntelManagerAPI: the player's intel entries.
package com.fs.starfarer.api.campaign.comm;

import java.util.ArrayList;
import java.util.List;

/** The player's intel entries. */
public class IntelManagerAPI {

    private final List<IntelInfoPlugin> intel = new ArrayList<IntelInfoPlugin>();

    /** Adds an entry ({@code forceNoMessage}: no message feed is kept here). */
    public void addIntel(IntelInfoPlugin plugin, boolean forceNoMessage) {
        // Starsector posts a message unless forceNoMessage; this stub never does.
        if (plugin != null && !intel.contains(plugin)) intel.add(plugin);
    }

    /** A copy of every entry. */
    public List<IntelInfoPlugin> getIntel() {
        return new ArrayList<IntelInfoPlugin>(intel);
    }

    /** The first entry of class {@code c} (or a subclass), or null. */
    public IntelInfoPlugin getFirstIntel(Class<?> c) {
        for (IntelInfoPlugin p : intel) if (c.isInstance(p)) return p;
        return null;
    }

    /** Host hook: drops entries that ask to be removed. */
    public void advance() {
        intel.removeIf(IntelInfoPlugin::shouldRemoveIntel);
    }
}
