// Stand-in for Starsector's com.fs.starfarer.api.campaign.BaseCampaignPlugin: a campaign plugin that offers nothing.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

/** A campaign plugin that offers nothing; subclasses override what they provide. */
public class BaseCampaignPlugin implements CampaignPlugin {

    /** No id by default. */
    @Override
    public String getId() {
        return null;
    }

    /** Kept across saves by default. */
    @Override
    public boolean isTransient() {
        return false;
    }

    /** Offers no dialog by default. */
    @Override
    public PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken interactionTarget) {
        return null;
    }
}
