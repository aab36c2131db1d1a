// Stand-in for Starsector's com.fs.starfarer.api.campaign.CampaignUIAPI: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.listeners.CoreUITabListener;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.campaign.MarketDialog;
import com.fs.starfarer.ui.CoreUI;
import com.fs.starfarer.ui.UiHost;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The campaign's UI state: the campaign core UI (field {@code core}), the open interaction
 * dialog with its own core, which core tab is open, whether the escape menu shows, and the
 * messages shown on the campaign screen.
 */
public class CampaignUIAPI {

    /** How the player trades with a docked market. */
    public enum CoreUITradeMode { OPEN, NONE }

    /** The campaign screen's plain-text message list. */
    public static class MessageDisplay {
        private final List<String> messages = new ArrayList<>();

        /** Shows a message in a colour. */
        public void addMessage(String text, Color color) {
            messages.add(text);
        }

        /** Host: the messages so far. */
        public List<String> getMessages() {
            return new ArrayList<>(messages);
        }
    }

    private final CoreUI core;
    private InteractionDialogAPI dialog;
    private boolean showingMenu;
    private final List<IntelInfoPlugin> messages = new ArrayList<>();
    private final MessageDisplay messageDisplay = new MessageDisplay();

    /** A campaign UI the size of the screen. */
    public CampaignUIAPI() {
        float w = Global.getSettings() == null ? 1920f : Global.getSettings().getScreenWidth();
        float h = Global.getSettings() == null ? 1080f : Global.getSettings().getScreenHeight();
        core = new CoreUI(this, null, w, h);
    }

    /** The open core tab (of the dialog's core while a dialog is open), or null. */
    public CoreUITabId getCurrentCoreTab() {
        return activeCore().getCurrentTabId();
    }

    /**
     * Opens a core tab ({@code param}: the fleet member for REFIT, the intel to select for INTEL),
     * in the dialog's core while a dialog is open. CoreUITabListeners are told first.
     */
    public void showCoreUITab(CoreUITabId tab, Object param) {
        if (Global.getSector() != null && Global.getSector().getListenerManager() != null) {
            for (CoreUITabListener l : Global.getSector().getListenerManager().getListeners(CoreUITabListener.class)) {
                l.reportAboutToOpenCoreTab(tab, param);
            }
        }
        activeCore().showTab(tab, param);
    }

    /** Whether an interaction dialog is open. */
    public boolean isShowingDialog() {
        return dialog != null;
    }

    /** Whether the escape menu is open. */
    public boolean isShowingMenu() {
        return showingMenu;
    }

    /** The open interaction dialog, or null. */
    public InteractionDialogAPI getCurrentInteractionDialog() {
        return dialog;
    }

    /** The open encounter dialog, or null. */
    public InteractionDialogAPI getEncounterDialog() {
        return dialog;
    }

    /** Opens an interaction dialog with {@code target}; false if one is already open. */
    public boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken target) {
        if (dialog != null) return false;
        core.closeTab();
        dialog = new InteractionDialogAPI(this, plugin, target);
        plugin.init(dialog);
        return true;
    }

    /** Shows an intel update message. */
    public void addMessage(IntelInfoPlugin intel) {
        messages.add(intel);
    }

    /** The plain-text message list. */
    public MessageDisplay getMessageDisplay() {
        return messageDisplay;
    }

    // ---- host hooks -----------------------------------------------------------------------

    /** Host: the campaign core UI. */
    public CoreUI getCore() {
        return core;
    }

    /** Host: the core UI in use: the dialog's while a dialog is open, else the campaign's. */
    public CoreUI activeCore() {
        return dialog != null ? (CoreUI) dialog.getCoreUI() : core;
    }

    /** Host: closes the open core tab of the active core. */
    public void closeCoreTab() {
        activeCore().closeTab();
    }

    /**
     * Host: docks at {@code target} (an entity with a market): sets its {@code $tradeMode} to
     * OPEN and opens the market dialog (trade, refit, leave).
     */
    public InteractionDialogAPI dockAt(SectorEntityToken target) {
        target.getMemoryWithoutUpdate().set("$tradeMode", CoreUITradeMode.OPEN);
        showInteractionDialog(new MarketDialog(), target);
        return dialog;
    }

    /** Host: opens or closes the escape menu. */
    public void setShowingMenu(boolean showing) {
        showingMenu = showing;
    }

    /** Host: the intel messages shown so far. */
    public List<IntelInfoPlugin> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Called by a dialog when it closes. */
    void dialogDismissed(InteractionDialogAPI d) {
        if (dialog == d) dialog = null;
    }

    /**
     * Host: one UI frame: the dialog plugin advances, then the active core UI gets the input
     * events and every panel plugin in it advances.
     */
    public void advanceUI(float amount, List<InputEventAPI> events) {
        if (dialog != null) dialog.getPlugin().advance(amount);
        UiHost.frame(activeCore(), amount, events);
    }
}
