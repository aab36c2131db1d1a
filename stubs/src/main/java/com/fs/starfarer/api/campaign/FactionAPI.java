// Stand-in for Starsector's com.fs.starfarer.api.campaign.FactionAPI: a faction and the blueprints it knows.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.LinkedHashSet;
import java.util.Set;

/** A faction: id and the ship, weapon and fighter blueprints it knows. */
public class FactionAPI {

    private final String id;
    private final Set<String> knownShips = new LinkedHashSet<String>();
    private final Set<String> knownWeapons = new LinkedHashSet<String>();
    private final Set<String> knownFighters = new LinkedHashSet<String>();

    /** A faction with this id. */
    public FactionAPI(String id) {
        this.id = id;
    }

    /** The faction id. */
    public String getId() {
        return id;
    }

    /** Hull ids whose blueprints the faction knows (the live set). */
    public Set<String> getKnownShips() {
        return knownShips;
    }

    /** Weapon ids whose blueprints the faction knows (the live set). */
    public Set<String> getKnownWeapons() {
        return knownWeapons;
    }

    /** Fighter wing ids whose blueprints the faction knows (the live set). */
    public Set<String> getKnownFighters() {
        return knownFighters;
    }

    /** A new person for this faction, from the factory. */
    public PersonAPI createRandomPerson() {
        return Global.getFactory().createPerson();
    }

    @Override
    public String toString() {
        return "FactionAPI[" + id + "]";
    }
}
