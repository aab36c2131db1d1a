// Stand-in for Starsector's com.fs.starfarer.api.combat.DynamicStatsAPI: named stats (base 1) and named bonuses created on first use.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stats and bonuses looked up by name, created on first use. A named stat starts at base 1. */
public class DynamicStatsAPI {

    private final Map<String, MutableStat> stats = new LinkedHashMap<>();
    private final Map<String, StatBonus> mods = new LinkedHashMap<>();

    /** The named stat (base 1), created on first use. */
    public MutableStat getStat(String id) {
        return stats.computeIfAbsent(id, k -> new MutableStat(1f));
    }

    /** The named bonus, created on first use. */
    public StatBonus getMod(String id) {
        return mods.computeIfAbsent(id, k -> new StatBonus());
    }

    /** Drops every named stat and bonus. */
    public void clear() {
        stats.clear();
        mods.clear();
    }
}
