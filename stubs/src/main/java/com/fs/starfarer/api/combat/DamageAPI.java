// Stand-in for Starsector's com.fs.starfarer.api.combat.DamageAPI: a hit's damage with its modifier stat.
package com.fs.starfarer.api.combat;

/** One hit's damage: a base amount and a modifier stat (base 1) listeners change. */
public class DamageAPI {

    private float damage;
    private DamageType type;
    private final MutableStat modifier = new MutableStat(1f);

    /** Damage of this amount and type. */
    public DamageAPI(float damage, DamageType type) {
        this.damage = damage;
        this.type = type;
    }

    /** The base damage. */
    public float getBaseDamage() { return damage; }

    /** Sets the base damage. */
    public void setDamage(float damage) { this.damage = damage; }

    /** The damage type. */
    public DamageType getType() { return type; }

    /** The damage multiplier stat that listeners modify. */
    public MutableStat getModifier() { return modifier; }

    /** The damage after the modifier. */
    public float getDamage() { return damage * modifier.getModifiedValue(); }
}
