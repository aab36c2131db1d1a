// Stand-in for Starsector's com.fs.starfarer.api.graphics.SpriteAPI: only what the mod uses.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

/** A loaded image: its size. Nothing is drawn here, so tint, alpha and blending are not kept. */
public class SpriteAPI {
    /**
     * Unlike Starsector's SpriteAPI, whose render calls draw on screen, the render calls below
     * draw nothing.
     */
    private float width;
    private float height;

    /** A sprite of the given size. */
    public SpriteAPI(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Drawn width. */
    public float getWidth() {
        return width;
    }

    /** Drawn height. */
    public float getHeight() {
        return height;
    }

    /** Sets the drawn size. */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Would set the tint; nothing is drawn here. */
    public void setColor(Color color) {
    }

    /** Would set the alpha multiplier; nothing is drawn here. */
    public void setAlphaMult(float alphaMult) {
    }

    /** Would use normal alpha blending; nothing is drawn here. */
    public void setNormalBlend() {
    }

    /** Would draw the sprite centered on (x, y); nothing is drawn here. */
    public void renderAtCenter(float x, float y) {
    }

    /** Would draw a region of the sprite; nothing is drawn here. */
    public void renderRegion(float x, float y, float tx, float ty, float tw, float th) {
    }
}
