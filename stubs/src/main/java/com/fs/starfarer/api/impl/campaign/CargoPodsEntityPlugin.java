// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin: cargo pods that expire.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;

/** The plugin of a cargo pods entity: the pods stay for a number of days, plus any extra days. */
public class CargoPodsEntityPlugin {

    /** Days pods stay before the extra days. */
    public static final float BASE_DAYS = 30f;

    private final CustomCampaignEntityAPI entity;
    private float elapsedDays;
    private float extraDays;
    private boolean stabilized;

    /** The plugin of {@code entity}. */
    public CargoPodsEntityPlugin(CustomCampaignEntityAPI entity) {
        this.entity = entity;
    }

    /** The pods entity. */
    public CustomCampaignEntityAPI getEntity() {
        return entity;
    }

    /** Days the pods stay beyond the base days. */
    public float getExtraDays() {
        return extraDays;
    }

    /** Sets the days the pods stay beyond the base days. */
    public void setExtraDays(float extraDays) {
        this.extraDays = extraDays;
    }

    /** True if the pods hold a stable orbit. */
    public boolean isStabilized() {
        return stabilized;
    }

    /** Sets whether the pods hold a stable orbit. */
    public void setStabilized(boolean stabilized) {
        this.stabilized = stabilized;
    }

    /** Days left before the pods are gone. */
    public float getDaysLeft() {
        return BASE_DAYS + extraDays - elapsedDays;
    }

    /** Host hook: ages the pods by {@code days}; removes them from their location once time runs out. */
    public void advance(float days) {
        elapsedDays += days;
        if (getDaysLeft() <= 0f && entity.getContainingLocation() != null) {
            entity.getContainingLocation().removeEntity(entity);
        }
    }
}
