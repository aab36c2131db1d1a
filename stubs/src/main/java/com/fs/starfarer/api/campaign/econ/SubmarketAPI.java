// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.SubmarketAPI: a market's submarket with its cargo.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CargoAPI;

/** A submarket of a market (e.g. "storage", "open_market") with its own cargo and ships. */
public class SubmarketAPI {

    private final String specId;
    private final String name;
    private final MarketAPI market;
    private final CargoAPI cargo = new CargoAPI();

    /** A submarket of spec {@code specId} on {@code market}. */
    public SubmarketAPI(String specId, String name, MarketAPI market) {
        this.specId = specId;
        this.name = name;
        this.market = market;
    }

    /** The submarket's spec id (e.g. "storage"). */
    public String getSpecId() {
        return specId;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** The market it belongs to. */
    public MarketAPI getMarket() {
        return market;
    }

    /** Its cargo (and, through it, its mothballed ships). */
    public CargoAPI getCargo() {
        return cargo;
    }
}
