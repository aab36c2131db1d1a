// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.velfield.SlipstreamVisibilityManager: slipstream reveals.
package com.fs.starfarer.api.impl.campaign.velfield;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/** Reveals the hyperspace slipstreams around a point; the reveals made are kept for the host. */
public class SlipstreamVisibilityManager {

    /** One reveal: a hyperspace point and a radius in light-years. */
    public static class Reveal {
        /** The centre in hyperspace. */
        public final Vector2f center;
        /** The radius in light-years. */
        public final float radiusLy;

        Reveal(Vector2f center, float radiusLy) {
            this.center = center;
            this.radiusLy = radiusLy;
        }
    }

    private static final List<Reveal> REVEALS = new ArrayList<Reveal>();

    /** Reveals the slipstreams within {@code radiusLy} light-years of {@code locInHyper}. */
    public static void updateSlipstreamVisibility(Vector2f locInHyper, float radiusLy) {
        if (locInHyper == null) return;
        REVEALS.add(new Reveal(new Vector2f(locInHyper), radiusLy));
    }

    /** Host hook: the reveals made so far, oldest first. */
    public static List<Reveal> getReveals() {
        return new ArrayList<Reveal>(REVEALS);
    }
}
