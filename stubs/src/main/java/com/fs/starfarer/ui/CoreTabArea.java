// Stand-in for Starsector's core-screen tab holder (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.UIPanelAPI;

/** The area above the bottom bar that holds the open core tab. */
public class CoreTabArea extends UIPanelAPI {
    private float borderInsetLeft;

    /** An empty area. */
    public CoreTabArea(float width, float height) {
        super(width, height);
    }

    /** Sets the left border inset. */
    public void setBorderInsetLeft(float inset) {
        borderInsetLeft = inset;
    }
}
