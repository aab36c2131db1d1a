// Stand-in for Starsector's com.fs.starfarer.api.combat.BeamAPI: a beam fired by a weapon.
package com.fs.starfarer.api.combat;

/** A beam, with the weapon that fires it. */
public class BeamAPI {

    private final WeaponAPI weapon;

    /** A beam fired by {@code weapon} (may be null). */
    public BeamAPI(WeaponAPI weapon) { this.weapon = weapon; }

    /** The weapon firing it, or null. */
    public WeaponAPI getWeapon() { return weapon; }
}
