// Stand-in for Starsector's com.fs.starfarer.api.combat.EngagementResultAPI: the result of a fight, handed back to a dialog plugin.
package com.fs.starfarer.api.combat;

/** The result of an engagement: whether the player won. */
public class EngagementResultAPI {

    private final boolean playerWon;

    /** A result; {@code playerWon} says who won. */
    public EngagementResultAPI(boolean playerWon) { this.playerWon = playerWon; }

    /** True when the player's side won. */
    public boolean didPlayerWin() { return playerWon; }
}
