// Stand-in for Starsector's com.fs.starfarer.api.campaign.SpecialItemSpecAPI: a special item's spec (special_items.csv).
package com.fs.starfarer.api.campaign;

import org.json.JSONObject;

/** A special item's spec: one row of special_items.csv. */
public class SpecialItemSpecAPI {

    private final String name;
    private final String pluginClass;

    /** A spec with this display name and plugin class name. */
    public SpecialItemSpecAPI(String name, String pluginClass) {
        this.name = name;
        this.pluginClass = pluginClass;
    }

    /** A spec from a special_items.csv row (columns id, name, plugin). */
    public static SpecialItemSpecAPI fromRow(JSONObject row) {
        return new SpecialItemSpecAPI(row.optString("name", row.optString("id", "")), row.optString("plugin", ""));
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** The plugin class name (a BaseSpecialItemPlugin subclass), or empty. */
    public String getPluginClass() {
        return pluginClass;
    }
}
