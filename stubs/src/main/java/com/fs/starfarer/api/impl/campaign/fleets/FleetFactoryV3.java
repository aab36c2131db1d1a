// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3: makes fleets (only empty ones here).
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** Fleet creation. */
public class FleetFactoryV3 {

    private static long nextId = 1;

    private FleetFactoryV3() {}

    /**
     * A new fleet with no members for {@code factionId}, named after {@code fleetType}
     * ("taskForce"...) and not yet in any location. {@code market} (source market) is not used.
     */
    public static CampaignFleetAPI createEmptyFleet(String factionId, String fleetType, MarketAPI market) {
        String id;
        synchronized (FleetFactoryV3.class) {
            id = "fleet_" + nextId++;
        }
        return new CampaignFleetAPI(id, fleetType, factionId);
    }
}
