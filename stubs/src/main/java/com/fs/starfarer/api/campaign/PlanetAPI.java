// Stand-in for Starsector's com.fs.starfarer.api.campaign.PlanetAPI: a planet or star.
package com.fs.starfarer.api.campaign;

/** A planet or a star; a planet may carry a market (its conditions, or a colony). */
public class PlanetAPI extends SectorEntityToken {

    private final boolean star;

    /** A planet or star with this radius. */
    public PlanetAPI(String id, String name, float radius, boolean star) {
        super(id, name);
        this.star = star;
        setRadius(radius);
    }

    /** True for a star. */
    public boolean isStar() {
        return star;
    }
}
