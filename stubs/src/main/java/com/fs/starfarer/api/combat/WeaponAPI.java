// Stand-in for Starsector's com.fs.starfarer.api.combat.WeaponAPI: a mounted weapon with its spec and the enums the mod names.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

/** A weapon mounted on a ship, backed by its spec. */
public class WeaponAPI {

    /** Mount types. */
    public enum WeaponType { BALLISTIC, ENERGY, MISSILE }

    /** Mount sizes. */
    public enum WeaponSize { SMALL, MEDIUM, LARGE }

    /** AI hints a weapon spec carries. */
    public enum AIHints { PD, PD_ONLY, ANTI_FTR, STRIKE }

    private final WeaponSpecAPI spec;
    private ShipAPI ship;

    /** A weapon of this spec, mounted on {@code ship} (may be null). */
    public WeaponAPI(WeaponSpecAPI spec, ShipAPI ship) {
        this.spec = spec;
        this.ship = ship;
    }

    /** The weapon's spec. */
    public WeaponSpecAPI getSpec() { return spec; }

    /** The weapon spec's id. */
    public String getId() { return spec == null ? null : spec.getWeaponId(); }

    /** The ship carrying the weapon, or null. */
    public ShipAPI getShip() { return ship; }

    /** True when the spec carries this AI hint. */
    public boolean hasAIHint(AIHints hint) { return spec != null && spec.getAIHints().contains(hint); }
}
