// Stand-in for Starsector's com.fs.starfarer.api.combat.MissileAPI: a missile (a kind of projectile).
package com.fs.starfarer.api.combat;

/** A missile, with the weapon that launched it. */
public class MissileAPI extends DamagingProjectileAPI {

    /** A missile launched by {@code weapon} (may be null). */
    public MissileAPI(WeaponAPI weapon) { super(weapon); }
}
