// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.RefitScreenListener: only what the mod uses.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

/** Told when the refit screen saves a ship's variant. */
public interface RefitScreenListener {
    /** {@code member}'s variant was saved in the refit screen, docked at {@code market} or null. */
    void reportFleetMemberVariantSaved(FleetMemberAPI member, MarketAPI market);
}
