// Stand-in for Starsector's com.fs.starfarer.api.fleet.CrewCompositionAPI: an amount of crew (e.g. losses in a fight).
package com.fs.starfarer.api.fleet;

/** Crew, as a fractional amount. */
public class CrewCompositionAPI {

    private float crew;

    /** Crew rounded down to a whole number. */
    public int getCrewInt() { return (int) crew; }

    /** Sets the crew. */
    public void setCrew(float crew) { this.crew = crew; }
}
