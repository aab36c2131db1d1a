// Stand-in for Starsector's com.fs.starfarer.api.campaign.FleetEncounterContextPlugin: the results of an encounter.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.CrewCompositionAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/** The results of an encounter, per fleet taking part. */
public class FleetEncounterContextPlugin {

    /** One fleet's side of the encounter. */
    public static class DataForEncounterSide {
        private CrewCompositionAPI crewLosses;

        /** The crew lost in the last engagement, or null. */
        public CrewCompositionAPI getCrewLossesDuringLastEngagement() {
            return crewLosses;
        }

        /** Sets the crew lost in the last engagement. */
        public void setCrewLossesDuringLastEngagement(CrewCompositionAPI losses) {
            this.crewLosses = losses;
        }
    }

    private final Map<CampaignFleetAPI, DataForEncounterSide> data =
            new LinkedHashMap<CampaignFleetAPI, DataForEncounterSide>();

    /** The data of {@code fleet}'s side, or null if it took no part. */
    public DataForEncounterSide getDataFor(CampaignFleetAPI fleet) {
        return data.get(fleet);
    }

    /** Host hook: adds (or returns) the side of {@code fleet}. */
    public DataForEncounterSide addSide(CampaignFleetAPI fleet) {
        DataForEncounterSide d = data.get(fleet);
        if (d == null) {
            d = new DataForEncounterSide();
            data.put(fleet, d);
        }
        return d;
    }
}
