package nomad.campaign.works;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;

import nomad.NomadStrings;
import nomad.campaign.NomadHistory;
import nomad.campaign.NomadSettings;
import nomad.data.NomadFleetData;

/**
 * The works whose effects can't be stat modifiers because they hook
 * the game's own events instead:
 * Purser's Kickbacks refunds part of a trade deal's cost, Long Ward brings
 * part of the crew lost in battle back as residents.
 */
public class WorksCampaignEventListener extends BaseCampaignEventListener {

    /**
     * false is passed straight to the BaseCampaignEventListener constructor.
     */
    public WorksCampaignEventListener() { super(false); }

    /**
     * Purser's Kickbacks: when the player spends credits on an executed
     * trade (a negative {@code getCreditValue()}), credit a small fraction
     * of the amount spent back to the player — the "kickback." A trade that
     * brings credits in returns nothing.
     */
    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
        if (transaction == null || !isActive("pursers_kickbacks")) return;
        // Trade income is a positive value, so it clamps to 0 and returns at the next check.
        float spent = Math.max(0f, -transaction.getCreditValue());
        if (spent <= 0f) return;
        // At the default 0.02, spending 1000 credits returns 20 (and logs a history line).
        // Spending 300 returns 6, which is credited without a line. Spending 40 gives 0.8, below
        // the 1-credit floor, so nothing is paid.
        float kickback = spent * NomadSettings.getFloat("nomad_work_pursers_kickbacks_rebate_frac", 0.02f);
        if (kickback < 1f) return;
        Global.getSector().getPlayerFleet().getCargo().getCredits().add(kickback);
        if (kickback >= REBATE_HISTORY_MIN) {
            NomadHistory.add(NomadFleetData.getInstance(),
                    NomadStrings.get("nomad_history", "hist_rebate", Math.round(kickback)));
        }
    }

    /** Only worth a history line once the rebate's clearly a real sum. */
    private static final float REBATE_HISTORY_MIN = 10f;

    /**
     * Long Ward: after an engagement, a fraction of the player fleet's crew
     * losses return to the fleet as residents, bounded by the spare berth
     * room. Reads the losses off the encounter's context data for the
     * player fleet.
     */
    @Override
    public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
        if (plugin == null || !isActive("long_ward")) return;
        // Any exception in reading the encounter or updating residents skips the return for this
        // encounter only.
        try {
            FleetEncounterContextPlugin.DataForEncounterSide side =
                    plugin.getDataFor(Global.getSector().getPlayerFleet());
            if (side == null) return;
            CrewCompositionAPI losses = side.getCrewLossesDuringLastEngagement();
            if (losses == null) return;
            int dead = losses.getCrewInt();
            if (dead <= 0) return;

            NomadFleetData data = NomadFleetData.getInstance();
            // Example: 12 crew dead at the default 0.25 gives 3 returning. With 100 berths and 98
            // residents, the room is 2, so 2 come back.
            float returning = dead * NomadSettings.getFloat("nomad_work_long_ward_crew_return_frac", 0.25f);
            float room = Math.max(0f, data.getCachedBerths() - data.getResidents());
            returning = Math.min(returning, room);               // bounded by spare berth room
            // The result stays a float, so fractional residents are added. Below 1, nothing is
            // added or logged.
            if (returning >= 1f) {
                data.setResidents(data.getResidents() + returning);
                data.addMonthGrown(returning);
                NomadHistory.add(data,
                        NomadStrings.get("nomad_history", "hist_long_ward_return", Math.round(returning)));
            }
        } catch (Throwable t) {
            // quietly skip
        }
    }

    /** Is a built works currently running (built + not suspended) for this savegame? */
    private static boolean isActive(String workId) {
        // exists() is checked first so no fleet data is touched when there is no savegame.
        return NomadFleetData.exists() && WorksSuspension.isActive(NomadFleetData.getInstance(), workId);
    }
}
