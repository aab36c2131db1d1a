// Stand-in for Starsector's core UI (an obfuscated class in the game): the bottom bar and the open tab.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.ui.newui.Y;

/**
 * A full-screen core UI: a tab area with at most one open tab, and the bottom bar of tab
 * buttons. The campaign has one; a docked interaction dialog has its own.
 */
public class CoreUI extends UIPanelAPI {
    /** Widest a panel shown as an intel-sized tab may be. */
    public static final float MAX_INTEL_WIDTH = 1600f;
    /** Tallest a panel shown as an intel-sized tab may be. */
    public static final float MAX_INTEL_HEIGHT = 980f;
    private static final float BAR_H = 30f;
    private static final float INSET = 20f;

    private final CampaignUIAPI campaignUI;
    private final InteractionDialogAPI dialog;
    private final BottomBar bar;
    private final CoreTabArea tabArea;
    private UIPanelAPI currentTab;
    private CoreUITabId currentTabId;

    /** A core of the given size for the campaign ({@code dialog} null) or a docked dialog. */
    public CoreUI(CampaignUIAPI campaignUI, InteractionDialogAPI dialog, float width, float height) {
        super(width, height);
        this.campaignUI = campaignUI;
        this.dialog = dialog;
        getPosition().setLocation(0f, 0f);
        bar = new BottomBar(width, BAR_H);
        addComponent(bar).inBL(0f, 0f);
        tabArea = new CoreTabArea(width, height - BAR_H);
        addComponent(tabArea).inTL(0f, 0f);
        addTabButton("角色", CoreUITabId.CHARACTER, KeyBinding.CORE_CHARACTER);
        addTabButton("舰队", CoreUITabId.FLEET, KeyBinding.CORE_FLEET);
        addTabButton("改装", CoreUITabId.REFIT, KeyBinding.CORE_REFIT);
        addTabButton("货舱", CoreUITabId.CARGO, KeyBinding.CORE_CARGO);
        addTabButton("情报", CoreUITabId.INTEL, KeyBinding.CORE_INTEL);
        addTabButton("殖民地", CoreUITabId.OUTPOSTS, KeyBinding.CORE_OUTPOSTS);
    }

    private void addTabButton(String label, CoreUITabId id, KeyBinding key) {
        bar.addButton(label, id, key, (input, source) -> campaignUI.showCoreUITab(id, null));
    }

    /** The open tab panel, or null. */
    public Object getCurrentTab() {
        return currentTab;
    }

    /** Opens {@code panel} as this core's tab, closing the previous one. */
    public void showPanelAsDialog(UIComponentAPI button, UIPanelAPI panel, boolean fromButton, boolean withSound) {
        open(panel, null);
        if (button instanceof ButtonAPI) ((ButtonAPI) button).setChecked(true);
    }

    /** Closes the open tab; a tab implementing {@link Y} is told. */
    public void dismiss(int how) {
        closeTab();
    }

    /** Width a dialog-sized tab gets. */
    public float computePanelWidth(boolean forIntel) {
        return tabArea.getPosition().getWidth() - 2f * INSET;
    }

    /** Height a dialog-sized tab gets. */
    public float computePanelHeight(boolean forIntel) {
        return tabArea.getPosition().getHeight() - 2f * INSET;
    }

    /** Host: the dialog this core belongs to, null for the campaign core. */
    public InteractionDialogAPI getDialog() {
        return dialog;
    }

    /** Host: the id of the open tab, null when none or a custom panel is open. */
    public CoreUITabId getCurrentTabId() {
        return currentTabId;
    }

    /** Host: opens a standard tab ({@code param}: the fleet member for REFIT, the intel for INTEL). */
    public UIPanelAPI showTab(CoreUITabId id, Object param) {
        float w = tabArea.getPosition().getWidth();
        float h = tabArea.getPosition().getHeight();
        UIPanelAPI tab;
        if (id == CoreUITabId.REFIT) {
            tab = new RefitTab(this, w, h, param);
        } else if (id == CoreUITabId.INTEL) {
            tab = new IntelTab(w, h, param);
        } else {
            tab = new CoreTab(id, w, h);
        }
        open(tab, id);
        ButtonAPI b = bar.getButton(id);
        if (b != null) b.setChecked(true);
        return tab;
    }

    /** Host: closes the open tab, telling it if it implements {@link Y}. */
    public void closeTab() {
        UIPanelAPI tab = currentTab;
        if (tab == null) return;
        currentTab = null;
        currentTabId = null;
        tabArea.removeComponent(tab);
        uncheckAll();
        if (tab instanceof Y) ((Y) tab).tabClosed();
    }

    private void open(UIPanelAPI panel, CoreUITabId id) {
        closeTab();
        currentTab = panel;
        currentTabId = id;
        tabArea.addComponent(panel).inMid();
        uncheckAll();
    }

    private void uncheckAll() {
        for (UIComponentAPI c : bar.getChildrenNonCopy()) {
            if (c instanceof ButtonAPI) ((ButtonAPI) c).setChecked(false);
        }
    }
}
