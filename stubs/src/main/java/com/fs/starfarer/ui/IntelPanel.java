// Stand-in for Starsector's intel description panel (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;

/** The panel an intel builds its large description in; knows its intel screen. */
public class IntelPanel extends CustomPanelAPI {
    private final IntelUIAPI intelUI;

    /** A description panel of {@code intelUI}, routing its buttons through {@code plugin}. */
    public IntelPanel(IntelUIAPI intelUI, float width, float height, CustomUIPanelPlugin plugin) {
        super(width, height, plugin);
        this.intelUI = intelUI;
    }

    /** The intel screen showing this panel. */
    public IntelUIAPI getIntelUI() {
        return intelUI;
    }
}
