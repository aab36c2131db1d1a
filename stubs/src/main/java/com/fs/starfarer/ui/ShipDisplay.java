// Stand-in for Starsector's refit ship display (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

/** Shows the variant being refitted. */
public class ShipDisplay extends UIComponentAPI {
    private final ShipVariantAPI variant;

    /** A display of {@code variant}. */
    public ShipDisplay(ShipVariantAPI variant, float width, float height) {
        super(width, height);
        this.variant = variant;
    }

    /** The variant being refitted. */
    public ShipVariantAPI getCurrentVariant() {
        return variant;
    }
}
