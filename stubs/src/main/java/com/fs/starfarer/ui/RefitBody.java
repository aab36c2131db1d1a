// Stand-in for Starsector's refit panel body (an obfuscated class in the game): holds the hull mods panel.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.UIPanelAPI;

import java.awt.Color;

/** The left column of the refit panel, holding the hull mods panel. */
public class RefitBody extends UIPanelAPI {
    private final HullModsPanel hullMods;

    /** A body of the given size. */
    public RefitBody(float width, float height) {
        super(width, height);
        hullMods = new HullModsPanel(width, height);
        addComponent(hullMods).inTL(0f, 0f);
    }

    /** The colour a refit element is drawn in. */
    public Color getColorFor(Object element) {
        return Color.WHITE;
    }

    /** The hull mods panel. */
    public HullModsPanel getHullModsPanel() {
        return hullMods;
    }
}
