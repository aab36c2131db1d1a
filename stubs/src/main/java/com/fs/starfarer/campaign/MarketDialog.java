// Stand-in for Starsector's docked-market dialog (rules-driven in the game): trade, refit, leave.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.HashMap;
import java.util.Map;

/** The dialog of a docked market: opens the cargo (trade) or refit tab in the dialog's core, or leaves. */
public class MarketDialog implements InteractionDialogPlugin {
    private InteractionDialogAPI dialog;

    @Override
    public void init(InteractionDialogAPI dialog) {
        this.dialog = dialog;
        dialog.getTextPanel().addPara("已停靠 " + dialog.getInteractionTarget().getName() + "。");
        dialog.getOptionPanel().addOption("交易", "trade");
        dialog.getOptionPanel().addOption("改装", "refit");
        dialog.getOptionPanel().addOption("离开", "leave");
        dialog.setOptionOnEscape("离开", "leave");
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        CampaignUIAPI ui = com.fs.starfarer.api.Global.getSector().getCampaignUI();
        if ("trade".equals(optionData)) {
            ui.showCoreUITab(CoreUITabId.CARGO, dialog.getInteractionTarget().getMarket());
        } else if ("refit".equals(optionData)) {
            ui.showCoreUITab(CoreUITabId.REFIT, null);
        } else if ("leave".equals(optionData)) {
            dialog.dismiss();
        }
    }

    @Override
    public void optionMousedOver(String optionText, Object optionData) {
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) {
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public Map<String, MemoryAPI> getMemoryMap() {
        // A fresh empty map on every call in this stub; the game's rules-driven market dialog
        // returns its memory map, with entries for the player, the interaction target and its
        // market.
        return new HashMap<>();
    }
}
