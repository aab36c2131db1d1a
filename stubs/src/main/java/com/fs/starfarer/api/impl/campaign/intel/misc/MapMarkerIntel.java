// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.intel.misc.MapMarkerIntel: a player's map marker.
package com.fs.starfarer.api.impl.campaign.intel.misc;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

/** A marker the player placed on the map, with its text. */
public class MapMarkerIntel extends BaseIntelPlugin {

    private final SectorEntityToken entity;
    private String text;

    /** A marker on {@code entity} with {@code text}. */
    public MapMarkerIntel(SectorEntityToken entity, String text) {
        this.entity = entity;
        this.text = text;
    }

    /** The marked entity. */
    public SectorEntityToken getEntity() {
        return entity;
    }

    /** The marker's text. */
    public String getText() {
        return text;
    }

    /** Changes the marker's text. */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }
}
