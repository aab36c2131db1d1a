// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.CoreUITabListener: only what the mod uses.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.CoreUITabId;

/** Told when a core tab is about to open. */
public interface CoreUITabListener {
    /** {@code tab} is about to open with {@code param}. */
    void reportAboutToOpenCoreTab(CoreUITabId tab, Object param);
}
