package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scales the ordnance point cost of every Nomad hullmod by the configured multiplier, writing the
 * result through the four class-cost setters of HullModSpecAPI.
 */
public final class NomadOpCost {

    private NomadOpCost() {}

    /** frigate, destroyer, cruiser, capital, in that order. */
    private static final int FRIGATE = 0;
    private static final int DESTROYER = 1;
    private static final int CRUISER = 2;
    private static final int CAPITAL = 3;

    /**
     * The CSV's ordnance point costs, read once and never written. apply() scales these, it does
     * not scale what it last left on the spec, so changing the multiplier back down restores the
     * CSV costs rather than compounding. Null until an apply() has found every spec.
     */
    private static Map<String, int[]> csvBase;

    /** Set when apply() tripped. Stop retrying an error that repeats every load. */
    private static boolean disabled;

    /**
     * Applies the multiplier from the settings. Safe to call more than once: it always scales the
     * CSV costs, so the same multiplier writes the same result.
     */
    public static void apply() {
        if (disabled) return;
        SettingsAPI settings = Global.getSettings();
        if (settings == null) return;

        try {
            // Every spec is looked up before csvBase is captured or any cost is written. If one id
            // has no spec, the throw leaves every hullmod at its current cost and leaves csvBase
            // unset.
            HullModSpecAPI[] specs = new HullModSpecAPI[NomadManager.ALL_HULLMOD_IDS.length];
            for (int i = 0; i < specs.length; i++) {
                specs[i] = settings.getHullModSpec(NomadManager.ALL_HULLMOD_IDS[i]);
                if (specs[i] == null) {
                    throw new IllegalStateException("no loaded hullmod spec for "
                            + NomadManager.ALL_HULLMOD_IDS[i]);
                }
            }

            // Only the first complete pass captures the costs. Later calls reuse them, so raising
            // the multiplier and lowering it again never compounds.
            if (csvBase == null) {
                // Capture the CSV costs before anything scales them.
                Map<String, int[]> base = new LinkedHashMap<String, int[]>();
                for (int i = 0; i < specs.length; i++) {
                    base.put(NomadManager.ALL_HULLMOD_IDS[i], costsOf(specs[i]));
                }
                csvBase = base;
            }

            // Compute every scaled cost before writing any of them.
            float mult = NomadSettings.opCostMult();
            // Scaling everything first means an error while computing leaves every spec unwritten,
            // so the hullmods never end up half on the old multiplier and half on the new.
            int[][] scaled = new int[specs.length][];
            for (int i = 0; i < specs.length; i++) {
                scaled[i] = scaled(csvBase.get(NomadManager.ALL_HULLMOD_IDS[i]), mult);
            }
            for (int i = 0; i < specs.length; i++) {
                specs[i].setFrigateCost(scaled[i][FRIGATE]);
                specs[i].setDestroyerCost(scaled[i][DESTROYER]);
                specs[i].setCruiserCost(scaled[i][CRUISER]);
                specs[i].setCapitalCost(scaled[i][CAPITAL]);
            }
        } catch (Throwable t) {
            // From here on, apply() returns at once for as long as this class stays loaded,
            // including calls from the LunaLib listener.
            disabled = true;
            Global.getLogger(NomadOpCost.class).warn("Nomad Flotilla: could not apply the ordnance"
                    + " point cost multiplier. The Nomad hullmods keep the ordnance point costs in"
                    + " data/hullmods/hull_mods.csv for this session.", t);
        }
    }

    /**
     * Element order matches the FRIGATE, DESTROYER, CRUISER and CAPITAL indices.
     */
    private static int[] costsOf(HullModSpecAPI spec) {
        return new int[] {
            spec.getFrigateCost(), spec.getDestroyerCost(), spec.getCruiserCost(),
            spec.getCapitalCost()
        };
    }

    private static int[] scaled(int[] base, float mult) {
        int[] out = new int[base.length];
        for (int i = 0; i < base.length; i++) {
            // Rounds to the nearest whole point: 10 at 1.25 gives 12.5, which rounds up to 13. A
            // multiplier of 0 makes every cost 0, and a negative CSV cost comes out as 0.
            out[i] = Math.max(0, Math.round(base[i] * mult));
        }
        return out;
    }
}
