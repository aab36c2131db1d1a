// Stand-in for Starsector's com.fs.starfarer.api.ui.Fonts: only what the mod uses.
package com.fs.starfarer.api.ui;

/** Font names accepted by the tooltip methods that take a font. */
public final class Fonts {
    /** The default font. */
    public static final String DEFAULT = "graphics/fonts/insignia15LTaa.fnt";
    /** The small font. */
    public static final String DEFAULT_SMALL = "graphics/fonts/insignia12LTaa.fnt";

    private Fonts() {
    }
}
