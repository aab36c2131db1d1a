// Stand-in for Starsector's com.fs.starfarer.api.combat.ShipAPI: a ship made from a fleet member (refit screen or combat), with its listeners.
package com.fs.starfarer.api.combat;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

/** A ship built from a fleet member: its variant, size, stats (the member's) and listeners. */
public class ShipAPI extends CombatEntityAPI {

    /** Hull sizes. */
    public enum HullSize { DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    private final FleetMemberAPI member;
    private final ShipVariantAPI variant;
    private final MutableShipStatsAPI stats;
    private final List<Object> listeners = new ArrayList<>();

    /** A ship for {@code member}, sharing its variant and stats. */
    public ShipAPI(FleetMemberAPI member) {
        this.member = member;
        this.variant = member.getVariant();
        this.stats = member.getStats();
    }

    /** The variant. */
    public ShipVariantAPI getVariant() { return variant; }

    /** The hull size. */
    public HullSize getHullSize() { return variant == null ? HullSize.DEFAULT : variant.getHullSize(); }

    /** The id of the fleet member the ship was made from, or null. */
    public String getFleetMemberId() { return member == null ? null : member.getId(); }

    /** The ship's stats. */
    public MutableShipStatsAPI getMutableStats() { return stats; }

    /** Adds a combat listener (e.g. a DamageDealtModifier). */
    public void addListener(Object listener) { listeners.add(listener); }
}
