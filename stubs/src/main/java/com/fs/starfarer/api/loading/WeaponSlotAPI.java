// Stand-in for Starsector's com.fs.starfarer.api.loading.WeaponSlotAPI: a hull's weapon slot.
package com.fs.starfarer.api.loading;

/** A weapon slot on a hull; the mod only counts them. */
public class WeaponSlotAPI {
}
