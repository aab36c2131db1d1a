/*
 * Routes interaction dialogs for campaign fleets tagged nomad_fleet to NomadFleetInteraction at
 * mod-specific priority and returns no pick for any other entity, leaving those to other handlers.
 * Because it is transient, it is not saved with the game and has to be registered again on each
 * load.
 */
package nomad.plugins;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.BaseCampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import nomad.campaign.split.NomadFleetInteraction;

public class NomadCampaignPlugin extends BaseCampaignPlugin {

    @Override
    public String getId() {
        return "nomad_campaignPlugin";
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken token) {
        if (token instanceof CampaignFleetAPI && token.hasTag("nomad_fleet")) {
            return new PluginPick<>(new NomadFleetInteraction(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        }
        return null;
    }
}
