// Stand-in for Starsector's com.fs.starfarer.api.campaign.BattleAPI: a battle between fleets.
package com.fs.starfarer.api.campaign;

import java.util.ArrayList;
import java.util.List;

/** A battle: the fleets on each side. */
public class BattleAPI {

    private final List<CampaignFleetAPI> sideOne = new ArrayList<CampaignFleetAPI>();
    private final List<CampaignFleetAPI> sideTwo = new ArrayList<CampaignFleetAPI>();

    /** A battle between these two sides. */
    public BattleAPI(List<CampaignFleetAPI> sideOne, List<CampaignFleetAPI> sideTwo) {
        if (sideOne != null) this.sideOne.addAll(sideOne);
        if (sideTwo != null) this.sideTwo.addAll(sideTwo);
    }

    /** The first side's fleets. */
    public List<CampaignFleetAPI> getSideOne() {
        return new ArrayList<CampaignFleetAPI>(sideOne);
    }

    /** The second side's fleets. */
    public List<CampaignFleetAPI> getSideTwo() {
        return new ArrayList<CampaignFleetAPI>(sideTwo);
    }
}
