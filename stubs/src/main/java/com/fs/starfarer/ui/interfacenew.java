// Stand-in for Starsector's com.fs.starfarer.ui.interfacenew: the plain panel class core tabs are built on.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.UIPanelAPI;

/** A plain panel of a fixed size (the mod's management shell extends it). */
public class interfacenew extends UIPanelAPI {
    /** An empty panel of the given size. */
    public interfacenew(float width, float height) {
        super(width, height);
    }
}
