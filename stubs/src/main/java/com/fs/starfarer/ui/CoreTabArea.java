// Stand-in for Starsector's core-screen tab holder (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.UIPanelAPI;

/** The area above the bottom bar that holds the open core tab. */
public class CoreTabArea extends UIPanelAPI {
    /** An empty area. */
    public CoreTabArea(float width, float height) {
        super(width, height);
    }

    /** Would set the left border inset; nothing is drawn here (the mod finds the area by this method). */
    public void setBorderInsetLeft(float inset) {
    }
}
