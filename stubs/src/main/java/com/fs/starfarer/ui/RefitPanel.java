// Stand-in for Starsector's refit panel (an obfuscated class in the game): ship display, OP display, hull mods.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

/**
 * The refit panel of one fleet member: its ship display (the variant being edited, the member's
 * own), the OP display, and the body with the hull mod list.
 */
public class RefitPanel extends UIPanelAPI {
    private final CoreUI core;
    private final FleetMemberAPI member;
    private final ShipDisplay shipDisplay;
    private final OpDisplay opDisplay;
    private final RefitBody body;

    /** A refit panel for {@code member} inside {@code core}. */
    public RefitPanel(CoreUI core, FleetMemberAPI member, float width, float height) {
        super(width, height);
        this.core = core;
        this.member = member;
        shipDisplay = new ShipDisplay(member == null ? null : member.getVariant(), width * 0.5f, height * 0.6f);
        addComponent(shipDisplay).inTL(width * 0.3f, 60f);
        opDisplay = new OpDisplay(200f, 20f);
        addComponent(opDisplay).inTL(width * 0.3f, 30f);
        body = new RefitBody(300f, height - 60f);
        addComponent(body).inTL(10f, 30f);
        syncWithCurrentVariant();
        if (Global.getSettings().getModManager().isModEnabled("lunalib")) lunalib.lunaRefit.LunaRefitList.addTo(this, core, member);
    }

    /** The ship being refitted, or null. */
    public FleetMemberAPI getMember() {
        return member;
    }

    /** The ship display. */
    public ShipDisplay getShipDisplay() {
        return shipDisplay;
    }

    /** The OP display. */
    public OpDisplay getOpDisplay() {
        return opDisplay;
    }

    /** The core UI this panel is shown in. */
    public UIPanelAPI getCoreUI() {
        return core;
    }

    /** Re-reads the variant: OP display and hull mod rows are rebuilt. */
    public void syncWithCurrentVariant() {
        if (shipDisplay.getCurrentVariant() == null) return;
        opDisplay.syncWithVariant(shipDisplay.getCurrentVariant());
        body.getHullModsPanel().rebuild(shipDisplay.getCurrentVariant());
    }

    /** Host: saves the variant as the refit screen does, telling the RefitScreenListeners. */
    public void saveVariant() {
        syncWithCurrentVariant();
        InteractionDialogAPI d = core.getDialog();
        MarketAPI market = d == null || d.getInteractionTarget() == null ? null : d.getInteractionTarget().getMarket();
        if (Global.getSector() == null) return;
        for (RefitScreenListener l : Global.getSector().getListenerManager().getListeners(RefitScreenListener.class)) {
            l.reportFleetMemberVariantSaved(member, market);
        }
    }
}
