// Stand-in for Starsector's refit ordnance-points display (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

/** The ordnance points used by the variant, as text. */
public class OpDisplay extends UIPanelAPI {
    private final LabelAPI label;

    /** An empty display. */
    public OpDisplay(float width, float height) {
        super(width, height);
        label = new LabelAPI("para", "", width);
        addComponent(label).inTL(0f, 0f);
    }

    /** Shows {@code variant}'s ordnance points. */
    public void syncWithVariant(ShipVariantAPI variant) {
        int used = variant.computeOPCost(statsOrNull());
        int unused = variant.getUnusedOP(statsOrNull());
        label.setText("装配点 " + used + " / " + (used + unused));
    }

    private static com.fs.starfarer.api.characters.MutableCharacterStatsAPI statsOrNull() {
        return Global.getSector() == null ? null : Global.getSector().getPlayerStats();
    }
}
