// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.CommoditySpecAPI: a commodity's spec.
package com.fs.starfarer.api.campaign.econ;

/** A commodity's spec: id, display name, base price and icon sprite. */
public class CommoditySpecAPI {

    private final String id;
    private final String name;
    private final float basePrice;
    private final String iconName;

    /** A commodity spec, as read from commodities.csv. */
    public CommoditySpecAPI(String id, String name, float basePrice, String iconName) {
        this.id = id;
        this.name = name;
        this.basePrice = basePrice;
        this.iconName = iconName;
    }

    /** The commodity id. */
    public String getId() {
        return id;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** The base price of one unit. */
    public float getBasePrice() {
        return basePrice;
    }

    /** The icon sprite path. */
    public String getIconName() {
        return iconName;
    }
}
