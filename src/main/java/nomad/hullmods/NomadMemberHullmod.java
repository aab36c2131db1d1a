package nomad.hullmods;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import nomad.NomadStrings;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.NomadCapacity;
import nomad.campaign.works.WorksEffects;

/**
 * Nomad Member (install side).
 *
 * A member trades cargo and bunks, scaled by its dedication, plus supply
 * upkeep for a slice of the fleet's shared capacity. The effect wiring in
 * applyDedication is shared with the flagship.
 */
public class NomadMemberHullmod extends NomadHullmodBase {

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // The flagship calls applyDedication with this same supplies key.
        applyDedication(stats, id, "nomad_member_supplies_penalty");
        WorksEffects.applyShipStats(stats);
    }

    /**
     * Dedication-scaled cargo and max crew, the supply penalty read from
     * {@code suppliesKey}, and the handicaps.
     */
    static void applyDedication(MutableShipStatsAPI stats, String id, String suppliesKey) {
        // Dedication comes from live stats. dc[0] scales cargo and dc[1] scales max crew.
        float[] dc = NomadDedication.forMemberMod(stats, stats.getVariant());
        stats.getCargoMod().modifyMult(id, NomadCapacity.cargoMult(dc[0]));
        // With no variant or hull spec, both crew bounds stay 0 when passed to crewMult.
        float minCrew = 0f;
        float maxCrew = 0f;
        if (stats.getVariant() != null && stats.getVariant().getHullSpec() != null) {
            minCrew = stats.getVariant().getHullSpec().getMinCrew();
            maxCrew = stats.getVariant().getHullSpec().getMaxCrew();
        }
        stats.getMaxCrewMod().modifyMult(id, NomadCapacity.crewMult(dc[1], minCrew, maxCrew));
        // A percentage increase in monthly supplies. The default of 10 means +10%.
        stats.getSuppliesPerMonth().modifyPercent(id, NomadSettings.getFloat(suppliesKey, 10f));
        // Handicaps are applied last, after the member's own cargo, crew and supply effects.
        applyHandicaps(stats);
    }

    @Override
    protected float[] dedicationFor(MutableShipStatsAPI stats, ShipVariantAPI v) {
        return NomadDedication.forMemberMod(stats, v);
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Excluding its own id keeps an already-fitted member mod applicable.
        return !carriesOtherNomadMod(ship, "nomad_member");
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        return NomadStrings.get("nomad_hullmods", "hm_one_per_hull");
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) return pct("nomad_dedication_default_cargo", 30f);
        if (index == 1) return pct("nomad_member_supplies_penalty", 10f);
        return null;
    }
}
