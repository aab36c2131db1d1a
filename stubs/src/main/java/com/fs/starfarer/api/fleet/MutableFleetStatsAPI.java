// Stand-in for Starsector's com.fs.starfarer.api.fleet.MutableFleetStatsAPI: a fleet's stat bonuses (sensors, profile, burn) and named stats.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.StatBonus;

/** Fleet-wide bonuses: detected range (profile), sensor range, max burn, and named stats. */
public class MutableFleetStatsAPI {

    private final StatBonus detectedRangeMod = new StatBonus();
    private final StatBonus sensorRangeMod = new StatBonus();
    private final StatBonus fleetwideMaxBurnMod = new StatBonus();
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    /** Bonus on the range the fleet is detected at (its sensor profile). */
    public StatBonus getDetectedRangeMod() { return detectedRangeMod; }

    /** Bonus on the fleet's sensor range. */
    public StatBonus getSensorRangeMod() { return sensorRangeMod; }

    /** Bonus on the fleet's max burn. */
    public StatBonus getFleetwideMaxBurnMod() { return fleetwideMaxBurnMod; }

    /** Named stats (base 1) and bonuses ("survey_cost_mult", "ground_attack_mod"...). */
    public DynamicStatsAPI getDynamic() { return dynamic; }
}
