// Stand-in for Starsector's com.fs.starfarer.api.campaign.comm.IntelManagerAPI: the player's intel entries.
package com.fs.starfarer.api.campaign.comm;

import java.util.ArrayList;
import java.util.List;

/** The player's intel entries, plus a queue of entries waiting to be added. */
public class IntelManagerAPI {

    private final List<IntelInfoPlugin> intel = new ArrayList<IntelInfoPlugin>();
    private final List<IntelInfoPlugin> queued = new ArrayList<IntelInfoPlugin>();
    private final List<IntelInfoPlugin> announced = new ArrayList<IntelInfoPlugin>();

    /** Adds an entry, announcing it in the message feed. */
    public void addIntel(IntelInfoPlugin plugin) {
        addIntel(plugin, false);
    }

    /** Adds an entry; {@code forceNoMessage} keeps it out of the message feed. */
    public void addIntel(IntelInfoPlugin plugin, boolean forceNoMessage) {
        if (plugin == null || intel.contains(plugin)) return;
        intel.add(plugin);
        if (!forceNoMessage) announced.add(plugin);
    }

    /** Queues an entry, added when the host next processes the queue. */
    public void queueIntel(IntelInfoPlugin plugin) {
        if (plugin != null && !queued.contains(plugin)) queued.add(plugin);
    }

    /** Removes an entry. */
    public void removeIntel(IntelInfoPlugin plugin) {
        intel.remove(plugin);
        queued.remove(plugin);
    }

    /** True if the entry is held. */
    public boolean hasIntel(IntelInfoPlugin plugin) {
        return intel.contains(plugin);
    }

    /** A copy of every entry. */
    public List<IntelInfoPlugin> getIntel() {
        return new ArrayList<IntelInfoPlugin>(intel);
    }

    /** Every entry of class {@code c} (or a subclass). */
    public List<IntelInfoPlugin> getIntel(Class<?> c) {
        List<IntelInfoPlugin> out = new ArrayList<IntelInfoPlugin>();
        for (IntelInfoPlugin p : intel) if (c.isInstance(p)) out.add(p);
        return out;
    }

    /** The first entry of class {@code c} (or a subclass), or null. */
    public IntelInfoPlugin getFirstIntel(Class<?> c) {
        for (IntelInfoPlugin p : intel) if (c.isInstance(p)) return p;
        return null;
    }

    /** Host hook: the entries announced in the message feed when added, oldest first. */
    public List<IntelInfoPlugin> getAnnounced() {
        return new ArrayList<IntelInfoPlugin>(announced);
    }

    /** Host hook: adds the queued entries and drops entries that ask to be removed. */
    public void advance() {
        for (IntelInfoPlugin p : new ArrayList<IntelInfoPlugin>(queued)) addIntel(p);
        queued.clear();
        intel.removeIf(IntelInfoPlugin::shouldRemoveIntel);
    }
}
