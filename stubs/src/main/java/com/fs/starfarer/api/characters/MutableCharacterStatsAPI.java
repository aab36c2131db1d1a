// Stand-in for Starsector's com.fs.starfarer.api.characters.MutableCharacterStatsAPI: a person's level and character stats (max officers).
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.combat.MutableStat;

/** A person's level and the character stats the mod touches. */
public class MutableCharacterStatsAPI {

    private int level = 1;
    private final MutableStat officerNumber;

    /** Stats at level 1 with this many officers allowed (before modifiers). */
    public MutableCharacterStatsAPI(float baseOfficers) {
        this.officerNumber = new MutableStat(baseOfficers);
    }

    /** Stats at level 1 with no officers allowed. */
    public MutableCharacterStatsAPI() { this(0f); }

    /** The level. */
    public int getLevel() { return level; }

    /** Sets the level. */
    public void setLevel(int level) { this.level = level; }

    /** The max number of officers (a stat: base plus modifiers). */
    public MutableStat getOfficerNumber() { return officerNumber; }
}
