// Stand-in for Starsector's com.fs.starfarer.api.campaign.CampaignEventListener: campaign events the host reports.
package com.fs.starfarer.api.campaign;

/** Receives the campaign events the host reports to the sector's listeners. */
public interface CampaignEventListener {

    /** Why a fleet left the campaign. */
    enum FleetDespawnReason {
        /** Destroyed in battle. */
        DESTROYED_BY_BATTLE,
        /** Any other reason (merged, removed by a script). */
        OTHER
    }

    /** The player completed a trade at a market. */
    void reportPlayerMarketTransaction(PlayerMarketTransaction transaction);

    /** Loot was generated after an encounter the player took part in. */
    void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot);
}
