// Stand-in for Starsector's com.fs.starfarer.api.ui.ScrollPanelAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

/** The scroller wrapped around a scrolling tooltip; keeps its vertical offset. */
public class ScrollPanelAPI extends UIComponentAPI {
    private final TooltipMakerAPI content;
    private float yOffset;

    /** A scroller of the given size around {@code content}. */
    public ScrollPanelAPI(TooltipMakerAPI content, float width, float height) {
        super(width, height);
        this.content = content;
    }

    /** How far the content is scrolled down, in pixels. */
    public float getYOffset() {
        return yOffset;
    }

    /** Scrolls to {@code offset}, clamped to the content's extent. */
    public void setYOffset(float offset) {
        float max = Math.max(0f, content.getHeightSoFar() - getPosition().getHeight());
        yOffset = Math.max(0f, Math.min(offset, max));
    }
}
