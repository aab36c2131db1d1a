package nomad.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves the planet the flotilla is mining: the nearest fully surveyed planet with deposits whose
 * surface lies within mining range of the fleet, and the deposit multipliers found there.
 */
public final class NomadMiningResolver {

    private NomadMiningResolver() {}

    /** Yield multiplier per deposit tier, poorest first. */
    private static final float[] TIER_MULTS = {0.5f, 1.0f, 1.5f, 2.0f, 3.0f};

    /** The body the flotilla is mining; {@link #active} false when nothing in reach qualifies. */
    public static final class Result {
        public boolean active;
        /**
         * Stays empty when no body is active.
         */
        public String bodyName = "";
        /** Commodity id → tier multiplier of the body's deposits. */
        public final Map<String, Float> deposits = new LinkedHashMap<String, Float>();
    }

    /** Resolves the body for {@code fleet} within the configured mining radius. */
    public static Result resolve(CampaignFleetAPI fleet) {
        Result r = new Result();
        // 333 is the fallback radius passed to the settings lookup.
        PlanetAPI body = nearestEligibleBody(fleet, NomadSettings.getFloat("nomad_mining_radius", 333f));
        if (body != null) {
            r.active = true;
            // nearestEligibleBody only returns planets with a market, so getMarket is not null
            // here.
            r.bodyName = body.getMarket().getName();
            fillDeposits(body.getMarket(), r.deposits);
        }
        return r;
    }

    /**
     * The nearest planet in the fleet's location that is fully surveyed, has deposits, and whose surface
     * is no further than {@code radius} from the fleet; null if none.
     */
    public static PlanetAPI nearestEligibleBody(CampaignFleetAPI fleet, float radius) {
        if (fleet == null || fleet.getContainingLocation() == null) return null;
        PlanetAPI best = null;
        float bestRange = Float.MAX_VALUE;
        Map<String, Float> scratch = new LinkedHashMap<String, Float>();
        for (PlanetAPI planet : fleet.getContainingLocation().getPlanets()) {
            if (planet == null || planet.getMarket() == null) continue;
            MarketAPI market = planet.getMarket();
            if (market.getSurveyLevel() != MarketAPI.SurveyLevel.FULL) continue;
            // This is the distance to the surface, which is negative inside the planet. A fleet
            // 500 from the centre of a planet of radius 200 is at 300, within 333.
            float range = Misc.getDistance(fleet.getLocation(), planet.getLocation()) - planet.getRadius();
            // A range exactly equal to the radius still qualifies.
            if (range > radius) continue;
            scratch.clear();
            fillDeposits(market, scratch);
            // A strict comparison, so on a tie the first planet in location order is kept.
            if (scratch.isEmpty() || !(range < bestRange)) continue;
            bestRange = range;
            best = planet;
        }
        return best;
    }

    /** Result for a specific planet, regardless of range or survey level. */
    public static Result resolveFor(PlanetAPI planet) {
        Result r = new Result();
        if (planet != null && planet.getMarket() != null) {
            // The result is active even when the planet has no deposits.
            r.active = true;
            r.bodyName = planet.getMarket().getName();
            fillDeposits(planet.getMarket(), r.deposits);
        }
        return r;
    }

    /** True when the fleet shares the planet's location and is within {@code radius} of its surface. */
    public static boolean inRange(CampaignFleetAPI fleet, PlanetAPI planet, float radius) {
        if (fleet == null || planet == null || planet.getMarket() == null || planet.getContainingLocation() == null
                || planet.getContainingLocation() != fleet.getContainingLocation()) return false;
        // Squared distances avoid a square root. A radius of 333 and a planet radius of 200 give a
        // reach of 533, matching the surface test in nearestEligibleBody.
        float reach = radius + planet.getRadius();
        return Misc.getDistanceSq(fleet.getLocation(), planet.getLocation()) <= reach * reach;
    }

    private static void fillDeposits(MarketAPI market, Map<String, Float> deposits) {
        putTier(market, deposits, "ore", "ore_sparse", "ore_moderate", "ore_abundant", "ore_rich", "ore_ultrarich");
        putTier(market, deposits, "rare_ore", "rare_ore_sparse", "rare_ore_moderate", "rare_ore_abundant",
                "rare_ore_rich", "rare_ore_ultrarich");
        // Organics and volatiles have no fifth tier, so their top multiplier is 2.0.
        putTier(market, deposits, "organics", "organics_trace", "organics_common", "organics_abundant",
                "organics_plentiful", null);
        putTier(market, deposits, "volatiles", "volatiles_trace", "volatiles_diffuse", "volatiles_abundant",
                "volatiles_plentiful", null);
    }

    /** Puts the multiplier of the richest tier condition the market has; a null tier is skipped. */
    private static void putTier(MarketAPI market, Map<String, Float> deposits, String commodity, String tier0,
                                String tier1, String tier2, String tier3, String tier4) {
        String[] tiers = {tier0, tier1, tier2, tier3, tier4};
        // The search runs from richest to poorest, so a market with both moderate and rich
        // conditions gets 2.0.
        for (int i = tiers.length - 1; i >= 0; i--) {
            if (tiers[i] != null && market.hasCondition(tiers[i])) {
                deposits.put(commodity, TIER_MULTS[i]);
                return;
            }
        }
    }
}
