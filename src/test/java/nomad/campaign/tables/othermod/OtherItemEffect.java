package nomad.campaign.tables.othermod;

import nomad.api.NomadItemEffect;
import nomad.api.NomadItemTick;

/** Another mod's colony item effect: each tick asks for rare ore and credits. */
public class OtherItemEffect implements NomadItemEffect {

    /** Calls seen, by hook. */
    public static int applied, ticks, cleared;
    /** Rare ore asked for so far. */
    public static float rareOreAsked;

    /** Forgets the calls seen. */
    public static void reset() {
        applied = ticks = cleared = 0;
        rareOreAsked = 0f;
    }

    @Override
    public void applyTick(NomadItemTick t) {
        ticks++;
        // Two a day over a 30-day month, scaled by the fraction: a fraction of 0.5 asks 30 rare
        // ore.
        float v = 2f * t.getMonthFraction() * 30f;
        rareOreAsked += v;
        t.addCommodity("rare_ore", v);
        // The credits are a flat 200 each tick.
        t.addCredits(200f);
    }

    @Override
    public void onApplied(String itemId) {
        applied++;
    }

    @Override
    public void onCleared(String itemId) {
        cleared++;
    }
}
