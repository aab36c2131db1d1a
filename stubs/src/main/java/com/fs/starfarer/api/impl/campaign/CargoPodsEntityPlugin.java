// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin: cargo pods that expire.
package com.fs.starfarer.api.impl.campaign;

/** The plugin of a cargo pods entity: the pods stay for a number of days, plus any extra days. */
public class CargoPodsEntityPlugin {

    /** Days pods stay before the extra days. */
    public static final float BASE_DAYS = 30f;

    private float extraDays;
    private boolean stabilized;

    /** Sets the days the pods stay beyond the base days. */
    public void setExtraDays(float extraDays) {
        this.extraDays = extraDays;
    }

    /** Sets whether the pods hold a stable orbit. */
    public void setStabilized(boolean stabilized) {
        this.stabilized = stabilized;
    }
}
