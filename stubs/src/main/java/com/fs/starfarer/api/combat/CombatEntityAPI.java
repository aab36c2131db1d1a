// Stand-in for Starsector's com.fs.starfarer.api.combat.CombatEntityAPI: something on the combat map (a ship, projectile...).
package com.fs.starfarer.api.combat;

/** An entity on the combat map. Base of ships, projectiles and missiles. */
public class CombatEntityAPI {
}
