// Stand-in for Starsector's com.fs.starfarer.api.ui.Alignment: only what the mod uses.
package com.fs.starfarer.api.ui;

/** Horizontal alignment of a label, heading or button text. */
public enum Alignment {
    LMID, MID, RMID
}
