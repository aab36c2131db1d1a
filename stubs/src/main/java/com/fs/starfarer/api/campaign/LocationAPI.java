// Stand-in for Starsector's com.fs.starfarer.api.campaign.LocationAPI: a place holding entities (system or hyperspace).
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin;

import java.util.ArrayList;
import java.util.List;

/** A location (a star system or hyperspace) holding entities: planets, fleets, custom entities, tokens. */
public class LocationAPI {

    private final String id;
    private final String name;
    private final boolean hyperspace;
    private final List<SectorEntityToken> entities = new ArrayList<SectorEntityToken>();

    /** A location; {@code hyperspace} marks the sector's hyperspace. */
    public LocationAPI(String id, String name, boolean hyperspace) {
        this.id = id;
        this.name = name;
        this.hyperspace = hyperspace;
    }

    /** The location's id. */
    public String getId() {
        return id;
    }

    /** The location's name. */
    public String getName() {
        return name;
    }

    /** True for hyperspace. */
    public boolean isHyperspace() {
        return hyperspace;
    }

    /** Places an entity here, taking it out of any other location first. */
    public void addEntity(SectorEntityToken entity) {
        if (entity == null) return;
        LocationAPI old = entity.getContainingLocation();
        if (old != null && old != this) old.removeEntity(entity);
        if (!entities.contains(entity)) entities.add(entity);
        entity.setContainingLocation(this);
    }

    /** Removes an entity from here. */
    public void removeEntity(SectorEntityToken entity) {
        if (entities.remove(entity) && entity.getContainingLocation() == this) {
            entity.setContainingLocation(null);
        }
    }

    /** A bare token at (x, y), not added to the location's entity list. */
    public SectorEntityToken createToken(float x, float y) {
        SectorEntityToken t = new SectorEntityToken(null, null);
        t.setLocation(x, y);
        t.setContainingLocation(this);
        return t;
    }

    /** Places {@code fleet} here at {@code anchor}'s position plus the offset; returns the fleet. */
    public CampaignFleetAPI spawnFleet(SectorEntityToken anchor, float xOffset, float yOffset, CampaignFleetAPI fleet) {
        float x = anchor != null ? anchor.getLocation().x : 0f;
        float y = anchor != null ? anchor.getLocation().y : 0f;
        addEntity(fleet);
        fleet.setLocation(x + xOffset, y + yOffset);
        return fleet;
    }

    /** Creates a planet (or star) here at (x, y). */
    public PlanetAPI addPlanet(String id, String name, String typeId, float radius, float x, float y) {
        PlanetAPI p = new PlanetAPI(id, name, radius, typeId != null && typeId.startsWith("star"));
        p.setLocation(x, y);
        addEntity(p);
        return p;
    }

    /**
     * Creates a custom entity of {@code type} here, of the given faction; "cargo_pods" get
     * their {@link CargoPodsEntityPlugin}.
     */
    public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId) {
        CustomCampaignEntityAPI e = new CustomCampaignEntityAPI(id, name);
        if (factionId != null) e.setFaction(factionId);
        if ("cargo_pods".equals(type)) e.setCustomPlugin(new CargoPodsEntityPlugin());
        addEntity(e);
        return e;
    }

    /** The fleets here. */
    public List<CampaignFleetAPI> getFleets() {
        List<CampaignFleetAPI> out = new ArrayList<CampaignFleetAPI>();
        for (SectorEntityToken e : entities) if (e instanceof CampaignFleetAPI) out.add((CampaignFleetAPI) e);
        return out;
    }

    /** The planets and stars here. */
    public List<PlanetAPI> getPlanets() {
        List<PlanetAPI> out = new ArrayList<PlanetAPI>();
        for (SectorEntityToken e : entities) if (e instanceof PlanetAPI) out.add((PlanetAPI) e);
        return out;
    }

    /** The custom entities here. */
    public List<CustomCampaignEntityAPI> getCustomEntities() {
        List<CustomCampaignEntityAPI> out = new ArrayList<CustomCampaignEntityAPI>();
        for (SectorEntityToken e : entities) {
            if (e instanceof CustomCampaignEntityAPI) out.add((CustomCampaignEntityAPI) e);
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
