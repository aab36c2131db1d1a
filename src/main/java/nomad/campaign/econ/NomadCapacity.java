package nomad.campaign.econ;

import java.util.List;

/**
 * Pure modifier math for the hull mods that trade cargo or crew, per ship. The fleet total is the per-ship loss
 * summed over all present ships (see {@link #totals}). Kept as plain math so the fleet-capacity model is
 * unit-testable; this class only answers "given these mods on these ships, what space/berths were lost?".
 */
public class NomadCapacity {

    /** Fallback modifier for a NaN pct. */
    public static final float DEFAULT_PCT = 30f;

    /** What one present ship contributes: stock cargo / min-max crew plus the % for each mod it carries
     *  (0 = mod not installed on that ship). */
    public static class ShipStats {
        public final float baseCargo;
        public final float baseMinCrew;
        public final float baseMaxCrew;
        public final float cargoPct;
        public final float quartersPct;

        public ShipStats(float baseCargo, float baseMinCrew, float baseMaxCrew, float cargoPct, float quartersPct) {
            this.baseCargo = baseCargo;
            this.baseMinCrew = baseMinCrew;
            this.baseMaxCrew = baseMaxCrew;
            this.cargoPct = cargoPct;
            this.quartersPct = quartersPct;
        }
    }

    /** Lost capacity — {@code space} cargo units, {@code berths} resident berths. */
    public static class Capacity {
        public final float space;
        public final float berths;

        public Capacity(float space, float berths) {
            this.space = space;
            this.berths = berths;
        }
    }

    /** Clamps a pct to [0,100]; NaN falls back to the default. */
    public static float clampPct(float pct) {
        // NaN is the only float not equal to itself.
        if (pct != pct) return DEFAULT_PCT;
        return Math.max(0f, Math.min(100f, pct));
    }

    /** As above, but NaN resolves to the clamped fallback instead of the default, and the result is never below
     *  the clamped fallback. */
    public static float clampPct(float pct, float fallbackPct) {
        // A NaN fallback itself resolves to DEFAULT_PCT.
        float fb = clampPct(fallbackPct);
        if (pct != pct) return fb;
        // For example, pct 10 with fallback 30 gives 30, and pct 150 gives 100.
        return Math.max(fb, Math.min(100f, pct));
    }

    /** Multiplier for cargo after the cargo mod (0-100 → 1.0 down to 0.0). */
    public static float cargoMult(float cargoPct) {
        // For example, 25 gives 0.75, and NaN uses DEFAULT_PCT, giving 0.7.
        return 1f - clampPct(cargoPct) / 100f;
    }

    /** Multiplier for crew after the quarters mod, floored by the min/max crew ratio (clamped to [0,1]). */
    public static float crewMult(float quartersPct, float minCrew, float baseMaxCrew) {
        // This also prevents a division by zero in the min/max ratio.
        if (baseMaxCrew <= 0f) return 1f;   // no crew to trade
        // The quarters mod never cuts crew below the ship's minimum. For example, min 20, max 100
        // and 90% give max(0.2, 0.1) = 0.2.
        float floor = Math.max(0f, Math.min(1f, minCrew / baseMaxCrew));
        return Math.max(floor, 1f - clampPct(quartersPct) / 100f);
    }

    /** Lost capacity one ship contributes (0/0 for a null ship). */
    public static Capacity shipDelta(ShipStats s) {
        if (s == null) return new Capacity(0f, 0f);
        // For example, 200 cargo with a 25% mod loses 50.
        float space = s.baseCargo * (1f - cargoMult(s.cargoPct));
        float berths = s.baseMaxCrew * (1f - crewMult(s.quartersPct, s.baseMinCrew, s.baseMaxCrew));
        // a loss is never reported as negative
        return new Capacity(Math.max(0f, space), Math.max(0f, berths));
    }

    /** Sum of {@link #shipDelta} over every present ship. */
    public static Capacity totals(List<ShipStats> ships) {
        float space = 0f, berths = 0f;
        // A null list gives 0/0, and null ships add nothing through shipDelta.
        if (ships != null) for (ShipStats s : ships) {
            Capacity c = shipDelta(s);
            space += c.space;
            berths += c.berths;
        }
        return new Capacity(space, berths);
    }
}
