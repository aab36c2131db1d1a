// Stand-in for Starsector's image component of a tooltip (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.UIComponentAPI;

/** An image (or a row of icons) inside a tooltip: only its description is kept. */
public class Image extends UIComponentAPI {
    private final String description;

    /** An image described by its sprite name. */
    public Image(String description, float width, float height) {
        super(width, height);
        this.description = description;
    }

    /** The sprite name or icon list. */
    public String getDescription() {
        return description;
    }
}
