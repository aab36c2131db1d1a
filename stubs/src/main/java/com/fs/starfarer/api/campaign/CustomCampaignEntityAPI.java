// Stand-in for Starsector's com.fs.starfarer.api.campaign.CustomCampaignEntityAPI: a scripted entity (cargo pods...).
package com.fs.starfarer.api.campaign;

/** A custom entity, with its own cargo and an optional plugin (e.g. cargo pods). */
public class CustomCampaignEntityAPI extends SectorEntityToken {

    private final CargoAPI cargo = new CargoAPI();
    private Object customPlugin;

    /** A custom entity with this id and name. */
    public CustomCampaignEntityAPI(String id, String name) {
        super(id, name);
    }

    /** The entity's cargo. */
    public CargoAPI getCargo() {
        return cargo;
    }

    /** The entity's plugin, or null. */
    public Object getCustomPlugin() {
        return customPlugin;
    }

    /** Sets the entity's plugin. */
    public void setCustomPlugin(Object plugin) {
        this.customPlugin = plugin;
    }
}
