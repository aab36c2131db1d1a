// Stand-in for Starsector's com.fs.starfarer.api.campaign.rules.MemoryAPI: keyed values with optional expiry.
package com.fs.starfarer.api.campaign.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A memory of keyed values; a value may expire after a number of days. */
public class MemoryAPI {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Float> expireDays = new HashMap<String, Float>();

    /** Sets {@code key} to {@code value}, with no expiry. */
    public void set(String key, Object value) {
        values.put(key, value);
        expireDays.remove(key);
    }

    /** Sets {@code key} to {@code value}, forgotten after {@code days} days (a negative value keeps it). */
    public void set(String key, Object value, float days) {
        values.put(key, value);
        if (days >= 0f) expireDays.put(key, days);
        else expireDays.remove(key);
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
        expireDays.remove(key);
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

    /** The value as a float, 0 when absent or not a number. */
    public float getFloat(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).floatValue() : 0f;
    }

    /** The value as a string, null when absent. */
    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    /** Days left before {@code key} expires, or -1 when it does not expire. */
    public float getExpire(String key) {
        Float d = expireDays.get(key);
        return d == null ? -1f : d;
    }

    /** The keys held, in the order they were first set. */
    public List<String> getKeys() {
        return new ArrayList<String>(values.keySet());
    }

    /** Host hook: counts down expiring values by {@code days} and forgets those that ran out. */
    public void advance(float days) {
        Iterator<Map.Entry<String, Float>> it = expireDays.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Float> e = it.next();
            float left = e.getValue() - days;
            if (left <= 0f) {
                values.remove(e.getKey());
                it.remove();
            } else {
                e.setValue(left);
            }
        }
    }
}
