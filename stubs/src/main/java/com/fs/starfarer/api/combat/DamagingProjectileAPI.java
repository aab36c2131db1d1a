// Stand-in for Starsector's com.fs.starfarer.api.combat.DamagingProjectileAPI: a projectile fired by a weapon.
package com.fs.starfarer.api.combat;

/** A projectile, with the weapon that fired it. */
public class DamagingProjectileAPI extends CombatEntityAPI {

    private final WeaponAPI weapon;

    /** A projectile fired by {@code weapon} (may be null). */
    public DamagingProjectileAPI(WeaponAPI weapon) { this.weapon = weapon; }

    /** The weapon that fired it, or null. */
    public WeaponAPI getWeapon() { return weapon; }
}
