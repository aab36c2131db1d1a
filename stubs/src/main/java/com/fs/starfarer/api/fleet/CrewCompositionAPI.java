// Stand-in for Starsector's com.fs.starfarer.api.fleet.CrewCompositionAPI: an amount of crew and marines (e.g. losses in a fight).
package com.fs.starfarer.api.fleet;

/** Crew and marines, as fractional amounts. */
public class CrewCompositionAPI {

    private float crew;
    private float marines;

    /** Crew. */
    public float getCrew() { return crew; }

    /** Crew rounded down to a whole number. */
    public int getCrewInt() { return (int) crew; }

    /** Sets the crew. */
    public void setCrew(float crew) { this.crew = crew; }

    /** Adds crew. */
    public void addCrew(float crew) { this.crew += crew; }

    /** Marines. */
    public float getMarines() { return marines; }

    /** Sets the marines. */
    public void setMarines(float marines) { this.marines = marines; }

    /** Adds marines. */
    public void addMarines(float marines) { this.marines += marines; }
}
