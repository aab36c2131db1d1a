// Stand-in for Starsector's com.fs.starfarer.api.ui.IconRenderMode: only what the mod uses.
package com.fs.starfarer.api.ui;

/** How commodity icons in an icon group are drawn. */
public enum IconRenderMode {
    NORMAL
}
