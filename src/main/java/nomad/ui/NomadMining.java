package nomad.ui;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import nomad.campaign.NomadMiningResolver;

/**
 * The UI's view of the mining surface. Resolution ({@link #resolveCurrent}, {@link #stateFor})
 * reflects world state at the instant of the call. Numeric presentation goes through
 * {@link #tierLabel} and {@link #tierColor}.
 *
 * <p>Deposits are carried as {@code String commodityId → tier float}.
 */
public final class NomadMining {

    private NomadMining() {}

    /** Mining state for a surface. */
    public static final class State {
        public boolean active;
        public String bodyName = "";     // surface name
        // commodityId → deposit tier for that commodity on the surface. Absent ⇒ no deposit.
        public final Map<String, Float> tiers = new LinkedHashMap<String, Float>();
    }

    /** Mining state for the given fleet, as resolved by NomadMiningResolver. */
    public static State resolve(CampaignFleetAPI fleet) {
        State s = new State();
        NomadMiningResolver.Result r = NomadMiningResolver.resolve(fleet);
        s.active = r.active;
        s.bodyName = r.bodyName;
        // The deposits are copied into the State's own map, so changes to tiers leave the
        // resolver's map untouched.
        s.tiers.putAll(r.deposits);
        return s;
    }

    public static State resolveCurrent() { return resolve(NomadUi.flotillaFleet()); }

    /** The fleet-nearest eligible surface, with no distance limit. */
    public static PlanetAPI nearestBody(CampaignFleetAPI fleet) {
        // Float.MAX_VALUE as the range lifts the distance limit.
        return NomadMiningResolver.nearestEligibleBody(fleet, Float.MAX_VALUE);
    }

    public static boolean inRange(CampaignFleetAPI fleet, PlanetAPI body, float range) {
        return NomadMiningResolver.inRange(fleet, body, range);
    }

    /** State for ONE specific surface (range checks are the caller's). */
    public static State stateFor(PlanetAPI body) {
        State s = new State();
        NomadMiningResolver.Result r = NomadMiningResolver.resolveFor(body);
        s.active = r.active;
        s.bodyName = r.bodyName;
        s.tiers.putAll(r.deposits);
        return s;
    }

    /** Display name for a tier score. */
    public static String tierLabel(float score) {
        // Lower bounds are inclusive. For example, 2.0 is "rich", 1.7 is "abundant" and 0.9 is
        // "sparse".
        if (score >= 3.0f) return "ultrarich";
        if (score >= 2.0f) return "rich";
        if (score >= 1.5f) return "abundant";
        if (score >= 1.0f) return "moderate";
        return "sparse";
    }

    public static Color tierColor(float score) {
        // These bands are coarser than tierLabel's. Abundant, rich and ultrarich share the good
        // color, moderate gets hl, and sparse gets warn.
        if (score >= 1.5f) return NomadUi.good();
        if (score >= 1.0f) return NomadUi.hl();
        return NomadUi.warn();
    }
}
