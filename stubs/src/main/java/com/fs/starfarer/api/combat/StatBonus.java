// Stand-in for Starsector's com.fs.starfarer.api.combat.StatBonus: a bonus (flat, percent, mult by source id) applied to a base value given by the caller.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flat, percent and multiplier modifiers keyed by source id. The effective value of a base is
 * {@code (base + base * percent / 100 + flat) * mult}, as the game computes it.
 */
public class StatBonus {

    /** One modifier's value. */
    public static class StatMod {
        public float value;

        public StatMod(float value) {
            this.value = value;
        }

        /** The modifier's value. */
        public float getValue() { return value; }
    }

    private final Map<String, StatMod> flat = new LinkedHashMap<>();
    private final Map<String, StatMod> percent = new LinkedHashMap<>();
    private final Map<String, StatMod> mult = new LinkedHashMap<>();

    /** Adds or replaces a flat modifier. */
    public void modifyFlat(String id, float value) { modifyFlat(id, value, null); }

    /** Adds or replaces a flat modifier with a description. */
    public void modifyFlat(String id, float value, String desc) { flat.put(id, new StatMod(value)); }

    /** Adds or replaces a percent modifier. */
    public void modifyPercent(String id, float value) { modifyPercent(id, value, null); }

    /** Adds or replaces a percent modifier with a description. */
    public void modifyPercent(String id, float value, String desc) { percent.put(id, new StatMod(value)); }

    /** Adds or replaces a multiplier. */
    public void modifyMult(String id, float value) { modifyMult(id, value, null); }

    /** Adds or replaces a multiplier with a description. */
    public void modifyMult(String id, float value, String desc) { mult.put(id, new StatMod(value)); }

    /** Removes every modifier of this source id. */
    public void unmodify(String id) {
        flat.remove(id);
        percent.remove(id);
        mult.remove(id);
    }

    /** Removes the flat modifier of this source id. */
    public void unmodifyFlat(String id) { flat.remove(id); }

    /** Removes the multiplier of this source id. */
    public void unmodifyMult(String id) { mult.remove(id); }

    /** Removes every modifier. */
    public void unmodifyAll() {
        flat.clear();
        percent.clear();
        mult.clear();
    }

    /** The sum of the flat modifiers. */
    public float getFlatBonus() {
        float s = 0f;
        for (StatMod m : flat.values()) s += m.value;
        return s;
    }

    /** The sum of the percent modifiers. */
    public float getPercentMod() {
        float s = 0f;
        for (StatMod m : percent.values()) s += m.value;
        return s;
    }

    /** The product of the multipliers. */
    public float getMult() {
        float p = 1f;
        for (StatMod m : mult.values()) p *= m.value;
        return p;
    }

    /** Percent modifiers by source id (live map). */
    public Map<String, StatMod> getPercentBonuses() { return percent; }

    /** The effective value for {@code base}: (base + base * percent / 100 + flat) * mult. */
    public float computeEffective(float base) {
        return (base + base * getPercentMod() / 100f + getFlatBonus()) * getMult();
    }
}
