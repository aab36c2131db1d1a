package nomad.campaign;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;

import nomad.campaign.econ.EconConstants;
import nomad.campaign.tables.AllocTable;
import nomad.campaign.tables.ItemTable;
import nomad.campaign.works.WorkTable;

/**
 * Bridges the game's settings into the economy engine's plain value types.
 *
 * <p>{@link #constants()} builds the {@link EconConstants} from the live settings and the work, item and
 * allocation tables, then caches it; {@link #onGameLoad()} and {@link #settingsChanged()} drop the cache
 * so the next read re-derives it.</p>
 */
public final class NomadEcon {

    private NomadEcon() {}

    /** Adapts {@link NomadSettings#getFloat} to the engine's {@link EconConstants.FloatSource}. */
    private static final EconConstants.FloatSource SOURCE = new EconConstants.FloatSource() {
        @Override public float get(String key, float fallback) {
            return NomadSettings.getFloat(key, fallback);
        }
    };

    /**
     * Volatile, so a constants object built on one thread is fully visible to others. Two
     * concurrent first reads may each build one, and the last one written is kept.
     */
    private static volatile EconConstants cached;

    /** Derived constants for the current settings; built on first use and cached. */
    public static EconConstants constants() {
        EconConstants c = cached;
        if (c == null) {
            c = build();
            cached = c;
        }
        return c;
    }

    /** Drops the cache so the constants re-derive. */
    public static void onGameLoad() { cached = null; }

    /** Drops the cache so the constants re-derive from the changed settings. */
    public static void settingsChanged() { cached = null; }

    private static EconConstants build() {
        EconConstants c = EconConstants.build(SOURCE, WorkTable.read(), ItemTable.read(), AllocTable.read());
        float yieldMult = NomadSettings.tunable("nomad_yield_mult", "nomad_yield_mult_override", 1f);
        // The tolerance skips the rescaling when the multiplier is effectively 1.
        if (Math.abs(yieldMult - 1f) > 0.0001f) {
            // The keys are copied before the values are replaced in place.
            for (String commodity : new ArrayList<String>(c.yieldPer100.keySet())) {
                c.yieldPer100.put(commodity, c.yieldPer100.get(commodity) * yieldMult);
            }
            c.miningValuePerSpace *= yieldMult;
            c.creditsPer100Space *= yieldMult;
            c.autoforgeValuePerSpacePerDay *= yieldMult;
        }
        float autoforgeMult = NomadSettings.tunable("nomad_autoforge_yield_mult", "nomad_autoforge_yield_mult_override", 1f);
        if (Math.abs(autoforgeMult - 1f) > 0.0001f) {
            // Autoforge takes both multipliers; a yield of 2 and an autoforge multiplier of 1.5
            // give 3 times the base.
            c.autoforgeValuePerSpacePerDay *= autoforgeMult;
        }
        c.growthRate = NomadSettings.tunable("nomad_growth_rate", "nomad_growth_rate", c.growthRate);
        c.pickupCooldownDays = NomadSettings.tunableInt("nomad_pickup_cooldown_days", "nomad_pickup_cooldown_days",
                Math.round(c.pickupCooldownDays));
        for (String commodity : new ArrayList<String>(c.basePrice.keySet())) {
            float price = liveBasePrice(commodity);
            // A live price replaces the table price only when positive. A missing spec gives 0,
            // which keeps the table value.
            if (price > 0f) c.basePrice.put(commodity, price);
        }
        return c;
    }

    private static float liveBasePrice(String commodityId) {
        try {
            return Global.getSettings().getCommoditySpec(commodityId).getBasePrice();
        } catch (Exception e) {
            return 0f;
        }
    }
}
