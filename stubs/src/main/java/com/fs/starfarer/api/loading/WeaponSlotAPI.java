// Stand-in for Starsector's com.fs.starfarer.api.loading.WeaponSlotAPI: a hull's weapon slot.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

/** A weapon slot on a hull: id, mount type and size. */
public class WeaponSlotAPI {

    private final String id;
    private final WeaponType weaponType;
    private final WeaponSize slotSize;

    /** A slot with this id, mount type and size. */
    public WeaponSlotAPI(String id, WeaponType weaponType, WeaponSize slotSize) {
        this.id = id;
        this.weaponType = weaponType;
        this.slotSize = slotSize;
    }

    /** The slot id. */
    public String getId() { return id; }

    /** The mount type. */
    public WeaponType getWeaponType() { return weaponType; }

    /** The mount size. */
    public WeaponSize getSlotSize() { return slotSize; }
}
