// Stand-in for Starsector's com.fs.starfarer.api.campaign.FleetAssignment: orders given to a fleet.
package com.fs.starfarer.api.campaign;

/** Orders a fleet can be given. */
public enum FleetAssignment {
    /** Orbit the target without engaging. */
    ORBIT_PASSIVE,
    /** Hold the target's position. */
    DEFEND_LOCATION
}
