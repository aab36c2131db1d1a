// Stand-in for Starsector's com.fs.starfarer.api.campaign.BaseCampaignEventListener: a listener that ignores every event.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;

/** A campaign event listener that ignores every event; subclasses override what they need. */
public class BaseCampaignEventListener implements CampaignEventListener {

    /**
     * A listener; with {@code permaRegister} it registers itself with the current sector
     * as a non-transient listener.
     */
    public BaseCampaignEventListener(boolean permaRegister) {
        if (permaRegister && Global.getSector() != null) {
            Global.getSector().addListener(this);
        }
    }

    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
    }

    @Override
    public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
    }
}
