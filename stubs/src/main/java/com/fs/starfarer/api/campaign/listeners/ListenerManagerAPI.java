// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI: the sector's typed listeners.
package com.fs.starfarer.api.campaign.listeners;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sector's listener registry: any object, found later by the interfaces it implements.
 * Transient entries are dropped when the game is reloaded.
 */
public class ListenerManagerAPI {

    /** Each listener with its transient flag, in registration order. */
    private final Map<Object, Boolean> listeners = new LinkedHashMap<Object, Boolean>();

    /** Registers a non-transient listener. */
    public void addListener(Object listener) {
        addListener(listener, false);
    }

    /** Registers a listener; a transient one is dropped on reload. */
    public void addListener(Object listener, boolean isTransient) {
        if (listener != null && !listeners.containsKey(listener)) {
            listeners.put(listener, isTransient);
        }
    }

    /** True if a listener of exactly this class, or a subclass of it, is registered. */
    public boolean hasListenerOfClass(Class<?> c) {
        for (Object l : listeners.keySet()) {
            if (c.isInstance(l)) return true;
        }
        return false;
    }

    /** Every registered listener that is an instance of {@code c}, in registration order. */
    public <T> List<T> getListeners(Class<T> c) {
        List<T> out = new ArrayList<T>();
        for (Object l : listeners.keySet()) {
            if (c.isInstance(l)) out.add(c.cast(l));
        }
        return out;
    }

    /** Host hook: drops every transient listener (what a reload does). */
    public void removeTransient() {
        listeners.values().removeIf(Boolean::booleanValue);
    }
}
