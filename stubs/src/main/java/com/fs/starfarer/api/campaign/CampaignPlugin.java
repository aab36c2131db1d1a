// Stand-in for Starsector's com.fs.starfarer.api.campaign.CampaignPlugin: a registered plugin the host asks for dialogs.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

/** A campaign plugin registered with the sector; the host asks it which dialog to open for an entity. */
public interface CampaignPlugin {

    /** How strongly a plugin is offered; a higher ordinal wins. */
    enum PickPriority {
        /** Offered by a mod for a specific entity. */
        MOD_SPECIFIC
    }

    /** The plugin's id; a second registration with the same id replaces the first. */
    String getId();

    /** True if the plugin is dropped when the game is saved and reloaded. */
    boolean isTransient();

    /** The dialog plugin to open when the player interacts with {@code interactionTarget}, or null. */
    PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken interactionTarget);
}
