// Stand-in for Starsector's com.fs.starfarer.api.campaign.PlayerMarketTransaction: one trade made by the player.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

/** One trade at a market: what was bought and sold, and the credits it moved. */
public class PlayerMarketTransaction {

    private final MarketAPI market;
    private final SubmarketAPI submarket;
    private final CargoAPI bought = new CargoAPI();
    private final CargoAPI sold = new CargoAPI();
    private float creditValue;

    /** A trade at {@code submarket} of {@code market}. */
    public PlayerMarketTransaction(MarketAPI market, SubmarketAPI submarket) {
        this.market = market;
        this.submarket = submarket;
    }

    /** The market. */
    public MarketAPI getMarket() {
        return market;
    }

    /** The submarket. */
    public SubmarketAPI getSubmarket() {
        return submarket;
    }

    /** What the player bought. */
    public CargoAPI getBought() {
        return bought;
    }

    /** What the player sold. */
    public CargoAPI getSold() {
        return sold;
    }

    /** Credits the player gained (negative when the player paid). */
    public float getCreditValue() {
        return creditValue;
    }

    /** Sets the credits the player gained (negative when the player paid). */
    public void setCreditValue(float creditValue) {
        this.creditValue = creditValue;
    }
}
