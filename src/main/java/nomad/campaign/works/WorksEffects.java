package nomad.campaign.works;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;

import java.util.List;
import java.util.Map;

import nomad.api.NomadFleetStat;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.tables.TableEffects;
import nomad.data.NomadFleetData;

import org.lwjgl.util.vector.Vector2f;

/**
 * The campaign works' effects — stat modifiers (on fleet stats, on
 * member ship stats or on the player's character stats) that apply only
 * for running works, plus the Militia Gunners' combat PD damage listener.
 * The fleet-wide effects ({@link #applyFleetEffects} / {@link #clearAllFleetEffects}
 * / {@link #assertYardsMembers}) clear before applying, so they are safe to
 * re-run; {@link #applyShipStats} / {@link #addCombatListeners} act on a
 * single ship's stats or combat ship.
 */
public final class WorksEffects {

    private WorksEffects() {}

    /** Gate shared by every call: a live savegame, fleet not paused. */
    private static boolean active() {
        // This gate is shared by apply, ship stats and listeners alike.
        return Global.getSector() != null
                && NomadFleetData.exists()
                && !NomadFleetData.getInstance().isPaused();
    }

    /** The currently running works. */
    private static List<String> works() {
        return WorksSuspension.active(NomadFleetData.getInstance());
    }

    /** Reads a works value from the settings by key, falling back to the
     *  given default. */
    private static float setting(String key, float fallback) {
        return NomadSettings.getFloat(key, fallback);
    }

    // ==== Ship stats and combat listeners ====

    /** Apply the running works' bonuses to a ship's stats. */
    public static void applyShipStats(MutableShipStatsAPI stats) {
        if (stats == null || !active()) return;
        List<String> works = works();
        // Re-applying under the same id replaces the modifier rather than stacking it. This holds
        // for every work below.
        if (works.contains("storm_rider_rig"))
            stats.getDynamic().getStat("corona_resistance")
                    .modifyMult("storm_rider_rig",
                            setting("nomad_work_storm_rider_rig_resist_mult", 0.5f));
        if (works.contains("militia_gunners")) {
            float px = setting("nomad_work_militia_gunners_pd_range", 100f);
            stats.getBeamPDWeaponRangeBonus().modifyFlat("militia_gunners", px);
            stats.getNonBeamPDWeaponRangeBonus().modifyFlat("militia_gunners", px);
        }
        if (works.contains("damage_control_watch")) {
            // At the default 0.67, a 30-second repair takes about 20 seconds.
            float mult = setting("nomad_work_damage_control_watch_repair_mult", 0.67f);
            stats.getCombatWeaponRepairTimeMult().modifyMult("damage_control_watch", mult);
            stats.getCombatEngineRepairTimeMult().modifyMult("damage_control_watch", mult);
        }
        // Hulls with no crew capacity get no CR bonus. The default 0.05 is on a 0–1 CR scale, i.e.
        // +5 points.
        if (works.contains("pride_of_home") && isCrewed(stats))
            stats.getMaxCombatReadiness().modifyFlat("pride_of_home",
                    setting("nomad_work_pride_of_home_cr", 0.05f));
        if (works.contains("militia_dedication"))
            stats.getPeakCRDuration().modifyPercent("militia_dedication",
                    setting("nomad_work_militia_dedication_ppt_pct", 25f));
        if (works.contains("tinkering_facilities")) {
            // One percentage is applied to all four handling and flux stats. At 5%, a top speed of
            // 100 becomes 105.
            float pct = setting("nomad_work_tinkering_facilities_stat_pct", 5f);
            stats.getMaxTurnRate().modifyPercent("tinkering_facilities", pct);
            stats.getMaxSpeed().modifyPercent("tinkering_facilities", pct);
            stats.getFluxDissipation().modifyPercent("tinkering_facilities", pct);
            stats.getFluxCapacity().modifyPercent("tinkering_facilities", pct);
        }
    }

    private static boolean isCrewed(MutableShipStatsAPI stats) {
        ShipVariantAPI variant = stats.getVariant();
        return variant != null && variant.getHullSpec() != null
                && variant.getHullSpec().getMaxCrew() > 0;
    }

    public static void addCombatListeners(ShipAPI ship) {
        if (ship == null || !active()) return;
        // The percentage is read when the listener is built. A later settings change only affects
        // ships that get listeners afterwards.
        if (works().contains("militia_gunners"))
            ship.addListener(new PDDamageMod(
                    setting("nomad_work_militia_gunners_pd_damage_pct", 20f)));
    }

    // ==== Fleet-wide effects ====

    /** Fleet-wide effects without plugin stats. */
    public static void applyFleetEffects(CampaignFleetAPI fleet, boolean tugPresent) {
        // No plugin stats and no econ: plugin modifiers are neither applied nor cleared, because
        // clearPluginStats needs econ for its ids.
        applyFleetEffects(fleet, tugPresent, null, null);
    }

    /** Fleet-wide effects reverted to vanilla defaults. */
    public static void clearAllFleetEffects() {
        clearAllFleetEffects(null);
    }

    /**
     * Fleet-wide works effects, reverted-then-applied so a build or
     * suspension takes effect on the next pass.
     *
     * @param fleet       the fleet to apply to.
     * @param tugPresent  gates the "Tug Cradles" max burn bonus.
     */
    public static void applyFleetEffects(CampaignFleetAPI fleet, boolean tugPresent,
            Map<String, Map<NomadFleetStat, Float>> pluginStats, EconConstants econ) {
        // A paused fleet returns before the reset below, so earlier modifiers stay. Only
        // clearAllFleetEffects strips them without this gate.
        if (fleet == null || !active()) return;
        List<String> works = works();
        MutableFleetStatsAPI stats = fleet.getStats();

        // Reset-then-apply, so a work that stopped running leaves no modifier behind.
        clearFleetStats(stats);
        clearPluginStats(stats, econ);
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        // Works effects live only on the fleet passed in. If that is not the player fleet, the
        // player fleet is cleared so the bonuses don't count twice.
        if (pf != null && pf != fleet) {            // also reset the player fleet when applying to another fleet
            clearFleetStats(pf.getStats());
            clearPluginStats(pf.getStats(), econ);
        }
        applyPluginStats(stats, pluginStats);

        if (works.contains("chartroom"))
            stats.getDynamic().getStat("survey_cost_mult").modifyMult("chartroom",
                    setting("nomad_work_chartroom_survey_mult", 0.75f));
        if (works.contains("quiet_running"))
            stats.getDetectedRangeMod().modifyMult("quiet_running",
                    setting("nomad_work_quiet_running_detected_mult", 0.75f));
        if (works.contains("civilian_band_watch"))
            stats.getSensorRangeMod().modifyPercent("civilian_band_watch",
                    setting("nomad_work_civilian_band_watch_sensor_pct", 25f));
        if (works.contains("levy_hall"))
            stats.getDynamic().getMod("ground_attack_mod").modifyPercent("levy_hall",
                    setting("nomad_work_levy_hall_ground_raid_pct", 25f));
        // The burn bonus needs both the running work and a tug in the fleet.
        if (works.contains("tug_cradles") && tugPresent)
            stats.getFleetwideMaxBurnMod().modifyFlat("tug_cradles",
                    setting("nomad_work_tug_cradles_burn", 1f));

        assertYardsMembers(fleet);
        // Only the player fleet's member Yards mods are removed when it isn't the target.
        if (pf != null && pf != fleet) clearMemberBuffs(pf);     // player's yard buffs off a non-player fleet

        // Watch Officers — extra max officers for the player, clear-then-apply
        // under a fixed id.
        MutableCharacterStatsAPI psStats = Global.getSector().getPlayerStats();
        if (psStats != null) {
            // Unmodify before the check, so a suspended Watch Officers drops its bonus instead of
            // keeping the old one.
            psStats.getOfficerNumber().unmodify("watch_officers");
            if (works.contains("watch_officers"))
                psStats.getOfficerNumber().modifyFlat("watch_officers",
                        setting("nomad_work_watch_officers_bonus", 1f));

            // Plugin officer slots — same character modifier, under each source's own id.
            clearPluginOfficers(psStats, econ);
            applyPluginOfficers(psStats, pluginStats);
        }
    }

    /**
     * The Round the Clock Yards' member stats: strips any leftover
     * {@link RoundTheClockBuff} from the fleet's members, then applies the
     * CR recovery and repair rate bonuses to every member while the works
     * run, or clears them otherwise.
     */
    public static void assertYardsMembers(CampaignFleetAPI fleet) {
        if (fleet == null || fleet.getFleetData() == null || !active()) return;
        List<FleetMemberAPI> members = fleet.getFleetData().getMembersListCopy();

        boolean stripped = false;
        for (FleetMemberAPI m : members) {
            if (m.getBuffManager().getBuff(RoundTheClockBuff.ID) != null) {
                m.getBuffManager().removeBuff(RoundTheClockBuff.ID);   // strip leftover buff
                stripped = true;
            }
        }
        // Removed buffs take effect on sync. The member list is then re-read so the stat pass
        // below works on the synced members.
        if (stripped) { 
            fleet.forceSync(); 
            members = fleet.getFleetData().getMembersListCopy(); 
        }

        // This means running, not just built. Suspended Yards take the clear branch.
        boolean built = works().contains("round_the_clock_yards");
        float cr = setting("nomad_work_round_the_clock_yards_cr_recovery_pct", 25f);
        float repair = setting("nomad_work_round_the_clock_yards_repair_pct", 25f);
        for (FleetMemberAPI m : members) {
            if (built) {
                // This uses the same id as RoundTheClockBuff.ID, so clearYardsStats removes the
                // mod whether it came from the buff or from here.
                m.getStats().getBaseCRRecoveryRatePercentPerDay().modifyPercent("round_the_clock_yards", cr);
                m.getStats().getRepairRatePercentPerDay().modifyPercent("round_the_clock_yards", repair);
            } else {
                clearYardsStats(m);
            }
        }
    }

    /** Revert every fleet-wide works effect to vanilla defaults. */
    public static void clearAllFleetEffects(EconConstants econ) {
        // There is no sector outside a loaded game, so there is nothing to revert.
        if (Global.getSector() == null) return;
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf != null) {
            clearFleetStats(pf.getStats());
            clearPluginStats(pf.getStats(), econ);
            // Only the player fleet's members are stripped here.
            clearMemberBuffs(pf);
        }
        MutableCharacterStatsAPI psStats = Global.getSector().getPlayerStats();
        if (psStats != null) {
            psStats.getOfficerNumber().unmodify("watch_officers");
            clearPluginOfficers(psStats, econ);
        }
    }

    /** Every works-effect modifier id on fleet stats, cleared so the
     *  apply pass starts from a clean base. */
    private static void clearFleetStats(MutableFleetStatsAPI stats) {
        // The ids here must match the ones used in applyFleetEffects. Otherwise a stopped work's
        // modifier survives the reset.
        stats.getDynamic().getStat("survey_cost_mult").unmodify("chartroom");
        stats.getDetectedRangeMod().unmodify("quiet_running");
        stats.getSensorRangeMod().unmodify("civilian_band_watch");
        stats.getDynamic().getMod("ground_attack_mod").unmodify("levy_hall");
        stats.getFleetwideMaxBurnMod().unmodify("tug_cradles");
    }

    // ---- Plugin effects ----

    /**
     * Clear the five fleet-stat plugin modifiers under every plugin row id
     * from {@link TableEffects#pluginRowIds}. Idempotent.
     */
    private static void clearPluginStats(MutableFleetStatsAPI stats, EconConstants econ) {
        // Without econ there are no plugin row ids, so nothing is cleared.
        if (econ == null) return;
        for (String id : TableEffects.pluginRowIds(econ)) {
            stats.getSensorRangeMod().unmodify(id);
            stats.getDetectedRangeMod().unmodify(id);
            stats.getFleetwideMaxBurnMod().unmodify(id);
            stats.getDynamic().getStat("survey_cost_mult").unmodify(id);
            stats.getDynamic().getMod("ground_attack_mod").unmodify(id);
        }
    }

    /** Apply the aggregated stat entries ({@code source id → stat → delta})
     *  under their source id. */
    private static void applyPluginStats(MutableFleetStatsAPI stats,
            Map<String, Map<NomadFleetStat, Float>> pluginStats) {
        if (pluginStats == null || pluginStats.isEmpty()) return;
        for (Map.Entry<String, Map<NomadFleetStat, Float>> source : pluginStats.entrySet()) {
            String id = source.getKey();
            for (Map.Entry<NomadFleetStat, Float> stat : source.getValue().entrySet()) {
                // A null entry counts as 0 and is skipped like an explicit 0.
                float delta = stat.getValue() == null ? 0f : stat.getValue();
                if (delta == 0f) continue;
                switch (stat.getKey()) {
                    case SENSOR_RANGE_PERCENT:   stats.getSensorRangeMod().modifyPercent(id, delta); break;
                    // This is a percent on the detected range. For example, -20 shrinks the range
                    // at which the fleet is detected by 20%.
                    case SENSOR_PROFILE_PERCENT: stats.getDetectedRangeMod().modifyPercent(id, delta); break;
                    case MAX_BURN:               stats.getFleetwideMaxBurnMod().modifyFlat(id, delta); break;
                    case SURVEY_COST_PERCENT:    stats.getDynamic().getStat("survey_cost_mult").modifyPercent(id, delta); break;
                    case GROUND_RAID_PERCENT:    stats.getDynamic().getMod("ground_attack_mod").modifyPercent(id, delta); break;
                    case OFFICER_SLOTS:
                    // Officer slots go through applyPluginOfficers onto the character stats
                    // instead.
                    default:                                                                                         break;   // officer slots apply to the player's character stats, not here
                }
            }
        }
    }

    /** Clear the OFFICER_SLOTS player-stat modifiers under every plugin row id
     *  from {@link TableEffects#pluginRowIds}. */
    private static void clearPluginOfficers(MutableCharacterStatsAPI psStats, EconConstants econ) {
        if (econ == null) return;
        for (String id : TableEffects.pluginRowIds(econ))
            psStats.getOfficerNumber().unmodify(id);
    }

    /** Apply the aggregated OFFICER_SLOTS entries to the player's officer number. */
    private static void applyPluginOfficers(MutableCharacterStatsAPI psStats,
            Map<String, Map<NomadFleetStat, Float>> pluginStats) {
        if (pluginStats == null || pluginStats.isEmpty()) return;
        for (Map.Entry<String, Map<NomadFleetStat, Float>> source : pluginStats.entrySet()) {
            Float s = source.getValue().get(NomadFleetStat.OFFICER_SLOTS);
            // Null and 0 both add no modifier.
            if (s != null && s != 0f)
                psStats.getOfficerNumber().modifyFlat(source.getKey(), s);
        }
    }

    /** Strip the Yards' buff and member-stat mods from every member of the fleet. */
    private static void clearMemberBuffs(CampaignFleetAPI pf) {
        for (FleetMemberAPI m : pf.getFleetData().getMembersListCopy()) {
            m.getBuffManager().removeBuff(RoundTheClockBuff.ID);
            clearYardsStats(m);
        }
    }

    /** The Yards' member-stat mods (cf. {@link #assertYardsMembers}). */
    private static void clearYardsStats(FleetMemberAPI m) {
        m.getStats().getBaseCRRecoveryRatePercentPerDay().unmodify("round_the_clock_yards");
        m.getStats().getRepairRatePercentPerDay().unmodify("round_the_clock_yards");
    }

    // ==== Round the Clock Yards CR / repair-rate buff (BuffManager) ====

    /** Timed member buff raising CR recovery and repair rate by fixed
     *  percentages; expires once its duration has run out. */
    public static class RoundTheClockBuff implements BuffManagerAPI.Buff {
        private final float crPct;              // base CR recovery percentage per day
        private final float repairPct;          // repair rate percentage per day
        /**
         * Same units as advance()'s amount. A buff built with dur 0 or less is expired at once.
         */
        private float dur;

        static final String ID = "round_the_clock_yards";

        public RoundTheClockBuff(float crPct, float repairPct, float dur) {
            this.crPct = crPct;
            this.repairPct = repairPct;
            this.dur = dur;
        }
        @Override public void advance(float amount) { dur -= amount; }
        @Override public void apply(FleetMemberAPI mf) { 
            mf.getStats().getBaseCRRecoveryRatePercentPerDay().modifyPercent(ID, crPct);
            mf.getStats().getRepairRatePercentPerDay().modifyPercent(ID, repairPct);
        }
        @Override public String getId() { return ID; }
        @Override public boolean isExpired() { return dur <= 0; }
    }

    // ==== Militia Gunners listener (flat % dealt by PD weapons) ====

    /** +N% damage dealt by PD-hinted weapons' projectiles, beams and missiles. */
    public static class PDDamageMod implements DamageDealtModifier {
        private final float pct;

        public PDDamageMod(float pct) { this.pct = pct; }

        @Override
        public String modifyDamageDealt(Object param, CombatEntityAPI target,
                                        DamageAPI damage, Vector2f point, boolean shieldHit) {
            WeaponAPI weapon = null;
            // The weapon is found from the damage source. Any other source leaves it null and gets
            // no bonus.
            if (param instanceof DamagingProjectileAPI) weapon = ((DamagingProjectileAPI) param).getWeapon();
            else if (param instanceof BeamAPI) weapon = ((BeamAPI) param).getWeapon();
            else if (param instanceof MissileAPI) weapon = ((MissileAPI) param).getWeapon();
            if (weapon != null && weapon.hasAIHint(WeaponAPI.AIHints.PD)) {
                // At 20%, a 100-damage PD hit deals 120. A non-null return names the applied
                // modifier.
                damage.getModifier().modifyPercent("militia_gunners", pct);
                return "militia_gunners";
            }
            return null;
        }
    }
}
