// Stand-in for Starsector's com.fs.starfarer.api.campaign.PlayerMarketTransaction: one trade made by the player.
package com.fs.starfarer.api.campaign;

/** One trade at a market: what was bought, and the credits it moved. */
public class PlayerMarketTransaction {

    private final CargoAPI bought = new CargoAPI();
    private float creditValue;

    /** What the player bought. */
    public CargoAPI getBought() {
        return bought;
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
