// Stand-in for Starsector's com.fs.starfarer.api.impl.PlayerFleetPersonnelTracker: experience of the player fleet's marines.
package com.fs.starfarer.api.impl;

import java.util.Map;

import com.fs.starfarer.api.Global;

/**
 * The player fleet's personnel experience. One per campaign, kept in the sector's persistent
 * data (a plain static when no sector is running).
 */
public class PlayerFleetPersonnelTracker {

    /** The persistent-data key the tracker is kept under. */
    public static final String KEY = "$core_personnelTracker";

    /** Experience of one kind of personnel. */
    public static class PersonnelData {
        private float xp;

        /** Adds experience points. */
        public void addXP(float xp) { this.xp += xp; }
    }

    private static PlayerFleetPersonnelTracker noSector;

    private final PersonnelData marineData = new PersonnelData();

    /** The current campaign's tracker, created on first use. */
    public static PlayerFleetPersonnelTracker getInstance() {
        if (Global.getSector() == null) {
            if (noSector == null) noSector = new PlayerFleetPersonnelTracker();
            return noSector;
        }
        Map<String, Object> data = Global.getSector().getPersistentData();
        Object o = data.get(KEY);
        if (!(o instanceof PlayerFleetPersonnelTracker)) {
            o = new PlayerFleetPersonnelTracker();
            data.put(KEY, o);
        }
        return (PlayerFleetPersonnelTracker) o;
    }

    /** The marines' experience. */
    public PersonnelData getMarineData() { return marineData; }
}
