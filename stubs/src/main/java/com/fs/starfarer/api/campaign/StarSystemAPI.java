// Stand-in for Starsector's com.fs.starfarer.api.campaign.StarSystemAPI: a star system.
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

/** A star system: a location with a position in hyperspace and a central star. */
public class StarSystemAPI extends LocationAPI {

    private final Vector2f hyperspaceLocation = new Vector2f();

    /** A star system placed at ({@code hx}, {@code hy}) in hyperspace. */
    public StarSystemAPI(String id, String name, float hx, float hy) {
        super(id, name, false);
        hyperspaceLocation.set(hx, hy);
    }

    /** The system's position in hyperspace. */
    public Vector2f getLocation() {
        return hyperspaceLocation;
    }

    /** Creates the central star at the system's centre. */
    public PlanetAPI initStar(String id, String typeId, float radius) {
        return addPlanet(id, getName(), typeId, radius, 0f, 0f);
    }
}
