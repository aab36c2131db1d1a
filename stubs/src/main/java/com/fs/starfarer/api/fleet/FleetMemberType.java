// Stand-in for Starsector's com.fs.starfarer.api.fleet.FleetMemberType: a ship or a fighter wing.
package com.fs.starfarer.api.fleet;

/** What a fleet member is. */
public enum FleetMemberType { SHIP, FIGHTER_WING }
