// Stand-in for Starsector's com.fs.starfarer.api.ui.UIComponentAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

/**
 * A node of the UI tree: a position relative to its parent (or a sibling), an opacity and
 * an optional hover tooltip. Panels hold children; the other components are leaves.
 */
public class UIComponentAPI {
    private final PositionAPI position;
    UIPanelAPI parent;
    private float opacity = 1f;
    private TooltipMakerAPI.TooltipCreator tooltipCreator;

    /** A component of the given size, not yet in any panel. */
    public UIComponentAPI(float width, float height) {
        position = new PositionAPI(this, width, height);
    }

    /** The component's position; x and y are absolute, bottom-left, y up. */
    public PositionAPI getPosition() {
        return position;
    }

    /** Sets the opacity (0 hides the component). */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /** The opacity. */
    public float getOpacity() {
        return opacity;
    }

    /** The panel holding this component, or null. */
    public UIPanelAPI getParent() {
        return parent;
    }

    /** The hover tooltip's creator, or null. */
    public TooltipMakerAPI.TooltipCreator getTooltipCreator() {
        return tooltipCreator;
    }

    /** Sets the hover tooltip (the host shows it when the mouse rests on the component; {@code location} is not kept). */
    public void setHoverTooltip(TooltipMakerAPI.TooltipCreator creator, TooltipMakerAPI.TooltipLocation location) {
        this.tooltipCreator = creator;
    }
}
