// Stand-in for Starsector's com.fs.starfarer.api.characters.PersonAPI: a person (officer, commander, the player, a ship's default captain).
package com.fs.starfarer.api.characters;

/** A person: stats, and whether it is the player or a ship's placeholder captain. */
public class PersonAPI {

    private final MutableCharacterStatsAPI stats = new MutableCharacterStatsAPI();
    private boolean player;
    private boolean defaultPerson;

    /** The person's stats (level, officers). */
    public MutableCharacterStatsAPI getStats() { return stats; }

    /** True for the player. */
    public boolean isPlayer() { return player; }

    /** Host hook: marks this person as the player. */
    public void setPlayer(boolean player) { this.player = player; }

    /** True for a ship's placeholder captain (no officer assigned). */
    public boolean isDefault() { return defaultPerson; }

    /** Marks this person as a ship's placeholder captain. */
    public void setDefault(boolean defaultPerson) { this.defaultPerson = defaultPerson; }
}
