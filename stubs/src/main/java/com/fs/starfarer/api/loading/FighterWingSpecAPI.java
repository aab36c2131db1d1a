// Stand-in for Starsector's com.fs.starfarer.api.loading.FighterWingSpecAPI: a fighter wing's spec, a row of wing_data.csv.
package com.fs.starfarer.api.loading;

import java.util.LinkedHashSet;
import java.util.Set;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

/** A fighter wing spec: its fighter variant, role, size, OP cost, fleet points, base value, tags. */
public class FighterWingSpecAPI {

    private final String id;
    private ShipVariantAPI variant;
    private WingRole role;
    private String roleDesc;
    private int numFighters;
    private float opCost;
    private int fleetPoints;
    private float baseValue;
    private final Set<String> tags = new LinkedHashSet<>();

    /** A spec with this id; the rest is set through the setters. */
    public FighterWingSpecAPI(String id) { this.id = id; }

    /** The wing id. */
    public String getId() { return id; }

    /** The wing's name: its fighter hull's name. */
    public String getWingName() {
        return variant == null || variant.getHullSpec() == null ? id : variant.getHullSpec().getHullName();
    }

    /** The fighter variant. */
    public ShipVariantAPI getVariant() { return variant; }

    /** Sets the fighter variant. */
    public void setVariant(ShipVariantAPI variant) { this.variant = variant; }

    /** The role. */
    public WingRole getRole() { return role; }

    /** Sets the role. */
    public void setRole(WingRole role) { this.role = role; }

    /** The role description, or null. */
    public String getRoleDesc() { return roleDesc; }

    /** Sets the role description. */
    public void setRoleDesc(String roleDesc) { this.roleDesc = roleDesc; }

    /** Fighters per wing. */
    public int getNumFighters() { return numFighters; }

    /** Sets the fighters per wing. */
    public void setNumFighters(int numFighters) { this.numFighters = numFighters; }

    /** The OP cost; the carrier's stats are not consulted, so {@code stats} may be null. */
    public float getOpCost(MutableShipStatsAPI stats) { return opCost; }

    /** Sets the OP cost. */
    public void setOpCost(float opCost) { this.opCost = opCost; }

    /** The fleet points. */
    public int getFleetPoints() { return fleetPoints; }

    /** Sets the fleet points. */
    public void setFleetPoints(int fleetPoints) { this.fleetPoints = fleetPoints; }

    /** The base value in credits. */
    public float getBaseValue() { return baseValue; }

    /** Sets the base value. */
    public void setBaseValue(float baseValue) { this.baseValue = baseValue; }

    /** The tags (live set). */
    public Set<String> getTags() { return tags; }
}
