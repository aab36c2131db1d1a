// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.intel.misc.MapMarkerIntel: a player's map marker.
package com.fs.starfarer.api.impl.campaign.intel.misc;

import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

/** A marker the player placed on the map; the mod only names the type. */
public class MapMarkerIntel extends BaseIntelPlugin {
}
