package nomad.hullmods;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import nomad.NomadStrings;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadSettings;
import nomad.campaign.works.WorksEffects;

/**
 * Shared install-side base for the three *variant* Nomad Member hull mods.
 * Members differ by two abstract hooks the subclasses implement:
 *   - cargoToZero(): full/hold set cargo to 0; quarters takes the cargo
 *     percentage penalty;
 *   - crewToMin(): full/quarters floor crew at minCrew/maxCrew; hold takes
 *     the max-crew percentage penalty.
 *
 * Dedication is FIXED per variant (NomadDedication). The supply penalty and
 * the handicaps apply to every variant.
 */
public abstract class NomadMemberVariantHullmod extends NomadHullmodBase {

    /** This variant's hull mod id (its dedication + displayed profile key). */
    protected abstract String hullmodId();

    /** true -> cargo to 0 (full/hold); false -> percentage penalty (quarters). */
    protected abstract boolean cargoToZero();

    /** true -> crew to the minCrew/maxCrew floor (full/quarters); false -> percentage (hold). */
    protected abstract boolean crewToMin();

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // All three values are percents, read from settings each time stats are built.
        float cargoP = NomadSettings.getFloat("nomad_member_cargo_penalty", 30f);
        float crewP  = NomadSettings.getFloat("nomad_member_maxcrew_penalty", 30f);
        float suppP  = NomadSettings.getFloat("nomad_member_supplies_penalty", 10f);

        if (cargoToZero()) {
            stats.getCargoMod().modifyMult(id, 0f);
        } else {
            // For example, a penalty of 30 gives a multiplier of 0.7, keeping 70% of cargo.
            stats.getCargoMod().modifyMult(id, 1f - cargoP / 100f);
        }

        if (crewToMin()) {
            // The ratio is minCrew/maxCrew. Multiplying maxCrew by it leaves exactly minCrew
            // berths.
            float ratio = minCrewRatio(stats);
            // A negative ratio means the hull is unknown, so max crew is left untouched.
            if (ratio >= 0f) stats.getMaxCrewMod().modifyMult(id, ratio);
        } else {
            // For example, 30 gives 0.7, so a hull with 100 max crew keeps 70.
            stats.getMaxCrewMod().modifyMult(id, 1f - crewP / 100f);
        }

        // A percentage increase in monthly supplies, applied to every variant.
        stats.getSuppliesPerMonth().modifyPercent(id, suppP);

        // Compulsory handicaps.
        applyHandicaps(stats);

        // Mobile work effects.
        WorksEffects.applyShipStats(stats);
    }

    /** minCrew/maxCrew for the hull, or −1 if unknown (leave crew untouched). */
    private static float minCrewRatio(MutableShipStatsAPI stats) {
        ShipVariantAPI v = stats.getVariant();
        if (v == null) return -1f;
        ShipHullSpecAPI spec = v.getHullSpec();
        // A maxCrew of zero or less would divide by zero, so it is treated as unknown.
        if (spec == null || spec.getMaxCrew() <= 0f) return -1f;
        // For example, min 20 and max 100 give 0.2. The floor at 0 keeps the multiplier
        // non-negative.
        return Math.max(0f, spec.getMinCrew() / spec.getMaxCrew());
    }

    @Override
    protected float[] dedicationFor(MutableShipStatsAPI stats, ShipVariantAPI v) {
        // A fixed profile per variant id. stats and v are ignored.
        return NomadDedication.fixedFor(hullmodId());
    }

    @Override
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) {
        // Never offered in the refit picker.
        return false;
    }

    // One Nomad hull mod per hull: blocked while any other Nomad hull mod is
    // fitted; this variant itself does not block.
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return !carriesOtherNomadMod(ship, hullmodId());
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        return NomadStrings.get("nomad_hullmods", "hm_one_per_hull");
    }
}
