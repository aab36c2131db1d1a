// Stand-in for Starsector's com.fs.starfarer.api.combat.EngagementResultAPI: the result of a fight, handed back to a dialog plugin.
package com.fs.starfarer.api.combat;

/** The result of an engagement; the mod only passes it along. */
public class EngagementResultAPI {
}
