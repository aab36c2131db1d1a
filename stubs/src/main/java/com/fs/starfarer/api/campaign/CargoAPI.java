// Stand-in for Starsector's com.fs.starfarer.api.campaign.CargoAPI: commodities, items, weapons, crew and credits.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cargo hold: commodity quantities (fractional), special items, weapons and fighter wings by
 * count, credits and mothballed ships. A fleet's cargo takes its capacities from the fleet's members.
 */
public class CargoAPI {

    /** The kinds of stack a cargo holds. */
    public enum CargoItemType {
        /** A commodity, by commodity id. */
        RESOURCES,
        /** A special item, by {@link SpecialItemData}. */
        SPECIAL,
        /** A weapon, by weapon id. */
        WEAPONS,
        /** A fighter wing, by wing id. */
        FIGHTER_CHIP
    }

    /** A float amount that can be read, set, added to and subtracted from (the credits). */
    public static class MutableValue {
        private float value;

        /** The amount. */
        public float get() {
            return value;
        }

        /** Sets the amount. */
        public void set(float value) {
            this.value = value;
        }

        /** Adds to the amount. */
        public void add(float amount) {
            value += amount;
        }

        /** Subtracts from the amount. */
        public void subtract(float amount) {
            value -= amount;
        }
    }

    private static final float EPS = 1e-4f;

    private final Map<String, Float> commodities = new LinkedHashMap<String, Float>();
    private final Map<SpecialItemData, Float> specials = new LinkedHashMap<SpecialItemData, Float>();
    private final Map<String, Float> weapons = new LinkedHashMap<String, Float>();
    private final Map<String, Float> fighters = new LinkedHashMap<String, Float>();
    private final MutableValue credits = new MutableValue();
    private FleetDataAPI mothballed;
    private CampaignFleetAPI fleet;

    /** An empty cargo with no limits. */
    public CargoAPI() {
    }

    /** An empty cargo with no limits ({@code unlimitedStacks} is accepted for the factory). */
    public CargoAPI(boolean unlimitedStacks) {
    }

    /** Host hook: ties this cargo to a fleet, whose members then give the capacities. */
    public void setFleet(CampaignFleetAPI fleet) {
        this.fleet = fleet;
    }

    // ---- commodities ----

    /** Units of a commodity aboard. */
    public float getCommodityQuantity(String id) {
        Float q = commodities.get(id);
        return q == null ? 0f : q;
    }

    /** Adds units of a commodity (a negative amount removes). */
    public void addCommodity(String id, float quantity) {
        float q = getCommodityQuantity(id) + quantity;
        if (q <= EPS) commodities.remove(id);
        else commodities.put(id, q);
    }

    /** Removes units of a commodity, never below zero. */
    public void removeCommodity(String id, float quantity) {
        addCommodity(id, -Math.min(quantity, getCommodityQuantity(id)));
    }

    /** The commodities aboard, id to units (a copy). */
    public Map<String, Float> getCommodities() {
        return new LinkedHashMap<String, Float>(commodities);
    }

    /** Crew aboard, in whole heads. */
    public int getCrew() {
        return (int) Math.floor(getCommodityQuantity("crew") + EPS);
    }

    /** Adds crew. */
    public void addCrew(int count) {
        addCommodity("crew", count);
    }

    /** Removes crew. */
    public void removeCrew(int count) {
        removeCommodity("crew", count);
    }

    /** Fuel aboard. */
    public float getFuel() {
        return getCommodityQuantity("fuel");
    }

    /** Adds fuel. */
    public void addFuel(float amount) {
        addCommodity("fuel", amount);
    }

    /** Supplies aboard. */
    public float getSupplies() {
        return getCommodityQuantity("supplies");
    }

    /** Adds supplies. */
    public void addSupplies(float amount) {
        addCommodity("supplies", amount);
    }

    /** The credits held. */
    public MutableValue getCredits() {
        return credits;
    }

    // ---- items, weapons, wings ----

    /** Adds special items. */
    public void addSpecial(SpecialItemData data, float quantity) {
        addItems(CargoItemType.SPECIAL, data, quantity);
    }

    /** Adds weapons by weapon id. */
    public void addWeapons(String id, int count) {
        addItems(CargoItemType.WEAPONS, id, count);
    }

    /** Adds fighter wings by wing id. */
    public void addFighters(String id, int count) {
        addItems(CargoItemType.FIGHTER_CHIP, id, count);
    }

    /** Units aboard of the stack of this type and data (a commodity id, weapon or wing id, or item data). */
    public float getQuantity(CargoItemType type, Object data) {
        if (type == CargoItemType.RESOURCES) return getCommodityQuantity((String) data);
        Float q = mapFor(type).get(data);
        return q == null ? 0f : q;
    }

    /** Adds units of the stack of this type and data. */
    public void addItems(CargoItemType type, Object data, float quantity) {
        if (data == null) return;
        if (type == CargoItemType.RESOURCES) {
            addCommodity((String) data, quantity);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<Object, Float> m = (Map<Object, Float>) (Map<?, Float>) mapFor(type);
        Float cur = m.get(data);
        float q = (cur == null ? 0f : cur) + quantity;
        if (q <= EPS) m.remove(data);
        else m.put(data, q);
    }

    /** Removes units of the stack of this type and data, never below zero. */
    public void removeItems(CargoItemType type, Object data, float quantity) {
        addItems(type, data, -Math.min(quantity, getQuantity(type, data)));
    }

    private Map<?, Float> mapFor(CargoItemType type) {
        switch (type) {
            case SPECIAL: return specials;
            case WEAPONS: return weapons;
            case FIGHTER_CHIP: return fighters;
            default: return commodities;
        }
    }

    // ---- whole cargo ----

    /** Adds everything in {@code other} (not its credits or ships) to this cargo. */
    public void addAll(CargoAPI other) {
        if (other == null || other == this) return;
        for (Map.Entry<String, Float> e : other.commodities.entrySet()) addCommodity(e.getKey(), e.getValue());
        for (Map.Entry<SpecialItemData, Float> e : other.specials.entrySet()) {
            addItems(CargoItemType.SPECIAL, e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Float> e : other.weapons.entrySet()) {
            addItems(CargoItemType.WEAPONS, e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Float> e : other.fighters.entrySet()) {
            addItems(CargoItemType.FIGHTER_CHIP, e.getKey(), e.getValue());
        }
    }

    /** Removes every commodity, item, weapon and wing (not credits or ships). */
    public void clear() {
        commodities.clear();
        specials.clear();
        weapons.clear();
        fighters.clear();
    }

    /** The mothballed ships kept in this cargo (a storage's ships). */
    public FleetDataAPI getMothballedShips() {
        if (mothballed == null) mothballed = new FleetDataAPI(null);
        return mothballed;
    }

    // ---- capacity ----

    /** Cargo capacity: the fleet members' cargo capacity, or no limit without a fleet. */
    public float getMaxCapacity() {
        if (fleet == null) return Float.MAX_VALUE;
        float sum = 0f;
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) sum += m.getCargoCapacity();
        return sum;
    }

    /** Fuel capacity: the fleet members' fuel capacity, or no limit without a fleet. */
    public float getMaxFuel() {
        if (fleet == null) return Float.MAX_VALUE;
        float sum = 0f;
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) sum += m.getFuelCapacity();
        return sum;
    }

    /** Personnel capacity: the fleet members' maximum crew, or no limit without a fleet. */
    public float getMaxPersonnel() {
        if (fleet == null) return Float.MAX_VALUE;
        float sum = 0f;
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) sum += m.getMaxCrew();
        return sum;
    }

    /** Crew plus marines aboard. */
    public float getTotalPersonnel() {
        return getCommodityQuantity("crew") + getCommodityQuantity("marines");
    }

    /** Cargo space used: one per unit of everything but fuel, crew and marines. */
    public float getSpaceUsed() {
        float used = 0f;
        for (Map.Entry<String, Float> e : commodities.entrySet()) {
            String id = e.getKey();
            if ("fuel".equals(id) || "crew".equals(id) || "marines".equals(id)) continue;
            used += e.getValue();
        }
        for (Float q : specials.values()) used += q;
        for (Float q : weapons.values()) used += q;
        for (Float q : fighters.values()) used += q;
        return used;
    }
}
