package nomad.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

import nomad.campaign.econ.NomadCapacity;
import nomad.data.NomadFleetData;

/**
 * Capacity (space/berths) helpers for the flotilla: per-ship capacity deltas from the
 * cargo/quarters dedication ({@link NomadDedication}), fitted capacity, fleet-wide totals and
 * supplies per month.
 */
public class NomadCapacityUtil {

    /** The Nomad hullmod id on {@code variant}, or null if absent. */
    private static String nomadModId(ShipVariantAPI variant) {
        // If a variant carries several of these hullmods, the first in ALL_HULLMOD_IDS order is
        // the one whose multiplier is divided out.
        for (String id : NomadManager.ALL_HULLMOD_IDS) {
            if (variant.hasHullMod(id)) return id;
        }
        return null;
    }

    /**
     * The capacity a ship gives to the flotilla for the given cargo / quarters dedication
     * percentages. Zero when the variant or its hull spec is missing.
     */
    public static NomadCapacity.Capacity forShip(MutableShipStatsAPI stats, ShipVariantAPI variant, float cargoLossPct, float quarterLossPct) {
        if (variant == null || variant.getHullSpec() == null) return new NomadCapacity.Capacity(0f, 0f);
        float[] dedication = NomadDedication.of(stats, variant);
        // The mod id is looked up only for dedicated ships; a null id makes the stats read as they
        // stand.
        return delta(stats, variant.getHullSpec(), cargoLossPct, quarterLossPct, dedication,
                dedication == null ? null : nomadModId(variant));
    }

    /**
     * The ship's cargo and berths as if its dedication multiplier were not applied. Without
     * stats, the hull spec's cargo and max crew.
     */
    public static NomadCapacity.Capacity fittedCapacity(MutableShipStatsAPI stats, ShipVariantAPI variant) {
        if (variant == null || variant.getHullSpec() == null) return new NomadCapacity.Capacity(0f, 0f);
        ShipHullSpecAPI hull = variant.getHullSpec();
        if (stats == null) {
            return new NomadCapacity.Capacity(hull.getCargo(), hull.getMaxCrew());
        }
        float[] dedication = NomadDedication.of(stats, variant);
        String modId = dedication == null ? null : nomadModId(variant);
        float cargo = asOtherwiseFitted(stats.getCargoMod(), hull.getCargo(), modId,
                dedication == null ? 1f : NomadCapacity.cargoMult(dedication[0]));
        float berth = asOtherwiseFitted(stats.getMaxCrewMod(), hull.getMaxCrew(), modId,
                dedication == null ? 1f : NomadCapacity.crewMult(dedication[1], hull.getMinCrew(), hull.getMaxCrew()));
        return new NomadCapacity.Capacity(cargo, berth);
    }

    /**
     * The skeleton crew for a ship: its fitted berths scaled by the hull's minCrew / maxCrew
     * ratio (clamped to 0..1). 0 when there is no hull spec or maxCrew is not positive.
     */
    public static float skeletonCrew(MutableShipStatsAPI stats, ShipVariantAPI variant) {
        if (variant == null || variant.getHullSpec() == null
                || variant.getHullSpec().getMaxCrew() <= 0f) return 0f;
        ShipHullSpecAPI hull = variant.getHullSpec();
        // Clamped so a hull with minCrew above maxCrew keeps all berths. Example: minCrew 20,
        // maxCrew 100 and 120 fitted berths give 24.
        float keepFrac = Math.max(0f, Math.min(1f, hull.getMinCrew() / hull.getMaxCrew()));
        return fittedCapacity(stats, variant).berths * keepFrac;
    }

    /** Fleet-wide capacity from a fleet's data. */
    public static NomadCapacity.Capacity forFleetData(FleetDataAPI fleetData) {
        return forMembers(fleetData == null ? null : fleetData.getMembersListCopy());
    }

    /** Fleet-wide capacity summed over the dedicated Nomad members. Null members are skipped. */
    public static NomadCapacity.Capacity forMembers(List<FleetMemberAPI> members) {
        float cargo = 0f, berths = 0f;
        if (members != null) {
            for (FleetMemberAPI m : members) {
                if (m == null || m.getVariant() == null) continue;
                ShipVariantAPI variant = m.getVariant();
                float[] dedication = NomadDedication.of(m, variant);
                String modId = dedication == null ? null : nomadModId(variant);
                ShipHullSpecAPI hull = variant.getHullSpec();
                // Ships without a dedication, a Nomad hullmod id or a hull spec add nothing to the
                // totals.
                if (dedication == null || modId == null || hull == null) continue;
                // The ship's own dedication doubles as the loss, so this is the share it currently
                // gives up.
                NomadCapacity.Capacity c = delta(m.getStats(), hull, dedication[0], dedication[1], dedication, modId);
                cargo += c.space;
                berths += c.berths;
            }
        }
        return new NomadCapacity.Capacity(cargo, berths);
    }

    /**
     * The flotilla's capacity: the frozen values when capacity is frozen, otherwise computed
     * from the fleet (0 without a fleet).
     */
    public static NomadCapacity.Capacity forFlotilla(NomadFleetData data, CampaignFleetAPI fleet) {
        // Frozen values win even when a fleet is given.
        if (data != null && data.isCapacityFrozen()) {
            return new NomadCapacity.Capacity(data.getFrozenSpace(), data.getFrozenBerths());
        }
        return fleet == null ? new NomadCapacity.Capacity(0f, 0f) : forFleetData(fleet.getFleetData());
    }

    /** Fleet-wide supplies per month from a fleet's data. */
    public static float suppliesPerMonth(FleetDataAPI fleetData) {
        return fleetData == null ? 0f : suppliesPerMonth(fleetData.getMembersListCopy());
    }

    /** Fleet-wide supplies per month summed over the members. */
    public static float suppliesPerMonth(List<FleetMemberAPI> members) {
        float supplies = 0f;
        if (members != null) {
            for (FleetMemberAPI m : members) {
                if (m == null || m.getStats() == null || m.getStats().getSuppliesPerMonth() == null) continue;
                supplies += m.getStats().getSuppliesPerMonth().getModifiedValue();
            }
        }
        return supplies;
    }

    /**
     * The capacity a hull gives up for the given loss percentages: its otherwise-fitted cargo
     * and berths times the lost share, floored at 0. Without stats, computed from the hull spec.
     */
    private static NomadCapacity.Capacity delta(MutableShipStatsAPI stats, ShipHullSpecAPI hull, float cargoLossPct, float quarterLossPct, float[] dedication, String modId) {
        if (stats == null) {
            // Without stats the hull spec is used directly and no dedication is divided out.
            return NomadCapacity.shipDelta(new NomadCapacity.ShipStats(hull.getCargo(), hull.getMinCrew(), hull.getMaxCrew(),
                    cargoLossPct, quarterLossPct));
        }
        String fittedModId = dedication == null ? null : modId;
        // Fitted cargo times the lost share. Example: 500 otherwise-fitted cargo with
        // cargoMult(loss) of 0.7 gives 150.
        float cargo = asOtherwiseFitted(stats.getCargoMod(), hull.getCargo(), fittedModId,
                dedication == null ? 1f : NomadCapacity.cargoMult(dedication[0])) * (1f - NomadCapacity.cargoMult(cargoLossPct));
        float berth = asOtherwiseFitted(stats.getMaxCrewMod(), hull.getMaxCrew(), fittedModId,
                dedication == null ? 1f : NomadCapacity.crewMult(dedication[1], hull.getMinCrew(), hull.getMaxCrew()))
                * (1f - NomadCapacity.crewMult(quarterLossPct, hull.getMinCrew(), hull.getMaxCrew()));
        // A multiplier above 1 would make the lost share negative; the floor keeps it at 0.
        return new NomadCapacity.Capacity(Math.max(0f, cargo), Math.max(0f, berth));
    }

    /**
     * Read a value as if {@code modId}'s multiplier were not applied. A non-zero multiplier is
     * divided out; a near-zero one is removed temporarily and restored afterwards.
     */
    private static float asOtherwiseFitted(StatBonus bonus, float base, String modId, float mult) {
        // No stat bonus reads as 0, not as the base value.
        if (bonus == null) return 0f;
        if (modId == null) return bonus.computeEffective(base);
        // Dividing by the multiplier recovers the unmultiplied value: 300 effective under 0.6
        // gives 500. Near zero that division blows up, hence the branch below.
        if (mult > 0.0001f) return bonus.computeEffective(base) / mult;
        // This changes the shared StatBonus; the finally puts the multiplier back even when
        // computeEffective throws.
        bonus.unmodifyMult(modId);
        try { return bonus.computeEffective(base);
        } finally { bonus.modifyMult(modId, mult); }
    }
}
