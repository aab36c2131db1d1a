// Stand-in for Starsector's com.fs.starfarer.api.ui.PositionAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

/**
 * Where a component sits: a size and an anchor relative to the parent panel (inTL, inBL, ...)
 * or to a sibling (rightOfTop, belowLeft, ...), plus alignment offsets. x and y are computed
 * on every read as absolute screen coordinates of the bottom-left corner, y pointing up.
 */
public class PositionAPI {
    private enum Anchor {
        TL, TR, BL, BR, MID, LMID, RMID, TMID, BMID,
        RIGHT_TOP, RIGHT_MID, RIGHT_BOTTOM, LEFT_TOP, LEFT_MID, LEFT_BOTTOM,
        BELOW_LEFT, BELOW_MID, BELOW_RIGHT, ABOVE_LEFT, ABOVE_MID, ABOVE_RIGHT, ABS
    }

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
            case TR: case BR: case RMID: x = px + pw - ax - width; break;
            case MID: case TMID: case BMID: x = px + (pw - width) / 2f; break;
            case RIGHT_TOP: case RIGHT_MID: case RIGHT_BOTTOM: x = other.getX() + other.getWidth() + ax; break;
            case LEFT_TOP: case LEFT_MID: case LEFT_BOTTOM: x = other.getX() - ax - width; break;
            case BELOW_LEFT: case ABOVE_LEFT: x = other.getX(); break;
            case BELOW_MID: case ABOVE_MID: x = other.getX() + (other.getWidth() - width) / 2f; break;
            case BELOW_RIGHT: case ABOVE_RIGHT: x = other.getX() + other.getWidth() - width; break;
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
            case TL: case TR: case TMID: y = py + ph - ay - height; break;
            case BL: case BR: case BMID: y = py + ay; break;
            case MID: case LMID: case RMID: y = py + (ph - height) / 2f; break;
            case RIGHT_TOP: case LEFT_TOP: y = other.getY() + other.getHeight() - height; break;
            case RIGHT_MID: case LEFT_MID: y = other.getY() + (other.getHeight() - height) / 2f; break;
            case RIGHT_BOTTOM: case LEFT_BOTTOM: y = other.getY(); break;
            case BELOW_LEFT: case BELOW_MID: case BELOW_RIGHT: y = other.getY() - ay - height; break;
            case ABOVE_LEFT: case ABOVE_MID: case ABOVE_RIGHT: y = other.getY() + other.getHeight() + ay; break;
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

    /** Places the component {@code x} from the parent's right and {@code y} above its bottom. */
    public PositionAPI inBR(float x, float y) { return at(Anchor.BR, null, x, y); }

    /** Centers the component in the parent. */
    public PositionAPI inMid() { return at(Anchor.MID, null, 0f, 0f); }

    /** {@code x} from the parent's left, centered vertically. */
    public PositionAPI inLMid(float x) { return at(Anchor.LMID, null, x, 0f); }

    /** {@code x} from the parent's right, centered vertically. */
    public PositionAPI inRMid(float x) { return at(Anchor.RMID, null, x, 0f); }

    /** Centered horizontally, {@code y} below the parent's top. */
    public PositionAPI inTMid(float y) { return at(Anchor.TMID, null, 0f, y); }

    /** Centered horizontally, {@code y} above the parent's bottom. */
    public PositionAPI inBMid(float y) { return at(Anchor.BMID, null, 0f, y); }

    /** Right of {@code c}, tops aligned. */
    public PositionAPI rightOfTop(UIComponentAPI c, float pad) { return at(Anchor.RIGHT_TOP, c, pad, 0f); }

    /** Right of {@code c}, centers aligned. */
    public PositionAPI rightOfMid(UIComponentAPI c, float pad) { return at(Anchor.RIGHT_MID, c, pad, 0f); }

    /** Right of {@code c}, bottoms aligned. */
    public PositionAPI rightOfBottom(UIComponentAPI c, float pad) { return at(Anchor.RIGHT_BOTTOM, c, pad, 0f); }

    /** Left of {@code c}, tops aligned. */
    public PositionAPI leftOfTop(UIComponentAPI c, float pad) { return at(Anchor.LEFT_TOP, c, pad, 0f); }

    /** Left of {@code c}, centers aligned. */
    public PositionAPI leftOfMid(UIComponentAPI c, float pad) { return at(Anchor.LEFT_MID, c, pad, 0f); }

    /** Left of {@code c}, bottoms aligned. */
    public PositionAPI leftOfBottom(UIComponentAPI c, float pad) { return at(Anchor.LEFT_BOTTOM, c, pad, 0f); }

    /** Below {@code c}, left edges aligned. */
    public PositionAPI belowLeft(UIComponentAPI c, float pad) { return at(Anchor.BELOW_LEFT, c, 0f, pad); }

    /** Below {@code c}, centers aligned. */
    public PositionAPI belowMid(UIComponentAPI c, float pad) { return at(Anchor.BELOW_MID, c, 0f, pad); }

    /** Below {@code c}, right edges aligned. */
    public PositionAPI belowRight(UIComponentAPI c, float pad) { return at(Anchor.BELOW_RIGHT, c, 0f, pad); }

    /** Above {@code c}, left edges aligned. */
    public PositionAPI aboveLeft(UIComponentAPI c, float pad) { return at(Anchor.ABOVE_LEFT, c, 0f, pad); }

    /** Above {@code c}, centers aligned. */
    public PositionAPI aboveMid(UIComponentAPI c, float pad) { return at(Anchor.ABOVE_MID, c, 0f, pad); }

    /** Above {@code c}, right edges aligned. */
    public PositionAPI aboveRight(UIComponentAPI c, float pad) { return at(Anchor.ABOVE_RIGHT, c, 0f, pad); }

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
