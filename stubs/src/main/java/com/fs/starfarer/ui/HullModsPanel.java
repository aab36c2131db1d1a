// Stand-in for Starsector's refit hull mods panel (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

/** The "hull mods" section: a heading and the list of installed hull mods. */
public class HullModsPanel extends UIPanelAPI {
    private HullModList list;

    /** An empty panel. */
    public HullModsPanel(float width, float height) {
        super(width, height);
        addComponent(new LabelAPI("heading", "船插", width)).inTL(0f, 0f);
    }

    /** Drops hull mods that no longer apply (none are dropped here). */
    public void removeNotApplicableMods() {
    }

    /** Rebuilds the list from {@code variant}'s hull mods (new rows each time). */
    void rebuild(ShipVariantAPI variant) {
        if (list != null) removeComponent(list);
        list = new HullModList(getPosition().getWidth(), getPosition().getHeight() - 20f, variant);
        addComponent(list).inTL(0f, 20f);
    }
}
