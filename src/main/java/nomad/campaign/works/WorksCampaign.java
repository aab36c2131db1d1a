package nomad.campaign.works;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.PlayerFleetPersonnelTracker;
import com.fs.starfarer.api.impl.campaign.velfield.SlipstreamVisibilityManager;
import com.fs.starfarer.api.util.Misc;


import nomad.campaign.NomadSettings;
import nomad.data.NomadFleetData;

/**
 * The tick-driven Works effects: Harbor Days' stability bonus and resident
 * intake at a nearby player colony, Wayfinding Loft's slipstream reveal, and
 * Levy Hall's monthly marine XP.
 */
public final class WorksCampaign {
    private WorksCampaign() {}

    private static final String HARBOR_MOD_ID = "nomad_harbor_days";

    private static float settingFloat(String key, float fallback) {
        return NomadSettings.getFloat(key, fallback);
    }

    /** True if {@link WorksSuspension} counts this Work as active. */
    private static boolean isActive(NomadFleetData data, String workId) {
        return WorksSuspension.isActive(data, workId);
    }

    /** Per-tick effects; does nothing without a flagship fleet, data or sector. */
    public static void onTick(CampaignFleetAPI flagship, NomadFleetData data, float months) {
        if (flagship == null || data == null || Global.getSector() == null) return;
        harborDays(flagship, data, months);
        wayfinding(flagship, data);
    }

    /** Month-end effects: Levy Hall's marine XP. */
    public static void onMonthEnd(NomadFleetData data) {
        if (data == null || Global.getSector() == null) return;
        if (isActive(data, "levy_hall")) levyMarineXp();
    }

    /** Applies the Harbor Days stability bonus to the colony the flagship is near, moving it when the host changes. */
    private static void harborDays(CampaignFleetAPI flagship, NomadFleetData data, float months) {
        // While Harbor Days is inactive, host is null, so the release below removes any bonus
        // still standing.
        MarketAPI host = isActive(data, "harbor_days")
                ? orbitedColony(flagship, settingFloat("nomad_work_harbor_days_radius", 500f)) : null;
        String hostId = host != null ? host.getId() : null;

        // Host changed or gone: release the previous market's bonus first.
        String prev = data.getHarborMarketId();
        // The bonus is released only when the host differs. The same host keeps its modifier, and
        // the call below sets it again under the same id.
        if (prev != null && !prev.equals(hostId)) {
            MarketAPI old = market(prev);
            if (old != null) old.getStability().unmodify(HARBOR_MOD_ID);
        }

        if (host != null) {
            host.getStability().modifyFlat(HARBOR_MOD_ID,
                    settingFloat("nomad_work_harbor_days_stability", 2f), "Harbor Days");
            // Intake runs only on ticks spent near a host colony.
            intake(data, months);
        }
        // The id is stored even when null, so the next tick and clearHarbor know nothing is
        // standing.
        data.setHarborMarketId(hostId);
    }

    /**
     * The first player-owned, populated colony whose planet is within
     * {@code radius} of the flagship (measured from the planet's surface), or
     * null when the fleet has no containing location.
     */
    private static MarketAPI orbitedColony(CampaignFleetAPI flagship, float radius) {
        LocationAPI loc = flagship.getContainingLocation();
        if (loc == null) return null;
        // If several colonies are in range, the first one in getPlanets order wins.
        for (PlanetAPI planet : loc.getPlanets()) {
            if (planet == null || planet.getMarket() == null) continue;
            MarketAPI m = planet.getMarket();
            // Skips colonies not owned by the player and those of size 0 or less.
            if (!m.isPlayerOwned() || m.getSize() <= 0) continue;
            // The distance is measured to the planet's centre. Radius 500 with a planet radius of
            // 150 reaches 650 from the centre.
            if (Misc.getDistance(flagship.getLocation(), planet.getLocation()) <= radius + planet.getRadius()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Moves residents aboard at the Harbor Days intake rate, never past the
     * cached berth capacity.
     */
    private static void intake(NomadFleetData data, float months) {
        // Free can be fractional. With 10 berths and 8.5 residents, rate 3 over 0.1 months takes
        // 0.3; over a full month it takes 1.5, capped by free space.
        float free = data.getCachedBerths() - data.getResidents();
        if (free <= 0f) return;
        float rate = settingFloat("nomad_work_harbor_days_intake_per_month", 3f);
        float take = Math.min(free, rate * months);
        // A months or rate of 0 or below makes take 0 or less, so nothing is added.
        if (take > 0f) {
            data.setResidents(data.getResidents() + take);
            data.addMonthGrown(take);
        }
    }

    /** Release whatever harbor bonus is standing and forget its market. */
    public static void clearHarbor(NomadFleetData data) {
        if (data == null || Global.getSector() == null) return;
        String prev = data.getHarborMarketId();
        // Without a stored id this does nothing. If the market is gone, the id is still forgotten.
        if (prev != null) {
            MarketAPI m = market(prev);
            if (m != null) m.getStability().unmodify(HARBOR_MOD_ID);
            data.setHarborMarketId(null);
        }
    }

    private static MarketAPI market(String id) {
        // Linear search over a copy of all markets; a null id or null economy gives null.
        if (id == null || Global.getSector().getEconomy() == null) return null;
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (id.equals(m.getId())) return m;
        }
        return null;
    }

    /** The hyperspace reveal radius in light-years, or 0 when Wayfinding Loft is not active. */
    public static float wayfindingRevealLy(NomadFleetData data) {
        // A configured radius of 0 or below also turns the reveal off, because of the check in
        // wayfinding.
        return isActive(data, "wayfinding_loft")
                ? settingFloat("nomad_work_wayfinding_loft_reveal_ly", 8f) : 0f;
    }

    /**
     * Reveals slipstreams around the flagship's hyperspace location while the
     * Loft is active; does nothing otherwise.
     */
    private static void wayfinding(CampaignFleetAPI flagship, NomadFleetData data) {
        float radius = wayfindingRevealLy(data);
        if (radius <= 0f) return;
        try {
            SlipstreamVisibilityManager.updateSlipstreamVisibility(
                    flagship.getLocationInHyperspace(), radius);
        } catch (Throwable t) {
            // A failed reveal never breaks the tick.
        }
    }

    /** Levy Hall's monthly XP grant to the player fleet's marines. */
    private static void levyMarineXp() {
        try {
            float xp = settingFloat("nomad_work_levy_hall_marine_xp_monthly", 200f);
            // A configured XP of 0 or below grants nothing.
            if (xp > 0f) PlayerFleetPersonnelTracker
                    .getInstance().getMarineData().addXP(xp);
        } catch (Throwable ignored) {
            // A tracker fault never breaks the month-end.
        }
    }

}
