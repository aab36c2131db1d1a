// Stand-in for Starsector's com.fs.starfarer.api.ui.CustomPanelAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

/** A panel with an optional plugin that gets its frames, input and button presses. */
public class CustomPanelAPI extends UIPanelAPI {
    private final CustomUIPanelPlugin plugin;

    /** A panel of the given size driven by {@code plugin} (may be null). */
    public CustomPanelAPI(float width, float height, CustomUIPanelPlugin plugin) {
        super(width, height);
        this.plugin = plugin;
    }

    /** The plugin, or null. */
    public CustomUIPanelPlugin getPlugin() {
        return plugin;
    }

    /** A new tooltip to fill and then add with {@link #addUIElement}; scrolling when asked. */
    public TooltipMakerAPI createUIElement(float width, float height, boolean withScroller) {
        return new TooltipMakerAPI(width, height, withScroller);
    }

    /** Adds a filled tooltip as a child. */
    public PositionAPI addUIElement(TooltipMakerAPI element) {
        return addComponent(element);
    }

    /** A new custom panel (not yet added) driven by {@code plugin}. */
    public CustomPanelAPI createCustomPanel(float width, float height, CustomUIPanelPlugin plugin) {
        return new CustomPanelAPI(width, height, plugin);
    }
}
