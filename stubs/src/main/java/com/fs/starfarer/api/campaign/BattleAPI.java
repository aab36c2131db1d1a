// Stand-in for Starsector's com.fs.starfarer.api.campaign.BattleAPI: a battle between fleets.
package com.fs.starfarer.api.campaign;

/** A battle; the mod only passes it along. */
public class BattleAPI {
}
