// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.ColonyInteractionListener: market screens.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** Told when the player opens or closes a market and when a trade is made there. */
public interface ColonyInteractionListener {

    /** The player opened {@code market}'s screen. */
    void reportPlayerOpenedMarket(MarketAPI market);

    /** The player closed {@code market}'s screen. */
    void reportPlayerClosedMarket(MarketAPI market);

    /** The market's cargo was refreshed after the player opened it. */
    void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market);

    /** The player completed a trade. */
    void reportPlayerMarketTransaction(PlayerMarketTransaction transaction);
}
