package nomad.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;
import com.fs.starfarer.api.util.Misc;

import nomad.NomadStrings;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadHistory;
import nomad.campaign.NomadManager;
import nomad.campaign.NomadSettings;
import nomad.campaign.works.WorksEffects;
import nomad.data.NomadFleetData;

/**
 * Nomadic Rite Flagship.
 *
 * Flagship rule: it may only be fitted on destroyers and larger, and only
 * one ship may be the flagship. The first time it ticks in the campaign the
 * fleet is founded and the assembly period begins.
 *
 * It carries the same treatment as a member hull: dedication-scaled cargo
 * and crew, supply penalty, mobile-work effects and the compulsory handicap
 * trio, via NomadHullmodBase / NomadMemberHullmod.
 */
public class NomadFlagshipHullmod extends NomadHullmodBase {

    /**
     * Runs on every campaign tick for the flagship member. Founding happens at most once, because
     * the founded flag is set before anything else on the first pass.
     */
    @Override
    public void advanceInCampaign(FleetMemberAPI member, float amount) {
        if (Global.getSector() == null || member == null) return;
        // Let the manager pick up this member right away.
        NomadManager mgr = NomadManager.getInstance();
        // Runs before the founded check, so the manager is refreshed on every tick, not only the
        // first one.
        if (mgr != null) mgr.eagerUpdate(member, true);

        NomadFleetData data = NomadFleetData.getInstance();
        // Everything below is the one-time founding sequence. It is skipped on every tick after
        // the flag is set.
        if (data.isFounded()) return;

        data.setFounded(true);
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_founded"));

        // Assembly length in days from settings, defaulting to 4.
        float assemblyDays = NomadSettings.getFloat("nomad_assembly_days", 4f);
        long now = Global.getSector().getClock().getTimestamp();
        data.beginAssembly(now, assemblyDays);
        data.setNeedsFoundingDialog(true);
        // Uses the same unrounded day count that was passed to beginAssembly. Rounding applies
        // only to the message text.
        announceFounding(assemblyDays);
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        NomadMemberHullmod.applyDedication(stats, id, "nomad_member_supplies_penalty");
        // Mobile work effects.
        WorksEffects.applyShipStats(stats);
    }

    @Override
    protected float[] dedicationFor(MutableShipStatsAPI stats, ShipVariantAPI v) {
        return NomadDedication.forMemberMod(stats, v);
    }

    // Outside a campaign (no sector) every ship is allowed. Otherwise enforce
    // the tier rule, the one-Nomad-mod-per-hull rule and the one-flagship rule.
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // With no sector there is no flagship state to check against.
        if (Global.getSector() == null) return true;
        // The checks run in the same order as getUnapplicableReason, so the reason shown matches
        // the first rule that failed.
        if (isBelowDestroyer(ship)) return false;
        if (carriesOtherNomadMod(ship, "nomad_flagship")) return false;

        NomadManager mgr = NomadManager.getInstance();
        // A null manager counts as "no flagship exists", so the mod is allowed.
        return canInstall(alreadyHasFlagshipMod(ship),
                          mgr != null && mgr.flagshipExists(),
                          isCurrentFlagshipShip(mgr, ship));
    }

    /**
     * Pure install-permission predicate. Tier + member-mod are
     * evaluated by the caller before this; given an eligible ship:
     *  - a ship already carrying the flagship mod always stays applicable, and
     *  - re-installing the mod on the flagship ship itself is always allowed
     *    even though the flagship already exists —
     *  - BUT a non-flagship ship just can't take it once one is designated.
     */
    static boolean canInstall(boolean alreadyHasMod, boolean flagshipExists,
                              boolean thisShipIsTheFlagship) {
        // Denied only when a flagship exists, this ship lacks the mod, and this ship is not the
        // flagship. For example, (false, true, false) is false; (false, true, true) is true.
        return alreadyHasMod || !flagshipExists || thisShipIsTheFlagship;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        if (isBelowDestroyer(ship)) {
            return NomadStrings.get("nomad_hullmods", "hm_flagship_too_small");
        }
        if (carriesOtherNomadMod(ship, "nomad_flagship")) {
            return NomadStrings.get("nomad_hullmods", "hm_one_per_hull");
        }
        NomadManager mgr = NomadManager.getInstance();
        if (mgr != null && mgr.flagshipExists()) {
            FleetMemberAPI flag = mgr.getFlagshipMember();
            // A flagship member with no ship name falls through to the unnamed message.
            String name = flag != null ? flag.getShipName() : null;
            if (name != null) {
                return NomadStrings.get("nomad_hullmods", "hm_flagship_exists", name);
            }
            return NomadStrings.get("nomad_hullmods", "hm_flagship_exists_unnamed");
        }
        // Reached when no rule above matched, for example when no flagship exists.
        return NomadStrings.get("nomad_hullmods", "hm_flagship_fallback");
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        // Uses the same keys and defaults as applyDedication and the member mod. If a default
        // changes, these must change with it.
        if (index == 0) return pct("nomad_dedication_default_cargo", 30f);
        if (index == 1) return pct("nomad_member_supplies_penalty", 10f);
        return null;
    }

    // ---- tier / flagship predicates ----

    private static boolean isBelowDestroyer(ShipAPI ship) {
        HullSize hs = ship.getHullSize();
        // DEFAULT and FIGHTER sizes count as too small, so only destroyers, cruisers and capitals
        // pass.
        return hs == HullSize.DEFAULT
                || hs == HullSize.FIGHTER
                || hs == HullSize.FRIGATE;
    }

    private static boolean alreadyHasFlagshipMod(ShipAPI ship) {
        // A ship with a null variant is treated as not carrying the mod.
        return ship.getVariant() != null && ship.getVariant().hasHullMod("nomad_flagship");
    }

    /**
     * True when {@code ship} is the ship bound to mgr's current flagship member.
     * Matches by fleet-member id with an identity fallback. Null-safe:
     * returns false if there is no flagship designated.
     */
    private static boolean isCurrentFlagshipShip(NomadManager mgr, ShipAPI ship) {
        if (mgr == null || ship == null) return false;
        FleetMemberAPI flag = mgr.getFlagshipMember();
        if (flag == null) return false;
        String id = ship.getFleetMemberId();
        // A null member id skips straight to the identity check.
        if (id != null && id.equals(flag.getId())) return true;
        // Identity fallback.
        return ship.getMutableStats() != null
                && ship.getMutableStats().getFleetMember() == flag;
    }

    /** Founding announcement. */
    private static void announceFounding(float assemblyDays) {
        if (Global.getSector() == null || Global.getSector().getCampaignUI() == null) return;
        // Clamped to at least 1 and rounded half up. For example, 0.4 becomes 1 (singular message)
        // and 2.5 becomes 3.
        int days = Math.max(1, Math.round(assemblyDays));
        String text = (days == 1)
                ? NomadStrings.get("nomad_messages", "msg_founded_one")
                : NomadStrings.get("nomad_messages", "msg_founded_many", days);
        MessageIntel msg = new MessageIntel(text, Misc.getBasePlayerColor());
        msg.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel"));
        Global.getSector().getCampaignUI().addMessage(msg);
    }

}
