// Stand-in for Starsector's com.fs.starfarer.api.campaign.FleetDataAPI: a fleet's members and officers.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

/** The members (ships) and officers of a fleet, or of a storage's mothballed ships (no fleet). */
public class FleetDataAPI {

    private final CampaignFleetAPI fleet;
    private final List<FleetMemberAPI> members = new ArrayList<FleetMemberAPI>();
    private final List<PersonAPI> officers = new ArrayList<PersonAPI>();
    private FleetMemberAPI flagship;
    private boolean syncNeeded;

    /** The data of {@code fleet}, or of a ship store when null. */
    public FleetDataAPI(CampaignFleetAPI fleet) {
        this.fleet = fleet;
    }

    /** The fleet this belongs to, or null for a ship store. */
    public CampaignFleetAPI getFleet() {
        return fleet;
    }

    /** A copy of the members list. */
    public List<FleetMemberAPI> getMembersListCopy() {
        return new ArrayList<FleetMemberAPI>(members);
    }

    /** Adds a member, taking it out of the fleet it was in. */
    public void addFleetMember(FleetMemberAPI member) {
        if (member == null || members.contains(member)) return;
        FleetDataAPI old = member.getFleetData();
        if (old != null && old != this) old.removeFleetMember(member);
        members.add(member);
        member.setFleetData(this);
        syncNeeded = true;
    }

    /** Removes a member. */
    public void removeFleetMember(FleetMemberAPI member) {
        if (!members.remove(member)) return;
        if (member.getFleetData() == this) member.setFleetData(null);
        if (flagship == member) flagship = null;
        syncNeeded = true;
    }

    /** Keeps the flagship if it is still a member, else makes the first member the flagship. */
    public void ensureHasFlagship() {
        if (flagship != null && members.contains(flagship)) return;
        flagship = members.isEmpty() ? null : members.get(0);
    }

    /** Removes an officer from the fleet. */
    public void removeOfficer(PersonAPI person) {
        // No officer is ever added in this stub, so this changes nothing, unlike Starsector, whose
        // fleet data keeps and changes a real officer list.
        officers.remove(person);
    }

    /** Marks the derived member stats as out of date. */
    public void setSyncNeeded() {
        syncNeeded = true;
    }

    /** Recomputes every member's stats if marked out of date. */
    public void syncIfNeeded() {
        if (syncNeeded) syncNow();
    }

    /** Recomputes every member's stats now. */
    public void syncNow() {
        syncNeeded = false;
        for (FleetMemberAPI m : members) m.updateStats();
    }
}
