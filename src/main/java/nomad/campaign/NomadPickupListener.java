package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.listeners.ColonyInteractionListener;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;
import com.fs.starfarer.api.util.Misc;

import nomad.NomadStrings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadPickup;
import nomad.data.NomadFleetData;

/**
 * Migrant pickup: opening an eligible colony's market announces that migrants are available, and
 * closing it embarks them as residents, up to the fleet's free berths.
 */
public class NomadPickupListener implements ColonyInteractionListener {

    /**
     * Kept in the market's own memory, so each colony has its own cooldown.
     */
    private static final String LAST_PICKUP_KEY = "$nomad_lastPickupTs";

    // The market the player has open, if it was eligible when opened. Cleared when the market
    // closes.
    private static MarketAPI eligibleMarket;

    public static MarketAPI getEligibleMarket() {
        return eligibleMarket;
    }

    /**
     * Static fields outlive a game load. Without this reset, eligibleMarket could still point at a
     * market from the previous save.
     */
    public static void resetStaticsForLoad() {
        eligibleMarket = null;
    }

    /**
     * Whether this colony would offer migrants now, without changing anything: a real colony,
     * an active fleet, the colony off its pickup cooldown and at least one free berth.
     */
    public static boolean isEligible(MarketAPI market) {
        if (market == null) return false;
        if (market.getSize() <= 0) return false;
        // Planet-condition-only markets are not colonies.
        if (market.isPlanetConditionMarketOnly()) return false;

        NomadFleetData d = NomadFleetData.getInstance();
        if (!d.isFounded() || d.isAssembling() || d.isPaused() || d.isDetached()) return false;
        if (!colonyOffCooldown(market)) return false;
        // A whole migrant needs a whole berth, because tryPickup floors the result. With 0.6 free
        // berths nobody could embark, so no offer is made.
        if (freeBerths(d) < 1f) return false;
        return true;
    }

    private static boolean colonyOffCooldown(MarketAPI market) {
        // A colony that has never had a pickup has no timestamp and counts as off cooldown.
        if (!market.getMemoryWithoutUpdate().contains(LAST_PICKUP_KEY)) return true;
        long lastTs = market.getMemoryWithoutUpdate().getLong(LAST_PICKUP_KEY);
        float cooldownDays = NomadEcon.constants().pickupCooldownDays;
        // With a 30-day cooldown, a pickup 29.5 days ago still blocks this one.
        return Global.getSector().getClock().getElapsedDaysSince(lastTs) >= cooldownDays;
    }

    /**
     * Compute and apply a pickup here. Returns the number embarked (0 if nothing happened).
     */
    public static int tryPickup(MarketAPI market) {
        // Checked again here rather than relying on the check made when the market opened, because
        // this method is public and can be called on its own.
        if (!isEligible(market)) return 0;

        NomadFleetData d = NomadFleetData.getInstance();
        EconConstants C = NomadEcon.constants();

        // Fractional results are floored, so 3.7 embarks 3.
        int take = (int) Math.floor(NomadPickup.compute(market.getSize(), d.getResidents(),
                freeBerths(d), C));
        if (take < 1) return 0;

        d.setResidents(d.getResidents() + take);
        // The cooldown starts only when at least one migrant embarked. An empty result leaves the
        // colony eligible.
        market.getMemoryWithoutUpdate().set(LAST_PICKUP_KEY,
                Global.getSector().getClock().getTimestamp());

        NomadHistory.add(d, NomadStrings.get("nomad_history",
                take == 1 ? "hist_migrants_one" : "hist_migrants_many",
                take, market.getName()));
        return take;
    }

    /** Berths not yet taken by residents, never below zero. */
    private static float freeBerths(NomadFleetData d) {
        // With 12.5 berths and 14 residents this returns 0, not -1.5.
        return Math.max(0f, d.getCachedBerths() - d.getResidents());
    }

    @Override
    public void reportPlayerOpenedMarket(MarketAPI market) {
        if (isEligible(market)) {
            eligibleMarket = market;
            nudge();
        } else {
            eligibleMarket = null;
        }
    }

    @Override
    public void reportPlayerClosedMarket(MarketAPI market) {
        eligibleMarket = null; // the market has closed, so it is no longer eligible
        // Uses the closing market and a fresh eligibility check, not eligibleMarket, so the result
        // follows the state at close.
        int took = tryPickup(market);
        if (took > 0) {
            String key = took == 1 ? "msg_migrants_one" : "msg_migrants_many";
            MessageIntel intel = new MessageIntel(
                    NomadStrings.get("nomad_messages", key, took, market.getName()),
                    Misc.getBasePlayerColor());
            intel.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel"));
            Global.getSector().getCampaignUI().addMessage(intel);
        }
    }

    public void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market) { }

    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) { }

    private void nudge() {
        MessageIntel intel = new MessageIntel(
                NomadStrings.get("nomad_messages", "msg_migrants_available"),
                Misc.getBasePlayerColor());
        intel.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel"));
        Global.getSector().getCampaignUI().addMessage(intel);
    }
}
