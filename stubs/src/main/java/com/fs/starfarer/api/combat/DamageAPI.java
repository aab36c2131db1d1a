// Stand-in for Starsector's com.fs.starfarer.api.combat.DamageAPI: a hit's damage with its modifier stat.
package com.fs.starfarer.api.combat;

/** One hit's damage: the modifier stat (base 1) listeners change. */
public class DamageAPI {

    private final MutableStat modifier = new MutableStat(1f);

    /** The damage multiplier stat that listeners modify. */
    public MutableStat getModifier() { return modifier; }
}
