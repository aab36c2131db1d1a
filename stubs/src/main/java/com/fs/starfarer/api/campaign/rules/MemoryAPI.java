// Stand-in for Starsector's com.fs.starfarer.api.campaign.rules.MemoryAPI: keyed values.
package com.fs.starfarer.api.campaign.rules;

import java.util.LinkedHashMap;
import java.util.Map;

/** A memory of keyed values. */
public class MemoryAPI {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** Sets {@code key} to {@code value}. */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** The value under {@code key}, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    /** True if {@code key} holds a value. */
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** Forgets {@code key}. */
    public void unset(String key) {
        values.remove(key);
    }

    /** True only if the value is {@code Boolean.TRUE} (or the string "true"). */
    public boolean getBoolean(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        return v instanceof String && Boolean.parseBoolean((String) v);
    }

    /** The value as a long, 0 when absent or not a number. */
    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }
}
