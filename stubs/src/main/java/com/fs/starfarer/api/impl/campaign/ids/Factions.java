// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.ids.Factions: faction ids.
package com.fs.starfarer.api.impl.campaign.ids;

/** Faction ids. */
public class Factions {

    /** The player's faction. */
    public static final String PLAYER = "player";
    /** The neutral faction (unowned entities). */
    public static final String NEUTRAL = "neutral";
}
