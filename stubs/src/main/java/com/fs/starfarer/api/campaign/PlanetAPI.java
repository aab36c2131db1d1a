// Stand-in for Starsector's com.fs.starfarer.api.campaign.PlanetAPI: a planet or star.
package com.fs.starfarer.api.campaign;

/** A planet or a star; a planet may carry a market (its conditions, or a colony). */
public class PlanetAPI extends SectorEntityToken {

    private final String typeId;
    private final boolean star;

    /** A planet of type {@code typeId} (e.g. "barren", "star_yellow") with this radius. */
    public PlanetAPI(String id, String name, String typeId, float radius, boolean star) {
        super(id, name);
        this.typeId = typeId;
        this.star = star;
        setRadius(radius);
    }

    /** The planet type id. */
    public String getTypeId() {
        return typeId;
    }

    /** True for a star. */
    public boolean isStar() {
        return star;
    }
}
