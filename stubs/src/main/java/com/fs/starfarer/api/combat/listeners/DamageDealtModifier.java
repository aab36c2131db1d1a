// Stand-in for Starsector's com.fs.starfarer.api.combat.listeners.DamageDealtModifier: a ship listener that changes damage it deals.
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;

import org.lwjgl.util.vector.Vector2f;

/** Listener on a ship, called for each hit it deals. */
public interface DamageDealtModifier {

    /**
     * Changes {@code damage} dealt by {@code param} (projectile, beam or missile) to {@code target}.
     * Returns a modification id, or null when nothing changed.
     */
    String modifyDamageDealt(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit);
}
