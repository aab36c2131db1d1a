// Stand-in for Starsector's com.fs.starfarer.api.campaign.InteractionDialogPlugin: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.Map;

/** The behaviour of an interaction dialog: its text and options. */
public interface InteractionDialogPlugin {
    /** The dialog opened. */
    void init(InteractionDialogAPI dialog);

    /** The player picked an option. */
    void optionSelected(String optionText, Object optionData);

    /** The mouse rests on an option. */
    void optionMousedOver(String optionText, Object optionData);

    /** One frame. */
    void advance(float amount);

    /** A battle started from the dialog ended. */
    void backFromEngagement(EngagementResultAPI battleResult);

    /** The dialog's context object. */
    Object getContext();

    /** The memory the dialog's rules see. */
    Map<String, MemoryAPI> getMemoryMap();
}
