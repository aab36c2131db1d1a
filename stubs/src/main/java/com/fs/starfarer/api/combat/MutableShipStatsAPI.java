// Stand-in for Starsector's com.fs.starfarer.api.combat.MutableShipStatsAPI: a ship's stats that compute, reset to the hull's base values on update.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

/**
 * A ship's (or member's) stats. Each stat holds a base value and modifiers by source id;
 * {@link #resetTo} drops every modifier and sets the bases from a hull spec, as a stats update does.
 */
public class MutableShipStatsAPI {

    /** Max combat readiness a hull starts from. */
    public static final float BASE_MAX_CR = 0.7f;

    private final FleetMemberAPI member;
    private ShipVariantAPI variant;

    private final MutableStat maxSpeed = new MutableStat(0f);
    private final MutableStat maxTurnRate = new MutableStat(0f);
    private final MutableStat fluxCapacity = new MutableStat(0f);
    private final MutableStat fluxDissipation = new MutableStat(0f);
    private final MutableStat maxCombatReadiness = new MutableStat(0f);
    private final MutableStat suppliesPerMonth = new MutableStat(0f);
    private final MutableStat maxBurnLevel = new MutableStat(0f);
    private final MutableStat ballisticRoFMult = new MutableStat(1f);
    private final MutableStat energyRoFMult = new MutableStat(1f);
    private final MutableStat missileRoFMult = new MutableStat(1f);
    private final MutableStat combatWeaponRepairTimeMult = new MutableStat(1f);
    private final MutableStat combatEngineRepairTimeMult = new MutableStat(1f);
    private final MutableStat baseCRRecoveryRatePercentPerDay = new MutableStat(0f);
    private final MutableStat repairRatePercentPerDay = new MutableStat(0f);
    private final StatBonus cargoMod = new StatBonus();
    private final StatBonus fuelMod = new StatBonus();
    private final StatBonus maxCrewMod = new StatBonus();
    private final StatBonus peakCRDuration = new StatBonus();
    private final StatBonus beamPDWeaponRangeBonus = new StatBonus();
    private final StatBonus nonBeamPDWeaponRangeBonus = new StatBonus();
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    /** Stats for {@code member} (may be null) and {@code variant}. */
    public MutableShipStatsAPI(FleetMemberAPI member, ShipVariantAPI variant) {
        this.member = member;
        this.variant = variant;
    }

    /** Drops every modifier and sets each base value from {@code hull} (zeros when null). */
    public void resetTo(ShipHullSpecAPI hull) {
        for (MutableStat s : new MutableStat[] {maxSpeed, maxTurnRate, fluxCapacity, fluxDissipation,
                maxCombatReadiness, suppliesPerMonth, maxBurnLevel,
                ballisticRoFMult, energyRoFMult, missileRoFMult, combatWeaponRepairTimeMult,
                combatEngineRepairTimeMult, baseCRRecoveryRatePercentPerDay, repairRatePercentPerDay}) {
            s.unmodifyAll();
        }
        for (StatBonus b : new StatBonus[] {cargoMod, fuelMod, maxCrewMod, peakCRDuration,
                beamPDWeaponRangeBonus, nonBeamPDWeaponRangeBonus}) {
            b.unmodifyAll();
        }
        dynamic.clear();
        boolean h = hull != null;
        maxSpeed.setBaseValue(h ? hull.getEngineSpec().getMaxSpeed() : 0f);
        maxTurnRate.setBaseValue(h ? hull.getMaxTurnRate() : 0f);
        fluxCapacity.setBaseValue(h ? hull.getFluxCapacity() : 0f);
        fluxDissipation.setBaseValue(h ? hull.getFluxDissipation() : 0f);
        maxCombatReadiness.setBaseValue(BASE_MAX_CR);
        suppliesPerMonth.setBaseValue(h ? hull.getSuppliesPerMonth() : 0f);
        maxBurnLevel.setBaseValue(h ? hull.getMaxBurn() : 0f);
        baseCRRecoveryRatePercentPerDay.setBaseValue(h ? hull.getCRRecoveryPercentPerDay() : 0f);
        repairRatePercentPerDay.setBaseValue(h ? hull.getRepairPercentPerDay() : 0f);
    }

    /** The fleet member these stats belong to, or null. */
    public FleetMemberAPI getFleetMember() { return member; }

    /** The variant these stats are for. */
    public ShipVariantAPI getVariant() { return variant; }

    /** Points the stats at another variant (when the member's variant is replaced). */
    public void setVariant(ShipVariantAPI variant) { this.variant = variant; }

    /** Top speed. */
    public MutableStat getMaxSpeed() { return maxSpeed; }

    /** Max turn rate. */
    public MutableStat getMaxTurnRate() { return maxTurnRate; }

    /** Flux capacity. */
    public MutableStat getFluxCapacity() { return fluxCapacity; }

    /** Flux dissipation. */
    public MutableStat getFluxDissipation() { return fluxDissipation; }

    /** Max combat readiness, as a fraction (base 0.7). */
    public MutableStat getMaxCombatReadiness() { return maxCombatReadiness; }

    /** Supplies per month (maintenance). */
    public MutableStat getSuppliesPerMonth() { return suppliesPerMonth; }

    /** Max burn level. */
    public MutableStat getMaxBurnLevel() { return maxBurnLevel; }

    /** Ballistic rate of fire multiplier (base 1). */
    public MutableStat getBallisticRoFMult() { return ballisticRoFMult; }

    /** Energy rate of fire multiplier (base 1). */
    public MutableStat getEnergyRoFMult() { return energyRoFMult; }

    /** Missile rate of fire multiplier (base 1). */
    public MutableStat getMissileRoFMult() { return missileRoFMult; }

    /** Weapon repair time multiplier in combat (base 1). */
    public MutableStat getCombatWeaponRepairTimeMult() { return combatWeaponRepairTimeMult; }

    /** Engine repair time multiplier in combat (base 1). */
    public MutableStat getCombatEngineRepairTimeMult() { return combatEngineRepairTimeMult; }

    /** CR recovered per day, in percent. */
    public MutableStat getBaseCRRecoveryRatePercentPerDay() { return baseCRRecoveryRatePercentPerDay; }

    /** Hull repaired per day, in percent. */
    public MutableStat getRepairRatePercentPerDay() { return repairRatePercentPerDay; }

    /** Bonus on the hull's cargo capacity. */
    public StatBonus getCargoMod() { return cargoMod; }

    /** Bonus on the hull's fuel capacity. */
    public StatBonus getFuelMod() { return fuelMod; }

    /** Bonus on the hull's max crew. */
    public StatBonus getMaxCrewMod() { return maxCrewMod; }

    /** Bonus on the hull's peak performance time. */
    public StatBonus getPeakCRDuration() { return peakCRDuration; }

    /** Bonus on beam point-defence weapons' range. */
    public StatBonus getBeamPDWeaponRangeBonus() { return beamPDWeaponRangeBonus; }

    /** Bonus on non-beam point-defence weapons' range. */
    public StatBonus getNonBeamPDWeaponRangeBonus() { return nonBeamPDWeaponRangeBonus; }

    /** Named stats and bonuses. */
    public DynamicStatsAPI getDynamic() { return dynamic; }
}
