// Stand-in for Starsector's com.fs.starfarer.api.combat.ShipHullSpecAPI: a hull's spec, a row of ship_data.csv.
package com.fs.starfarer.api.combat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

/**
 * A hull spec: id, name, size, design type, the base values a member's stats start from
 * (cargo, crew, fuel, supplies/month, speed, OP...), hints, tags, weapon slots and built-in mods.
 */
public class ShipHullSpecAPI {

    /** Hull hints the mod checks. */
    public enum ShipTypeHints { STATION, UNBOARDABLE, CIVILIAN, FREIGHTER, CARRIER }

    /** The engine's numbers. */
    public static class EngineSpecAPI {
        private float maxSpeed;

        /** Top speed. */
        public float getMaxSpeed() { return maxSpeed; }

        /** Sets the top speed. */
        public void setMaxSpeed(float maxSpeed) { this.maxSpeed = maxSpeed; }
    }

    private final String hullId;
    private String hullName;
    private String designation;
    private String manufacturer;
    private HullSize hullSize = HullSize.DEFAULT;
    private int fleetPoints;
    private float hitpoints;
    private float armorRating;
    private float fluxCapacity;
    private float fluxDissipation;
    private int ordnancePoints;
    private final EngineSpecAPI engineSpec = new EngineSpecAPI();
    private float maxTurnRate;
    private ShieldType shieldType = ShieldType.NONE;
    private float minCrew;
    private float maxCrew;
    private float cargo;
    private float fuel;
    private float fuelPerLY;
    private float maxBurn;
    private float baseValue;
    private float crRecoveryPercentPerDay;
    private float repairPercentPerDay;
    private float suppliesPerMonth;
    private String spriteName;
    private String baseHullId;
    private boolean dHull;
    private final Set<ShipTypeHints> hints = EnumSet.noneOf(ShipTypeHints.class);
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<String> builtInMods = new ArrayList<>();
    private final List<WeaponSlotAPI> weaponSlots = new ArrayList<>();

    /** A spec with this id; the rest is set through the setters. */
    public ShipHullSpecAPI(String hullId) {
        this.hullId = hullId;
        this.baseHullId = hullId;
    }

    /** A copy of this spec under a new id (the D-hull of a hull, for one). */
    public ShipHullSpecAPI copyAs(String newId) {
        ShipHullSpecAPI c = new ShipHullSpecAPI(newId);
        c.hullName = hullName;
        c.designation = designation;
        c.manufacturer = manufacturer;
        c.hullSize = hullSize;
        c.fleetPoints = fleetPoints;
        c.hitpoints = hitpoints;
        c.armorRating = armorRating;
        c.fluxCapacity = fluxCapacity;
        c.fluxDissipation = fluxDissipation;
        c.ordnancePoints = ordnancePoints;
        c.engineSpec.setMaxSpeed(engineSpec.getMaxSpeed());
        c.maxTurnRate = maxTurnRate;
        c.shieldType = shieldType;
        c.minCrew = minCrew;
        c.maxCrew = maxCrew;
        c.cargo = cargo;
        c.fuel = fuel;
        c.fuelPerLY = fuelPerLY;
        c.maxBurn = maxBurn;
        c.baseValue = baseValue;
        c.crRecoveryPercentPerDay = crRecoveryPercentPerDay;
        c.repairPercentPerDay = repairPercentPerDay;
        c.suppliesPerMonth = suppliesPerMonth;
        c.spriteName = spriteName;
        c.baseHullId = baseHullId;
        c.dHull = dHull;
        c.hints.addAll(hints);
        c.tags.addAll(tags);
        c.builtInMods.addAll(builtInMods);
        c.weaponSlots.addAll(weaponSlots);
        return c;
    }

    /** The hull id. */
    public String getHullId() { return hullId; }

    /** The id of the hull this one derives from (itself unless a D-hull). */
    public String getBaseHullId() { return baseHullId; }

    /** Sets the base hull id. */
    public void setBaseHullId(String baseHullId) { this.baseHullId = baseHullId; }

    /** True for a D-hull (a damaged copy of a hull). */
    public boolean isDHull() { return dHull; }

    /** Sets the D-hull flag. */
    public void setDHull(boolean dHull) { this.dHull = dHull; }

    /** The display name. */
    public String getHullName() { return hullName; }

    /** Sets the display name. */
    public void setHullName(String hullName) { this.hullName = hullName; }

    /** The designation ("Cruiser", "Freighter"...), or null. */
    public String getDesignation() { return designation; }

    /** Sets the designation. */
    public void setDesignation(String designation) { this.designation = designation; }

    /** The manufacturer (design type), or null. */
    public String getManufacturer() { return manufacturer; }

    /** Sets the manufacturer. */
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    /** The hull size. */
    public HullSize getHullSize() { return hullSize; }

    /** Sets the hull size. */
    public void setHullSize(HullSize hullSize) { this.hullSize = hullSize; }

    /** Deployment/fleet points. */
    public int getFleetPoints() { return fleetPoints; }

    /** Sets the fleet points. */
    public void setFleetPoints(int fleetPoints) { this.fleetPoints = fleetPoints; }

    /** Hull integrity. */
    public float getHitpoints() { return hitpoints; }

    /** Sets the hull integrity. */
    public void setHitpoints(float hitpoints) { this.hitpoints = hitpoints; }

    /** Armor rating. */
    public float getArmorRating() { return armorRating; }

    /** Sets the armor rating. */
    public void setArmorRating(float armorRating) { this.armorRating = armorRating; }

    /** Flux capacity. */
    public float getFluxCapacity() { return fluxCapacity; }

    /** Sets the flux capacity. */
    public void setFluxCapacity(float fluxCapacity) { this.fluxCapacity = fluxCapacity; }

    /** Flux dissipation. */
    public float getFluxDissipation() { return fluxDissipation; }

    /** Sets the flux dissipation. */
    public void setFluxDissipation(float fluxDissipation) { this.fluxDissipation = fluxDissipation; }

    /** Ordnance points; skills are not modelled, so {@code stats} may be null. */
    public int getOrdnancePoints(MutableCharacterStatsAPI stats) { return ordnancePoints; }

    /** Sets the ordnance points. */
    public void setOrdnancePoints(int ordnancePoints) { this.ordnancePoints = ordnancePoints; }

    /** The engine spec (top speed). */
    public EngineSpecAPI getEngineSpec() { return engineSpec; }

    /** Max turn rate. */
    public float getMaxTurnRate() { return maxTurnRate; }

    /** Sets the max turn rate. */
    public void setMaxTurnRate(float maxTurnRate) { this.maxTurnRate = maxTurnRate; }

    /** The shield type. */
    public ShieldType getShieldType() { return shieldType; }

    /** Sets the shield type. */
    public void setShieldType(ShieldType shieldType) { this.shieldType = shieldType; }

    /** Max crew. */
    public float getMaxCrew() { return maxCrew; }

    /** Sets the max crew. */
    public void setMaxCrew(float maxCrew) { this.maxCrew = maxCrew; }

    /** Skeleton crew. */
    public float getMinCrew() { return minCrew; }

    /** Sets the skeleton crew. */
    public void setMinCrew(float minCrew) { this.minCrew = minCrew; }

    /** Cargo capacity. */
    public float getCargo() { return cargo; }

    /** Sets the cargo capacity. */
    public void setCargo(float cargo) { this.cargo = cargo; }

    /** Fuel capacity. */
    public float getFuel() { return fuel; }

    /** Sets the fuel capacity. */
    public void setFuel(float fuel) { this.fuel = fuel; }

    /** Fuel per light-year. */
    public float getFuelPerLY() { return fuelPerLY; }

    /** Sets the fuel per light-year. */
    public void setFuelPerLY(float fuelPerLY) { this.fuelPerLY = fuelPerLY; }

    /** Max burn level. */
    public float getMaxBurn() { return maxBurn; }

    /** Sets the max burn level. */
    public void setMaxBurn(float maxBurn) { this.maxBurn = maxBurn; }

    /** Base value in credits. */
    public float getBaseValue() { return baseValue; }

    /** Sets the base value. */
    public void setBaseValue(float baseValue) { this.baseValue = baseValue; }

    /** CR recovered per day, in percent. */
    public float getCRRecoveryPercentPerDay() { return crRecoveryPercentPerDay; }

    /** Sets the CR recovered per day. */
    public void setCRRecoveryPercentPerDay(float v) { this.crRecoveryPercentPerDay = v; }

    /** Hull repaired per day, in percent. */
    public float getRepairPercentPerDay() { return repairPercentPerDay; }

    /** Sets the hull repaired per day. */
    public void setRepairPercentPerDay(float v) { this.repairPercentPerDay = v; }

    /** Supplies per month (maintenance). */
    public float getSuppliesPerMonth() { return suppliesPerMonth; }

    /** Sets the supplies per month. */
    public void setSuppliesPerMonth(float v) { this.suppliesPerMonth = v; }

    /** The sprite path, or null. */
    public String getSpriteName() { return spriteName; }

    /** Sets the sprite path. */
    public void setSpriteName(String spriteName) { this.spriteName = spriteName; }

    /** The hints (live set). */
    public Set<ShipTypeHints> getHints() { return hints; }

    /** The tags (live set). */
    public Set<String> getTags() { return tags; }

    /** Built-in hull mod ids (live list). */
    public List<String> getBuiltInMods() { return builtInMods; }

    /** True when this hull mod is built in. */
    public boolean isBuiltInMod(String modId) { return builtInMods.contains(modId); }

    /** A copy of the weapon slots. */
    public List<WeaponSlotAPI> getAllWeaponSlotsCopy() { return new ArrayList<>(weaponSlots); }

    /** Adds a weapon slot. */
    public void addWeaponSlot(WeaponSlotAPI slot) { weaponSlots.add(slot); }
}
