package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;

import nomad.NomadStrings;
import nomad.data.NomadFleetData;

/**
 * Moving crew between the flotilla's residents and the player's cargo. Taking crew out costs
 * the crew commodity's base price per head and must leave the reserve
 * ({@code nomad_crew_extract_reserve}) aboard; putting crew back is free.
 */
public final class NomadCrew {

    private NomadCrew() {}

    /** The base price of one crew. */
    public static float crewBasePrice() {
        return Global.getSettings().getCommoditySpec("crew").getBasePrice();
    }

    private static float reserve() { return NomadSettings.getFloat("nomad_crew_extract_reserve", 10f); }

    /** What {@code count} crew cost to take. */
    public static int priceToTake(int count) {
        // Negative counts cost 0; the total is rounded, so 3 crew at 12.5 each cost 38.
        return Math.round(crewBasePrice() * Math.max(0, count));
    }

    /**
     * A take is allowed when it is positive, leaves the reserve among the residents, and the
     * player can pay for it.
     */
    public static boolean canTakeCrew(int count) {
        if (count <= 0) return false;
        // Residents are rounded before the check: 14.6 residents round to 15, so with reserve 10
        // at most 5 can be taken.
        if (Math.round(NomadFleetData.getInstance().getResidents()) < count + reserve()) return false;
        return Global.getSector().getPlayerFleet().getCargo().getCredits().get() >= priceToTake(count);
    }

    /**
     * Take crew from the flotilla's residents into the player's cargo, paying for them, and
     * record it in the history. Returns the number taken (0 when {@link #canTakeCrew} fails).
     */
    public static int takeCrewFromFlotilla(int count) {
        // All checks pass before anything changes, so a refused take moves no credits or crew.
        if (!canTakeCrew(count)) return 0;
        NomadFleetData data = NomadFleetData.getInstance();
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        cargo.getCredits().subtract(priceToTake(count));
        data.setResidents(data.getResidents() - count);
        cargo.addCrew(count);
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_crew_out", count));
        return count;
    }

    /**
     * Move crew from the player's cargo to the flotilla's residents, up to what the cargo holds,
     * and record it in the history. Returns the number moved (0 when there is none).
     */
    public static int addCrewToFlotilla(int count) {
        if (count <= 0) return 0;
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        // Capped at the crew the cargo holds; putting crew back costs nothing.
        int taken = Math.min(count, cargo.getCrew());
        if (taken <= 0) return 0;
        cargo.removeCrew(taken);
        NomadFleetData data = NomadFleetData.getInstance();
        data.setResidents(data.getResidents() + taken);
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_crew_in", taken));
        return taken;
    }
}
