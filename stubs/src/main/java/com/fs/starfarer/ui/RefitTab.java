// Stand-in for Starsector's refit tab (an obfuscated class in the game): holds the refit panel.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.util.List;

/** The refit tab: one refit panel for the ship being refitted. */
public class RefitTab extends UIPanelAPI {
    private final RefitPanel refitPanel;

    /** A refit tab for {@code param} (a fleet member), or the player fleet's first ship. */
    public RefitTab(CoreUI core, float width, float height, Object param) {
        super(width, height);
        FleetMemberAPI member = param instanceof FleetMemberAPI ? (FleetMemberAPI) param : firstPlayerShip();
        refitPanel = new RefitPanel(core, member, width, height);
        addComponent(refitPanel).inTL(0f, 0f);
    }

    private static FleetMemberAPI firstPlayerShip() {
        if (Global.getSector() == null || Global.getSector().getPlayerFleet() == null) return null;
        List<FleetMemberAPI> members = Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy();
        return members.isEmpty() ? null : members.get(0);
    }

    /** Leaves a sub-screen of the tab, if one is open (none here). */
    public void goBackToParentIfNeeded() {
    }

    /** Host: the refit panel. */
    public RefitPanel getRefitPanel() {
        return refitPanel;
    }
}
