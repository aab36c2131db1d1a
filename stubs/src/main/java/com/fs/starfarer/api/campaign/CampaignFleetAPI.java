// Stand-in for Starsector's com.fs.starfarer.api.campaign.CampaignFleetAPI: a fleet in the campaign.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A fleet: its members, cargo, fleet-wide stats, commander, assignments, abilities and
 * event listeners, placed in a location like any entity.
 */
public class CampaignFleetAPI extends SectorEntityToken {

    /** One order given to the fleet. */
    public static class Assignment {
        /** What to do. */
        public final FleetAssignment assignment;
        /** Where or with whom. */
        public final SectorEntityToken target;
        /** For how many days. */
        public final float days;
        /** The text shown for it. */
        public final String actionText;

        Assignment(FleetAssignment assignment, SectorEntityToken target, float days, String actionText) {
            this.assignment = assignment;
            this.target = target;
            this.days = days;
            this.actionText = actionText;
        }
    }

    /** The fleet's running costs, summed over its members. */
    public class Logistics {
        /** Supplies used per day: the members' supplies per month over 30 days. */
        public float getTotalSuppliesPerDay() {
            float perMonth = 0f;
            for (FleetMemberAPI m : fleetData.getMembersListCopy()) {
                if (m.getStats() != null && m.getStats().getSuppliesPerMonth() != null) {
                    perMonth += m.getStats().getSuppliesPerMonth().getModifiedValue();
                }
            }
            return perMonth / 30f;
        }

        /** Fuel used per light-year: the sum of the members' hulls' fuel per light-year. */
        public float getFuelCostPerLightYear() {
            float sum = 0f;
            for (FleetMemberAPI m : fleetData.getMembersListCopy()) {
                if (m.getHullSpec() != null) sum += m.getHullSpec().getFuelPerLY();
            }
            return sum;
        }
    }

    private final FleetDataAPI fleetData = new FleetDataAPI(this);
    private final CargoAPI cargo = new CargoAPI();
    private final MutableFleetStatsAPI stats = new MutableFleetStatsAPI();
    private final Logistics logistics = new Logistics();
    private final List<Assignment> assignments = new ArrayList<Assignment>();
    private final Set<String> abilities = new LinkedHashSet<String>();
    private final List<FleetEventListener> eventListeners = new ArrayList<FleetEventListener>();
    private boolean playerFleet;
    private PersonAPI commander;
    private boolean aiMode;
    private boolean noAutoDespawn;
    private boolean noFactionInName;
    private boolean freeTransfer;
    private boolean transponderOn;
    private boolean despawned;

    /** An empty fleet of the given faction (looked up in the current sector), with the usual abilities. */
    public CampaignFleetAPI(String id, String name, String factionId) {
        super(id, name);
        cargo.setFleet(this);
        setRadius(20f);
        if (factionId != null) setFaction(factionId);
        abilities.add("emergency_burn");
        abilities.add("go_dark");
        abilities.add("sustained_burn");
        abilities.add("transponder");
    }

    /** The fleet's members. */
    public FleetDataAPI getFleetData() {
        return fleetData;
    }

    /** The fleet's cargo. */
    public CargoAPI getCargo() {
        return cargo;
    }

    /** The fleet-wide stats. */
    public MutableFleetStatsAPI getStats() {
        return stats;
    }

    /** The fleet's running costs. */
    public Logistics getLogistics() {
        return logistics;
    }

    /** True for the player's fleet. */
    public boolean isPlayerFleet() {
        return playerFleet;
    }

    /** Host hook: marks this as the player's fleet. */
    public void setPlayerFleet(boolean playerFleet) {
        this.playerFleet = playerFleet;
    }

    /** Sets the fleet's commander. */
    public void setCommander(PersonAPI commander) {
        this.commander = commander;
    }

    /** Sets whether the AI runs the fleet. */
    public void setAIMode(boolean aiMode) {
        this.aiMode = aiMode;
    }

    /** Sets whether the fleet never despawns by itself. */
    public void setNoAutoDespawn(boolean noAutoDespawn) {
        this.noAutoDespawn = noAutoDespawn;
    }

    /** Sets whether the faction name is left out of the fleet's full name. */
    public void setNoFactionInName(boolean noFactionInName) {
        this.noFactionInName = noFactionInName;
    }

    /** Sets whether cargo and ships move to and from this fleet freely. */
    public void setFreeTransfer(boolean freeTransfer) {
        this.freeTransfer = freeTransfer;
    }

    /** Turns the transponder on or off. */
    public void setTransponderOn(boolean transponderOn) {
        // Only the flag is stored here and nothing in this stub reads it, whereas in Starsector
        // turning the transponder off changes how other factions see and treat the fleet.
        this.transponderOn = transponderOn;
    }

    /** Takes an ability away. */
    public void removeAbility(String abilityId) {
        abilities.remove(abilityId);
    }

    /** Adds an order after the current ones. */
    public void addAssignment(FleetAssignment assignment, SectorEntityToken target, float days, String actionText) {
        assignments.add(new Assignment(assignment, target, days, actionText));
    }

    /** Drops every order. */
    public void clearAssignments() {
        assignments.clear();
    }

    /** The order being carried out, or null. */
    public Assignment getCurrentAssignment() {
        return assignments.isEmpty() ? null : assignments.get(0);
    }

    /** Recomputes the members' derived stats now. */
    public void forceSync() {
        fleetData.syncNow();
    }

    /** Adds a listener for this fleet's events. */
    public void addEventListener(FleetEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) eventListeners.add(listener);
    }

    /** The listeners for this fleet's events (a copy). */
    public List<FleetEventListener> getEventListeners() {
        return new ArrayList<FleetEventListener>(eventListeners);
    }

    /** True once the fleet has despawned. */
    public boolean isDespawned() {
        return despawned;
    }

    /** Takes the fleet out of the campaign (reason OTHER). */
    public void despawn() {
        despawn(CampaignEventListener.FleetDespawnReason.OTHER, null);
    }

    /**
     * Takes the fleet out of its location and tells its event listeners why.
     * Does nothing for a fleet that has already despawned.
     */
    public void despawn(CampaignEventListener.FleetDespawnReason reason, Object param) {
        if (despawned) return;
        despawned = true;
        LocationAPI loc = getContainingLocation();
        for (FleetEventListener l : getEventListeners()) {
            l.reportFleetDespawnedToListener(this, reason, param);
        }
        if (loc != null) loc.removeEntity(this);
    }

    /** Host hook: tells this fleet's event listeners it fought {@code battle}. */
    public void notifyBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        for (FleetEventListener l : getEventListeners()) {
            l.reportBattleOccurred(this, primaryWinner, battle);
        }
    }
}
