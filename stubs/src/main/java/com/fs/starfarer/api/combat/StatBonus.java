// Stand-in for Starsector's com.fs.starfarer.api.combat.StatBonus: a bonus (flat, percent, mult by source id) applied to a base value given by the caller.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flat, percent and multiplier modifiers keyed by source id. The effective value of a base is
 * {@code (base + base * percent / 100 + flat) * mult}, as the game computes it.
 */
public class StatBonus {

    /** One modifier: its source id, value and description. */
    public static class StatMod {
        public final String source;
        public float value;
        public String desc;

        public StatMod(String source, float value, String desc) {
            this.source = source;
            this.value = value;
            this.desc = desc;
        }

        /** The modifier's value. */
        public float getValue() { return value; }

        /** The source id. */
        public String getSource() { return source; }

        /** The description, or null. */
        public String getDesc() { return desc; }
    }

    private final Map<String, StatMod> flat = new LinkedHashMap<>();
    private final Map<String, StatMod> percent = new LinkedHashMap<>();
    private final Map<String, StatMod> mult = new LinkedHashMap<>();

    /** Adds or replaces a flat modifier. */
    public void modifyFlat(String id, float value) { modifyFlat(id, value, null); }

    /** Adds or replaces a flat modifier with a description. */
    public void modifyFlat(String id, float value, String desc) { flat.put(id, new StatMod(id, value, desc)); }

    /** Adds or replaces a percent modifier. */
    public void modifyPercent(String id, float value) { modifyPercent(id, value, null); }

    /** Adds or replaces a percent modifier with a description. */
    public void modifyPercent(String id, float value, String desc) { percent.put(id, new StatMod(id, value, desc)); }

    /** Adds or replaces a multiplier. */
    public void modifyMult(String id, float value) { modifyMult(id, value, null); }

    /** Adds or replaces a multiplier with a description. */
    public void modifyMult(String id, float value, String desc) { mult.put(id, new StatMod(id, value, desc)); }

    /** Removes every modifier of this source id. */
    public void unmodify(String id) {
        flat.remove(id);
        percent.remove(id);
        mult.remove(id);
    }

    /** Removes the flat modifier of this source id. */
    public void unmodifyFlat(String id) { flat.remove(id); }

    /** Removes the percent modifier of this source id. */
    public void unmodifyPercent(String id) { percent.remove(id); }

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

    /** The flat modifier of this source id, or null. */
    public StatMod getFlatBonus(String id) { return flat.get(id); }

    /** The percent modifier of this source id, or null. */
    public StatMod getPercentBonus(String id) { return percent.get(id); }

    /** The multiplier of this source id, or null. */
    public StatMod getMultBonus(String id) { return mult.get(id); }

    /** Flat modifiers by source id (live map). */
    public Map<String, StatMod> getFlatBonuses() { return flat; }

    /** Percent modifiers by source id (live map). */
    public Map<String, StatMod> getPercentBonuses() { return percent; }

    /** Multipliers by source id (live map). */
    public Map<String, StatMod> getMultBonuses() { return mult; }

    /** True when no modifier is set. */
    public boolean isUnmodified() { return flat.isEmpty() && percent.isEmpty() && mult.isEmpty(); }

    /** The effective value for {@code base}: (base + base * percent / 100 + flat) * mult. */
    public float computeEffective(float base) {
        return (base + base * getPercentMod() / 100f + getFlatBonus()) * getMult();
    }
}
