// Stand-in for Starsector's com.fs.starfarer.api.combat.DamageType: the damage types a weapon spec names.
package com.fs.starfarer.api.combat;

/** Damage types. */
public enum DamageType { KINETIC, HIGH_EXPLOSIVE, FRAGMENTATION, ENERGY }
