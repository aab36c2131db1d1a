// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.EconomyAPI: the sector's markets.
package com.fs.starfarer.api.campaign.econ;

import java.util.ArrayList;
import java.util.List;

/** The sector's economy: the markets taking part in it. */
public class EconomyAPI {

    private final List<MarketAPI> markets = new ArrayList<MarketAPI>();

    /** A copy of the markets list. */
    public List<MarketAPI> getMarketsCopy() {
        return new ArrayList<MarketAPI>(markets);
    }

    /** Adds a market. */
    public void addMarket(MarketAPI market) {
        if (market != null && !markets.contains(market)) markets.add(market);
    }
}
