// Stand-in for Starsector's com.fs.starfarer.api.campaign.SectorEntityToken: anything placed in a location.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.lwjgl.util.vector.Vector2f;

/** An entity in a location: id, name, position, radius, faction, tags, memory and an optional market. */
public class SectorEntityToken {

    private final String id;
    private String name;
    private final Vector2f location = new Vector2f();
    private float radius;
    private float facing;
    private LocationAPI containingLocation;
    private String factionId;
    private MarketAPI market;
    private final Set<String> tags = new LinkedHashSet<String>();
    private final MemoryAPI memory = new MemoryAPI();

    /** An entity with this id (a fresh one when null) and name, at the origin. */
    public SectorEntityToken(String id, String name) {
        this.id = id != null ? id : "entity_" + UUID.randomUUID();
        this.name = name;
    }

    /** The entity's unique id. */
    public String getId() {
        return id;
    }

    /** The entity's name. */
    public String getName() {
        return name;
    }

    /** Renames the entity. */
    public void setName(String name) {
        this.name = name;
    }

    /** The position in its location (the live vector). */
    public Vector2f getLocation() {
        return location;
    }

    /** Moves the entity within its location. */
    public void setLocation(float x, float y) {
        location.set(x, y);
    }

    /**
     * The position in hyperspace: its own position there, or that of the star system holding it.
     */
    public Vector2f getLocationInHyperspace() {
        if (containingLocation instanceof StarSystemAPI) {
            return ((StarSystemAPI) containingLocation).getLocation();
        }
        return location;
    }

    /** The entity's radius. */
    public float getRadius() {
        return radius;
    }

    /** Sets the entity's radius. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Sets the facing in degrees. */
    public void setFacing(float facing) {
        this.facing = facing;
    }

    /** The location holding the entity, or null when it isn't placed. */
    public LocationAPI getContainingLocation() {
        return containingLocation;
    }

    /** Host hook, used by {@link LocationAPI#addEntity}: sets the location holding the entity. */
    public void setContainingLocation(LocationAPI loc) {
        this.containingLocation = loc;
    }

    /** The entity's faction, looked up by id in the current sector; neutral when unset. */
    public FactionAPI getFaction() {
        if (Global.getSector() == null) return null;
        FactionAPI f = Global.getSector().getFaction(factionId != null ? factionId : "neutral");
        return f != null ? f : Global.getSector().getFaction("neutral");
    }

    /** Sets the entity's faction by id, looked up in the current sector when read. */
    public void setFaction(String factionId) {
        this.factionId = factionId;
    }

    /** The market on this entity, or null. */
    public MarketAPI getMarket() {
        return market;
    }

    /** Sets the market on this entity (and makes this its primary entity). */
    public void setMarket(MarketAPI market) {
        this.market = market;
        if (market != null && market.getPrimaryEntity() != this) market.setPrimaryEntity(this);
    }

    /** True if the entity carries {@code tag}. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** Adds a tag. */
    public void addTag(String tag) {
        tags.add(tag);
    }

    /** The entity's memory. */
    public MemoryAPI getMemory() {
        return memory;
    }

    /** The entity's memory, without refreshing it first. */
    public MemoryAPI getMemoryWithoutUpdate() {
        return memory;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (name != null ? name : id) + "]";
    }
}
