// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.ids.FleetTypes: fleet type ids.
package com.fs.starfarer.api.impl.campaign.ids;

/** Fleet type ids. */
public class FleetTypes {

    /** A task force. */
    public static final String TASK_FORCE = "taskForce";
}
