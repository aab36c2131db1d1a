// Stand-in for Starsector's com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin: a special item's behaviour.
package com.fs.starfarer.api.campaign.impl.items;

import com.fs.starfarer.api.campaign.SpecialItemData;

/** The behaviour of a special item stack; the host creates it from the item spec's plugin class. */
public class BaseSpecialItemPlugin {

    private SpecialItemData item;

    /** Host hook: binds the plugin to the item it serves. */
    public void init(SpecialItemData item) {
        this.item = item;
    }

    /** The item spec id, or null before {@link #init}. */
    public String getId() {
        return item != null ? item.getId() : null;
    }

    /** True if the item has a right-click action. */
    public boolean hasRightClickAction() {
        return false;
    }

    /** True if the right-click action uses up one item. */
    public boolean shouldRemoveOnRightClickAction() {
        return false;
    }

    /** Performs the right-click action. */
    public void performRightClickAction() {
    }
}
