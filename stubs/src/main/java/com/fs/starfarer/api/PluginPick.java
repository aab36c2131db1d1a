// Stand-in for Starsector's com.fs.starfarer.api.PluginPick: a plugin offered by a campaign plugin, with its priority.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CampaignPlugin;

/** A plugin a campaign plugin offers for a job, with the priority of the offer. */
public class PluginPick<T> {

    /** The offered plugin. */
    public T plugin;
    /** How strongly it is offered; the host takes the highest. */
    public CampaignPlugin.PickPriority priority;

    /** An offer of {@code plugin} at {@code priority}. */
    public PluginPick(T plugin, CampaignPlugin.PickPriority priority) {
        this.plugin = plugin;
        this.priority = priority;
    }
}
