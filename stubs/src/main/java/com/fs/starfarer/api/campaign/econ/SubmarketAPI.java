// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.SubmarketAPI: a market's submarket with its cargo.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CargoAPI;

/** A submarket of a market (e.g. "storage", "open_market") with its own cargo and ships. */
public class SubmarketAPI {

    private final String specId;
    private final String name;
    private final CargoAPI cargo = new CargoAPI();

    /** A submarket of spec {@code specId}. */
    public SubmarketAPI(String specId, String name) {
        this.specId = specId;
        this.name = name;
    }

    /** The submarket's spec id (e.g. "storage"). */
    public String getSpecId() {
        return specId;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** Its cargo (and, through it, its mothballed ships). */
    public CargoAPI getCargo() {
        return cargo;
    }
}
