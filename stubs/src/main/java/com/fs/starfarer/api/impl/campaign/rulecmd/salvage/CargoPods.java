// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.rulecmd.salvage.CargoPods: cargo pod helpers.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage;

import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin;

/** Helpers for cargo pods entities. */
public class CargoPods {

    /** Puts the pods in a stable orbit; {@code makeDiscovered} is kept in the pods' memory. */
    public static void stabilizeOrbit(CustomCampaignEntityAPI pods, boolean makeDiscovered) {
        if (pods == null) return;
        if (pods.getCustomPlugin() instanceof CargoPodsEntityPlugin) {
            ((CargoPodsEntityPlugin) pods.getCustomPlugin()).setStabilized(true);
        }
        pods.getMemoryWithoutUpdate().set("$stabilized", true);
        if (makeDiscovered) pods.getMemoryWithoutUpdate().set("$discovered", true);
    }
}
