// Stand-in for Starsector's com.fs.starfarer.api.characters.PersonAPI: a person (officer, commander, the player, a ship's default captain).
package com.fs.starfarer.api.characters;

/** A person: id, name, stats, and whether it is the player or a ship's placeholder captain. */
public class PersonAPI {

    private static long nextId = 1;

    private final String id;
    private String firstName = "";
    private String lastName = "";
    private String portraitSprite;
    private final MutableCharacterStatsAPI stats = new MutableCharacterStatsAPI();
    private boolean player;
    private boolean defaultPerson;

    /** A new person with a fresh id and level-1 stats. */
    public PersonAPI() {
        synchronized (PersonAPI.class) {
            this.id = "person_" + nextId++;
        }
    }

    /** The person's id. */
    public String getId() { return id; }

    /** First name. */
    public String getFirstName() { return firstName; }

    /** Last name. */
    public String getLastName() { return lastName; }

    /** Sets the name. */
    public void setName(String firstName, String lastName) {
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
    }

    /** The full name, "first last". */
    public String getNameString() { return (firstName + " " + lastName).trim(); }

    /** The portrait's sprite path, or null. */
    public String getPortraitSprite() { return portraitSprite; }

    /** Sets the portrait's sprite path. */
    public void setPortraitSprite(String sprite) { this.portraitSprite = sprite; }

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
