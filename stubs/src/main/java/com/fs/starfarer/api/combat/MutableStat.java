// Stand-in for Starsector's com.fs.starfarer.api.combat.MutableStat: a base value with flat, percent and mult modifiers by source id.
package com.fs.starfarer.api.combat;

import java.util.Map;

/**
 * A stat with a base value and modifiers by source id. The modified value is
 * {@code (base + base * percent / 100 + flat) * mult}, as the game computes it.
 */
public class MutableStat {

    private float base;
    private final StatBonus mods = new StatBonus();

    /** A stat with this base value. */
    public MutableStat(float base) {
        this.base = base;
    }

    /** Sets the base value. */
    public void setBaseValue(float base) { this.base = base; }

    /** The value with every modifier applied. */
    public float getModifiedValue() { return mods.computeEffective(base); }

    /** Adds or replaces a flat modifier. */
    public void modifyFlat(String id, float value) { mods.modifyFlat(id, value); }

    /** Adds or replaces a flat modifier with a description. */
    public void modifyFlat(String id, float value, String desc) { mods.modifyFlat(id, value, desc); }

    /** Adds or replaces a percent modifier. */
    public void modifyPercent(String id, float value) { mods.modifyPercent(id, value); }

    /** Adds or replaces a multiplier. */
    public void modifyMult(String id, float value) { mods.modifyMult(id, value); }

    /** Adds or replaces a multiplier with a description. */
    public void modifyMult(String id, float value, String desc) { mods.modifyMult(id, value, desc); }

    /** Removes every modifier of this source id. */
    public void unmodify(String id) { mods.unmodify(id); }

    /** Removes the flat modifier of this source id. */
    public void unmodifyFlat(String id) { mods.unmodifyFlat(id); }

    /** Removes the multiplier of this source id. */
    public void unmodifyMult(String id) { mods.unmodifyMult(id); }

    /** Removes every modifier. */
    public void unmodifyAll() { mods.unmodifyAll(); }

    /** Percent modifiers by source id (live map). */
    public Map<String, StatBonus.StatMod> getPercentMods() { return mods.getPercentBonuses(); }

    @Override
    public String toString() {
        return String.valueOf(getModifiedValue());
    }
}
