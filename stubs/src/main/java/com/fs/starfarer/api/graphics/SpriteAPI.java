// Stand-in for Starsector's com.fs.starfarer.api.graphics.SpriteAPI: only what the mod uses.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

/** A loaded image: its file name, size, tint and alpha. Nothing is drawn here. */
public class SpriteAPI {
    private final String textureName;
    private float width;
    private float height;
    private Color color = Color.WHITE;
    private float alphaMult = 1f;
    private boolean normalBlend = true;

    /** A sprite for the image file {@code textureName} of the given size. */
    public SpriteAPI(String textureName, float width, float height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    /** The image file. */
    public String getTextureName() {
        return textureName;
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

    /** Tint. */
    public Color getColor() {
        return color;
    }

    /** Sets the tint. */
    public void setColor(Color color) {
        this.color = color;
    }

    /** Alpha multiplier. */
    public float getAlphaMult() {
        return alphaMult;
    }

    /** Sets the alpha multiplier. */
    public void setAlphaMult(float alphaMult) {
        this.alphaMult = alphaMult;
    }

    /** Uses normal alpha blending. */
    public void setNormalBlend() {
        normalBlend = true;
    }

    /** Would draw the sprite centered on (x, y); nothing is drawn here. */
    public void renderAtCenter(float x, float y) {
    }

    /** Would draw a region of the sprite; nothing is drawn here. */
    public void renderRegion(float x, float y, float tx, float ty, float tw, float th) {
    }
}
