// Stand-in for Starsector's intel screen (an obfuscated class in the game): the list and the selected intel.
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.impl.campaign.intel.misc.MapMarkerIntel;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The intel screen: a list of the visible intel on the left (a press selects one) and the
 * selected intel's large description on the right. Buttons of the description go to the
 * intel's {@code buttonPressConfirmed}, through a confirmation prompt when it asks for one.
 */
public class IntelTab extends UIPanelAPI implements IntelUIAPI {
    private static final float LIST_W = 300f;

    private IntelInfoPlugin selected;
    private CustomPanelAPI list;
    private IntelPanel description;
    private CustomPanelAPI confirm;

    /** An intel screen showing {@code param} if it is an intel. */
    public IntelTab(float width, float height, Object param) {
        super(width, height);
        selected = param instanceof IntelInfoPlugin ? (IntelInfoPlugin) param : null;
        recreateIntelUI();
    }

    private List<IntelInfoPlugin> visibleIntel() {
        List<IntelInfoPlugin> out = new ArrayList<>();
        if (Global.getSector() == null || Global.getSector().getIntelManager() == null) return out;
        for (IntelInfoPlugin i : Global.getSector().getIntelManager().getIntel()) {
            if (!i.isHidden() || i == selected) out.add(i);
        }
        return out;
    }

    private void rebuildList() {
        if (list != null) removeComponent(list);
        list = new CustomPanelAPI(LIST_W, getPosition().getHeight(), new BaseCustomUIPanelPlugin() {
            @Override
            public void buttonPressed(Object buttonId) {
                if (buttonId instanceof IntelInfoPlugin) selectItem((IntelInfoPlugin) buttonId);
            }
        });
        TooltipMakerAPI tt = list.createUIElement(LIST_W, getPosition().getHeight(), true);
        for (IntelInfoPlugin i : visibleIntel()) {
            ButtonAPI b = tt.addAreaCheckbox(i.getSmallDescriptionTitle(), i, null, null, null, LIST_W - 10f, 40f, 3f);
            b.setChecked(i == selected);
            i.createIntelInfo(tt, IntelInfoPlugin.ListInfoMode.INTEL);
        }
        list.addUIElement(tt).inTL(0f, 0f);
        addComponent(list).inTL(0f, 0f);
    }

    private void rebuildDescription() {
        if (description != null) removeComponent(description);
        if (confirm != null) removeComponent(confirm);
        description = null;
        confirm = null;
        if (selected == null || !selected.hasLargeDescription()) return;
        float w = getPosition().getWidth() - LIST_W - 10f;
        float h = getPosition().getHeight();
        description = new IntelPanel(this, w, h, new BaseCustomUIPanelPlugin() {
            @Override
            public void buttonPressed(Object buttonId) {
                pressed(buttonId);
            }
        });
        addComponent(description).inTL(LIST_W + 10f, 0f);
        selected.createLargeDescription(description, w, h);
    }

    private void pressed(Object buttonId) {
        IntelInfoPlugin intel = selected;
        if (intel == null) return;
        if (!intel.doesButtonHaveConfirmDialog(buttonId)) {
            intel.buttonPressConfirmed(buttonId, this);
            return;
        }
        if (confirm != null) removeComponent(confirm);
        confirm = new CustomPanelAPI(400f, 200f, new BaseCustomUIPanelPlugin() {
            @Override
            public void buttonPressed(Object answer) {
                removeComponent(confirm);
                confirm = null;
                if ("intel_confirm".equals(answer)) intel.buttonPressConfirmed(buttonId, IntelTab.this);
            }
        });
        TooltipMakerAPI prompt = confirm.createUIElement(400f, 160f, false);
        intel.createConfirmationPrompt(buttonId, prompt);
        confirm.addUIElement(prompt).inTL(0f, 0f);
        TooltipMakerAPI buttons = confirm.createUIElement(400f, 30f, false);
        ButtonAPI ok = buttons.addButton(intel.getConfirmText(buttonId), "intel_confirm", null, null, 120f, 25f, 0f);
        ButtonAPI cancel = buttons.addButton("取消", "intel_cancel", null, null, 120f, 25f, 0f);
        cancel.getPosition().rightOfTop(ok, 10f);
        confirm.addUIElement(buttons).inBL(0f, 0f);
        addComponent(confirm).inMid();
    }

    @Override
    public void updateUIForItem(IntelInfoPlugin item) {
        if (item == selected) rebuildDescription();
    }

    @Override
    public void recreateIntelUI() {
        rebuildList();
        rebuildDescription();
    }

    @Override
    public void showDialog(SectorEntityToken dialogFor, String selectionText) {
    }

    @Override
    public void showDialog(SectorEntityToken dialogFor, InteractionDialogPlugin plugin) {
        Global.getSector().getCampaignUI().showInteractionDialog(plugin, dialogFor);
    }

    @Override
    public void showEditIntelMarkerDialog(MapMarkerIntel markerIntel) {
    }

    @Override
    public void updateIntelList() {
        rebuildList();
    }

    @Override
    public void updateIntelList(boolean refresh) {
        rebuildList();
    }

    @Override
    public void updateIntelList(boolean refresh, List<IntelInfoPlugin> afterThis) {
        rebuildList();
    }

    @Override
    public void selectItem(IntelInfoPlugin item) {
        selected = item;
        recreateIntelUI();
    }

    @Override
    public boolean isShowingCustomIntelSubset() {
        return false;
    }

    @Override
    public void showOnMap(SectorEntityToken entity) {
    }

    @Override
    public void saveSmallDescScrollState() {
    }

    @Override
    public void restoreSmallDescScrollState() {
    }
}
