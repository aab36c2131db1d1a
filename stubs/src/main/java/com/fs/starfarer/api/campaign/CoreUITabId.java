// Stand-in for Starsector's com.fs.starfarer.api.campaign.CoreUITabId: only what the mod uses.
package com.fs.starfarer.api.campaign;

/** The core screens' tabs. */
public enum CoreUITabId {
    CHARACTER, FLEET, REFIT, CARGO, INTEL, OUTPOSTS
}
