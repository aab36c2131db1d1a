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
    public enum AIHints { PD }

    private final WeaponSpecAPI spec;

    /** Host hook: a weapon of this spec. */
    public WeaponAPI(WeaponSpecAPI spec) {
        this.spec = spec;
    }

    /** True when the spec carries this AI hint. */
    public boolean hasAIHint(AIHints hint) { return spec != null && spec.getAIHints().contains(hint); }
}
