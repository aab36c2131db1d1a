// Stand-in for Starsector's com.fs.starfarer.api.ui.PositionAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

/**
 * Where a component sits: a size and an anchor relative to the parent panel (inTL, inBL, ...)
 * or to a sibling (rightOfTop, rightOfMid), plus alignment offsets. x and y are computed
 * on every read as absolute screen coordinates of the bottom-left corner, y pointing up.
 */
public class PositionAPI {
    private enum Anchor { TL, TR, BL, MID, LMID, RIGHT_TOP, RIGHT_MID, ABS }

    private final UIComponentAPI owner;
    private float width;
    private float height;
    private Anchor anchor = Anchor.TL;
    private PositionAPI other;
    private float ax;
    private float ay;
    private float xOffset;
    private float yOffset;

    PositionAPI(UIComponentAPI owner, float width, float height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    /** Absolute left edge. */
    public float getX() {
        float x;
        PositionAPI p = parentPos();
        float px = p == null ? 0f : p.getX();
        float pw = p == null ? 0f : p.getWidth();
        switch (anchor) {
            case TL: case BL: case LMID: x = px + ax; break;
            case TR: x = px + pw - ax - width; break;
            case MID: x = px + (pw - width) / 2f; break;
            case RIGHT_TOP: case RIGHT_MID: x = other.getX() + other.getWidth() + ax; break;
            default: x = ax;
        }
        return x + xOffset;
    }

    /** Absolute bottom edge (y up). */
    public float getY() {
        float y;
        PositionAPI p = parentPos();
        float py = p == null ? 0f : p.getY();
        float ph = p == null ? 0f : p.getHeight();
        switch (anchor) {
            case TL: case TR: y = py + ph - ay - height; break;
            case BL: y = py + ay; break;
            case MID: case LMID: y = py + (ph - height) / 2f; break;
            case RIGHT_TOP: y = other.getY() + other.getHeight() - height; break;
            case RIGHT_MID: y = other.getY() + (other.getHeight() - height) / 2f; break;
            default: y = ay;
        }
        return y + yOffset;
    }

    /** Width. */
    public float getWidth() {
        return width;
    }

    /** Height. */
    public float getHeight() {
        return height;
    }

    /** Horizontal center. */
    public float getCenterX() {
        return getX() + width / 2f;
    }

    /** Vertical center. */
    public float getCenterY() {
        return getY() + height / 2f;
    }

    /** Whether the absolute point lies inside. */
    public boolean containsEvent(float x, float y) {
        float l = getX();
        float b = getY();
        return x >= l && x <= l + width && y >= b && y <= b + height;
    }

    /** Sets the size. */
    public PositionAPI setSize(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Places the component {@code x} from the parent's left and {@code y} below its top. */
    public PositionAPI inTL(float x, float y) { return at(Anchor.TL, null, x, y); }

    /** Places the component {@code x} from the parent's right and {@code y} below its top. */
    public PositionAPI inTR(float x, float y) { return at(Anchor.TR, null, x, y); }

    /** Places the component {@code x} from the parent's left and {@code y} above its bottom. */
    public PositionAPI inBL(float x, float y) { return at(Anchor.BL, null, x, y); }

    /** Centers the component in the parent. */
    public PositionAPI inMid() { return at(Anchor.MID, null, 0f, 0f); }

    /** {@code x} from the parent's left, centered vertically. */
    public PositionAPI inLMid(float x) { return at(Anchor.LMID, null, x, 0f); }

    /** Right of {@code c}, tops aligned. */
    public PositionAPI rightOfTop(UIComponentAPI c, float pad) { return at(Anchor.RIGHT_TOP, c, pad, 0f); }

    /** Right of {@code c}, centers aligned. */
    public PositionAPI rightOfMid(UIComponentAPI c, float pad) { return at(Anchor.RIGHT_MID, c, pad, 0f); }

    /** Shifts the placed position horizontally. */
    public PositionAPI setXAlignOffset(float offset) {
        xOffset = offset;
        return this;
    }

    /** Shifts the placed position vertically (up). */
    public PositionAPI setYAlignOffset(float offset) {
        yOffset = offset;
        return this;
    }

    /** Host: places a root component at absolute screen coordinates (bottom-left). */
    public PositionAPI setLocation(float x, float y) {
        return at(Anchor.ABS, null, x, y);
    }

    /** Called when the component is added to a panel. */
    void placed() {
        notifyPlugin();
    }

    private PositionAPI at(Anchor a, UIComponentAPI c, float x, float y) {
        anchor = a;
        other = c == null ? null : c.getPosition();
        if (other == this) throw new IllegalArgumentException("a component cannot be placed relative to itself");
        ax = x;
        ay = y;
        notifyPlugin();
        return this;
    }

    private PositionAPI parentPos() {
        UIPanelAPI p = owner.parent;
        return p == null ? null : p.getPosition();
    }

    private void notifyPlugin() {
        if (owner instanceof CustomPanelAPI) {
            CustomUIPanelPlugin plugin = ((CustomPanelAPI) owner).getPlugin();
            if (plugin != null) plugin.positionChanged(this);
        }
    }
}
