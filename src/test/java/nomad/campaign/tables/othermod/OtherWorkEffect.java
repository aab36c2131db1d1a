package nomad.campaign.tables.othermod;

import nomad.api.NomadFleetStat;
import nomad.api.NomadWorkEffect;
import nomad.api.NomadWorkTick;

/** Another mod's Work effect: each tick asks for volatiles, credits and sensor range. */
public class OtherWorkEffect implements NomadWorkEffect {

    /** Calls seen, by hook. */
    public static int applied, ticks, cleared;
    /** Volatiles asked for so far. */
    public static float volatilesAsked;

    /** Forgets the calls seen. */
    public static void reset() {
        applied = ticks = cleared = 0;
        volatilesAsked = 0f;
    }

    @Override
    public void applyTick(NomadWorkTick t) {
        ticks++;
        // Three a day over a 30-day month, scaled by the fraction: a fraction of 0.5 asks 45
        // volatiles.
        float v = 3f * t.getMonthFraction() * 30f;
        volatilesAsked += v;
        t.addCommodity("volatiles", v);
        t.addCredits(500f);
        // The percent is asked again every tick. It lasts only while the Work keeps ticking.
        t.addFleetStat(NomadFleetStat.SENSOR_RANGE_PERCENT, 20f);
    }

    @Override
    public void onApplied(String workId) {
        applied++;
    }

    @Override
    public void onCleared(String workId) {
        cleared++;
    }
}
