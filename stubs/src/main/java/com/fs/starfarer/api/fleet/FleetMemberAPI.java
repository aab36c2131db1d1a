// Stand-in for Starsector's com.fs.starfarer.api.fleet.FleetMemberAPI: a ship (or fighter wing) in a fleet, with variant, captain, CR and stats that compute.
package com.fs.starfarer.api.fleet;

import java.util.ArrayList;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;

/**
 * A fleet member: id, variant, ship name, captain, repair tracker (CR, mothballed), buffs and
 * stats. {@link #updateStats()} rebuilds the stats as the game does: back to the hull's base values,
 * then each hull mod's {@code applyEffectsBeforeShipCreation}, then the buffs.
 * {@link #fitHullMod} changes the variant as the refit screen does.
 */
public class FleetMemberAPI {

    private static long nextId = 1;

    private final String id;
    private ShipVariantAPI variant;
    private String shipName;
    private PersonAPI captain;
    private final MutableShipStatsAPI stats;
    private final RepairTrackerAPI repairTracker;
    private final BuffManagerAPI buffManager;
    private FleetDataAPI fleetData;

    /** A member of this type with this variant; its stats are computed at once. */
    public FleetMemberAPI(FleetMemberType type, ShipVariantAPI variant) {
        synchronized (FleetMemberAPI.class) {
            this.id = "fm_" + nextId++;
        }
        this.variant = variant;
        this.stats = new MutableShipStatsAPI(this, variant);
        this.buffManager = new BuffManagerAPI(this);
        PersonAPI placeholder = new PersonAPI();
        placeholder.setDefault(true);
        this.captain = placeholder;
        updateStats();
        this.repairTracker = new RepairTrackerAPI(this);
    }

    /**
     * A member from an id: for {@code FIGHTER_WING} a wing id (the member takes the wing's fighter
     * variant); for {@code SHIP} a registered variant id (cloned) or a hull id (an empty variant).
     */
    public FleetMemberAPI(FleetMemberType type, String variantOrWingId) {
        this(type, variantFor(type, variantOrWingId));
    }

    private static ShipVariantAPI variantFor(FleetMemberType type, String key) {
        SettingsAPI s = Global.getSettings();
        if (s == null) throw new IllegalStateException("no settings loaded");
        if (type == FleetMemberType.FIGHTER_WING) {
            FighterWingSpecAPI w = s.getFighterWingSpec(key);
            if (w == null || w.getVariant() == null) throw new IllegalArgumentException("no fighter wing " + key);
            return w.getVariant().clone();
        }
        ShipVariantAPI stock = s.getVariant(key);
        if (stock != null) return stock.clone();
        ShipHullSpecAPI hull = s.getHullSpec(key);
        if (hull == null) throw new IllegalArgumentException("no variant or hull " + key);
        return s.createEmptyVariant(key + "_Hull", hull);
    }

    // ---- identity ----

    /** The member's unique id. */
    public String getId() { return id; }

    /** The ship's name, or null. */
    public String getShipName() { return shipName; }

    /** Sets the ship's name. */
    public void setShipName(String name) { this.shipName = name; }

    /** The variant. */
    public ShipVariantAPI getVariant() { return variant; }

    /**
     * Replaces the variant. {@code withRefit} is the game's refit flag (no effect here);
     * {@code withStatsUpdate} rebuilds the stats.
     */
    public void setVariant(ShipVariantAPI variant, boolean withRefit, boolean withStatsUpdate) {
        this.variant = variant;
        stats.setVariant(variant);
        if (withStatsUpdate) updateStats();
    }

    /** The variant's hull spec, or null. */
    public ShipHullSpecAPI getHullSpec() { return variant == null ? null : variant.getHullSpec(); }

    /** The hull id, or null. */
    public String getHullId() { return getHullSpec() == null ? null : getHullSpec().getHullId(); }

    /** The captain: an officer, the player, or a placeholder ({@code isDefault()}). */
    public PersonAPI getCaptain() { return captain; }

    /** Sets the captain; null puts a placeholder captain back. */
    public void setCaptain(PersonAPI captain) {
        if (captain == null) {
            captain = new PersonAPI();
            captain.setDefault(true);
        }
        this.captain = captain;
    }

    /** CR and mothball state. */
    public RepairTrackerAPI getRepairTracker() { return repairTracker; }

    /** The member's buffs. */
    public BuffManagerAPI getBuffManager() { return buffManager; }

    /** The fleet data (fleet or ship store) holding the member, or null. */
    public FleetDataAPI getFleetData() { return fleetData; }

    /** Set by {@link FleetDataAPI} when the member is added or removed. */
    public void setFleetData(FleetDataAPI fleetData) { this.fleetData = fleetData; }

    // ---- stats ----

    /** The member's stats. */
    public MutableShipStatsAPI getStats() { return stats; }

    /**
     * Rebuilds the stats: every modifier dropped and the bases set from the hull, then each
     * hull mod's {@code applyEffectsBeforeShipCreation(size, stats, modId)}, then
     * every buff re-applied. CR is kept within the new max CR.
     */
    public void updateStats() {
        stats.setVariant(variant);
        stats.resetTo(getHullSpec());
        if (variant != null) {
            for (String modId : variant.getHullMods()) {
                HullModEffect effect = effectOf(modId);
                if (effect != null) effect.applyEffectsBeforeShipCreation(variant.getHullSize(), stats, modId);
            }
        }
        if (buffManager != null) buffManager.applyAll();
        if (repairTracker != null) repairTracker.clampCR();
    }

    /** Cargo capacity: the hull's cargo through the cargo bonus. */
    public float getCargoCapacity() {
        ShipHullSpecAPI h = getHullSpec();
        return h == null ? 0f : Math.max(0f, stats.getCargoMod().computeEffective(h.getCargo()));
    }

    /** Fuel capacity: the hull's fuel through the fuel bonus. */
    public float getFuelCapacity() {
        ShipHullSpecAPI h = getHullSpec();
        return h == null ? 0f : Math.max(0f, stats.getFuelMod().computeEffective(h.getFuel()));
    }

    /** Max crew: the hull's max crew through the max crew bonus. */
    public float getMaxCrew() {
        ShipHullSpecAPI h = getHullSpec();
        return h == null ? 0f : Math.max(0f, stats.getMaxCrewMod().computeEffective(h.getMaxCrew()));
    }

    /** Supplies per month (the stat's modified value). */
    public float getSuppliesPerMonth() { return stats.getSuppliesPerMonth().getModifiedValue(); }

    // ---- hull mods, as the refit screen and the campaign use them ----

    /** Calls {@code advanceInCampaign(this, amount)} on each hull mod's script (every campaign frame). */
    public void advanceInCampaign(float amount) {
        if (variant == null) return;
        for (String modId : new ArrayList<>(variant.getHullMods())) {
            HullModEffect effect = effectOf(modId);
            if (effect != null) effect.advanceInCampaign(this, amount);
        }
    }

    /**
     * Why the refit screen would not fit this hull mod now, or null when it would: unknown or
     * already fitted, not offered by the picker, not applicable (the script's reason), or short of OP.
     */
    public String getFitProblem(String modId) {
        SettingsAPI s = Global.getSettings();
        HullModSpecAPI spec = s == null ? null : s.getHullModSpec(modId);
        if (spec == null) return "no hull mod " + modId;
        if (variant == null) return "no variant";
        if (variant.hasHullMod(modId)) return "already fitted";
        ShipAPI ship = new ShipAPI(this);
        HullModEffect effect = spec.getEffect();
        if (spec.isHidden() || spec.isHiddenEverywhere()
                || (effect != null && !effect.showInRefitScreenModPickerFor(ship))) {
            return "not offered in the refit screen";
        }
        if (effect != null && !effect.isApplicableToShip(ship)) {
            String reason = effect.getUnapplicableReason(ship);
            return reason != null ? reason : "not applicable";
        }
        if (spec.getCostFor(variant.getHullSize()) > variant.getUnusedOP(null)) return "not enough ordnance points";
        return null;
    }

    /** Fits a hull mod as the refit screen does (checks, add, stats update). True when fitted. */
    public boolean fitHullMod(String modId) {
        if (getFitProblem(modId) != null) return false;
        variant.addMod(modId);
        updateStats();
        return true;
    }

    private static HullModEffect effectOf(String modId) {
        SettingsAPI s = Global.getSettings();
        HullModSpecAPI spec = s == null ? null : s.getHullModSpec(modId);
        return spec == null ? null : spec.getEffect();
    }

    @Override
    public String toString() {
        return "FleetMember[" + id + " " + getHullId() + (shipName != null ? " " + shipName : "") + "]";
    }
}
