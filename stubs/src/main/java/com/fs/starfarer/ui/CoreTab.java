// Stand-in for Starsector's plain core tabs (character, fleet, cargo, colonies): a titled empty screen.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

/** A core tab the mod never looks into: only its title. */
public class CoreTab extends UIPanelAPI {
    /** A tab showing {@code id}'s name. */
    public CoreTab(CoreUITabId id, float width, float height) {
        super(width, height);
        addComponent(new LabelAPI("title", id.name(), width)).inTL(0f, 0f);
    }
}
