package nomad.campaign.tables.othermod;

import nomad.api.NomadAllocationEffect;
import nomad.api.NomadAllocationTick;

/** Another mod's allocation effect: each tick asks for ore in proportion to its space, and credits. */
public class OtherAllocEffect implements NomadAllocationEffect {

    /** Ticks seen. */
    public static int ticks;
    /** Ore asked for so far. */
    public static float oreAsked;

    /** Forgets the calls seen. */
    public static void reset() {
        ticks = 0;
        oreAsked = 0f;
    }

    @Override
    public void applyTick(NomadAllocationTick t) {
        ticks++;
        // Ore scales with both space and month fraction: 10 space at a fraction of 0.5 asks 5 ore.
        float v = t.getSpace() * t.getMonthFraction();
        oreAsked += v;
        t.addCommodity("ore", v);
        // The credits are a flat 100 each tick.
        t.addCredits(100f);
    }
}
