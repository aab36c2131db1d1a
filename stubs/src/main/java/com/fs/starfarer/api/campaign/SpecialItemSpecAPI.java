// Stand-in for Starsector's com.fs.starfarer.api.campaign.SpecialItemSpecAPI: a special item's spec (special_items.csv).
package com.fs.starfarer.api.campaign;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/** A special item's spec: one row of special_items.csv. */
public class SpecialItemSpecAPI {

    private final String id;
    private final String name;
    private final float basePrice;
    private final String pluginClass;
    private final String iconName;
    private final String desc;
    private final Set<String> tags = new LinkedHashSet<String>();

    /** A spec; {@code tags} is a comma-separated list (may be null). */
    public SpecialItemSpecAPI(String id, String name, float basePrice, String pluginClass, String iconName,
            String desc, String tags) {
        this.id = id;
        this.name = name;
        this.basePrice = basePrice;
        this.pluginClass = pluginClass;
        this.iconName = iconName;
        this.desc = desc;
        if (tags != null) {
            for (String t : tags.split(",")) {
                if (!t.trim().isEmpty()) this.tags.add(t.trim());
            }
        }
    }

    /** A spec from a special_items.csv row (columns id, name, base_price, plugin, icon, desc, tags). */
    public static SpecialItemSpecAPI fromRow(JSONObject row) {
        return new SpecialItemSpecAPI(row.optString("id", ""), row.optString("name", row.optString("id", "")),
                (float) row.optDouble("base_price", 0d), row.optString("plugin", ""), row.optString("icon", ""),
                row.optString("desc", ""), row.optString("tags", ""));
    }

    /** The item id. */
    public String getId() {
        return id;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** The base price. */
    public float getBasePrice() {
        return basePrice;
    }

    /** The plugin class name (a BaseSpecialItemPlugin subclass), or empty. */
    public String getPluginClass() {
        return pluginClass;
    }

    /** The icon sprite path. */
    public String getIconName() {
        return iconName;
    }

    /** The description. */
    public String getDesc() {
        return desc;
    }

    /** True if the spec carries {@code tag}. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** The tags (the live set). */
    public Set<String> getTags() {
        return tags;
    }
}
