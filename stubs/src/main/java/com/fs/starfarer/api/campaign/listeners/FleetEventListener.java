// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.FleetEventListener: events of one fleet.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

/** Added to a fleet; told when that fleet despawns or fights a battle. */
public interface FleetEventListener {

    /** The fleet left the campaign for {@code reason}. */
    void reportFleetDespawnedToListener(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason,
            Object param);

    /** The fleet took part in {@code battle}, won by {@code primaryWinner}. */
    void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle);
}
