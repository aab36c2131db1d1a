// Stand-in for Starsector's com.fs.starfarer.api.ui.CutStyle: only what the mod uses.
package com.fs.starfarer.api.ui;

/** Which corners of a button are cut. */
public enum CutStyle {
    NONE, TOP, ALL
}
