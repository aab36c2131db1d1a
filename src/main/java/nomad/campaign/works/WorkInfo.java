package nomad.campaign.works;

import java.util.Arrays;
import java.util.List;

import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.econ.Work;
import nomad.campaign.econ.WorkRow;

/**
 * Display-side facts about a Work: its name, its portrait key, the category
 * and type it lists under, and a one-line summary of its effect.
 *
 * <p>The built-in Works are keyed by their {@link Work} id here. Any other id
 * falls back to its {@link WorkTable} row, and failing that to a readable
 * default. A Work counts as fleet-scoped when {@link Work#FLEET_SCOPED} holds
 * it, or when it is another mod's row that {@link WorkRow#isFleetScoped()}
 * marks as such.
 */
public final class WorkInfo {

    /**
     * Static helpers only; never instantiated.
     */
    private WorkInfo() {}

    /** The per-Work portrait asset key: the row's own when it names one, else one derived from the id. */
    public static String illustrationKey(String workId) {
        WorkRow row = WorkTable.row(workId);
        // An empty illustration counts as unset and falls through to the derived key.
        if (row != null && !row.illustration.isEmpty()) return row.illustration;
        // For example, "forge_vat" gives "nomad_work_illus_forge_vat".
        return "nomad_work_illus_" + workId;
    }

    /** Display name. */
    public static String name(String workId) {
        // Built-in ids always get these fixed names, even when their table row names them
        // otherwise.
        switch (workId) {
            case "hydroponics_ring":          return "水培农场";
            case "forge_vat":             return "熔炼缸";
            case "fuel_still":               return "燃料蒸馏坊";
            case "guild_hall":               return "行会大厅";
            case "bonded_hold":           return "契约货舱";
            case "bonded_berths":          return "契约舱位";
            case "chartroom":            return "海图室";
            case "quiet_running":        return "静默航行";
            case "civilian_band_watch": return "民用波段哨戒";
            case "wayfinding_loft":      return "寻路塔";
            case "tug_cradles":        return "拖船泊位";
            case "watch_officers":    return "精英学堂";
            case "militia_gunners":   return "民兵炮手";
            case "damage_control_watch":        return "民兵机修";
            case "pride_of_home":            return "家园之傲";
            case "round_the_clock_yards":    return "全天候船坞";
            case "storm_rider_rig":         return "风暴驭手装置";
            case "long_ward":           return "远航轮班";
            case "levy_hall":         return "征募厅";
            case "harbor_days":    return "港湾时光";
            case "pursers_kickbacks":     return "贸易返利";
            case "foundry_annex":        return "铸造车间";
            case "militia_dedication":         return "民兵奉献";
            case "tinkering_facilities":         return "修理车间";
            case "refinery":                 return "精炼厂";
            default: {
                // Only ids outside the switch reach the table. Without a row or a non-empty row
                // name, the id is turned into a readable name.
                WorkRow row = WorkTable.row(workId);
                return row != null && !row.name.isEmpty() ? row.name : humanize(workId);
            }
        }
    }

    // The category axis — what the Work *is*.
    public static final String CAT_ECONOMY = "经济";
    public static final String CAT_CAPACITY = "容量";
    public static final String CAT_FLEET = "舰队";
    public static final String CAT_COMBAT = "战斗";
    public static final String CAT_EVENT = "财运";
    /** The categories in the order of {@link WorkRow#CATEGORIES}, the table's words for them. */
    private static final List<String> CATEGORIES = Arrays.asList(
            CAT_ECONOMY, CAT_CAPACITY, CAT_FLEET, CAT_COMBAT, CAT_EVENT);

    /** The category a Work lists under. */
    public static String category(String workId) {
        // Tested before the switch, so a fleet-scoped id lists as CAT_FLEET even if a case below
        // names it.
        if (Work.FLEET_SCOPED.contains(workId) || isForeignFleetScoped(workId)) return CAT_FLEET;
        switch (workId) {
            case "hydroponics_ring":
            case "forge_vat":
            case "fuel_still":
            case "guild_hall":
            case "foundry_annex":
            case "refinery":
                return CAT_ECONOMY;
            case "bonded_hold":
            case "bonded_berths":
                return CAT_CAPACITY;
            case "militia_gunners":
            case "damage_control_watch":
            case "pride_of_home":
            case "storm_rider_rig":
            case "militia_dedication":
            case "tinkering_facilities":
                return CAT_COMBAT;
            default: {
                // Any id not listed above, built-in or not, takes its row's category. An id with
                // no row lists under CAT_EVENT.
                WorkRow row = WorkTable.row(workId);
                // The row's category must be one of WorkRow.CATEGORIES; its index there picks the
                // display word here.
                return row != null ? CATEGORIES.get(WorkRow.CATEGORIES.indexOf(row.category)) : CAT_EVENT;
            }
        }
    }

    /**
     * Only rows from other mods are asked; our own rows count as fleet-scoped only through
     * Work.FLEET_SCOPED.
     */
    private static boolean isForeignFleetScoped(String workId) {
        WorkRow row = WorkTable.row(workId);
        return row != null && !row.ownRow && row.isFleetScoped();
    }

    // The type axis — a coarser grouping over the categories: economy and
    // capacity are "经济类", fleet stays "舰队", combat is "船队", and every
    // other category is "其他".
    public static final String TYPE_ECONOMIC = "经济类";
    public static final String TYPE_FLEET = "舰队";          // the same word as the FLEET category
    public static final String TYPE_FLOTILLA = "船队";
    public static final String TYPE_OTHER = "其他";

    /** The type a Work's category falls under. */
    public static String type(String workId) {
        String cat = category(workId);
        // Economy and capacity share a type, so both rank 0 in typeRank.
        if (CAT_ECONOMY.equals(cat) || CAT_CAPACITY.equals(cat)) return TYPE_ECONOMIC;
        if (CAT_FLEET.equals(cat)) return TYPE_FLEET;
        if (CAT_COMBAT.equals(cat)) return TYPE_FLOTILLA;
        return TYPE_OTHER;
    }

    /** Sort rank of a Work's type: 经济类 first, then 舰队, then 船队, then the rest. */
    public static int typeRank(String workId) {
        String type = type(workId);
        if (TYPE_ECONOMIC.equals(type)) return 0;
        if (TYPE_FLEET.equals(type)) return 1;
        if (TYPE_FLOTILLA.equals(type)) return 2;
        return 3;
    }

    /**
     * A brief plain-language line for one Work's effect, with its current
     * numbers filled in.
     */
    public static String effectLine(String workId, EconConstants c) {
        // One scale for every yield line below; its value depends on whether story mode is on.
        final float worksMult = c.worksEffectMult(nomad.campaign.NomadSettings.isStory());
        switch (workId) {
            case "hydroponics_ring":      return "食品产出 " + multiplier(NomadProduction.displayScaledMult(c.hydroYieldMult, worksMult)) + "。";
            case "forge_vat":       return "补给产出 " + multiplier(NomadProduction.displayScaledMult(c.forgeVatSuppliesMult, worksMult)) + "。";
            case "fuel_still":         return nomad.NomadStrings.get("nomad_works", "wk_effect_fuel_still",
                    multiplier(NomadProduction.displayScaledMult(c.fuelStillYieldMult, worksMult)),
                    percentValue(NomadProduction.displayScaledReduction(c.fuelStillVolatilesReduction, worksMult)));
            case "guild_hall":         return "全部产出 +" + percentValue(NomadProduction.displayScaledBonus(c.guildHallYieldBonus, worksMult)) + "。";
            case "bonded_hold":        return nomad.NomadStrings.get("nomad_works", "wk_effect_bonded_hold",
                    roundedValue(bondedTotal(c, "bonded_hold", c.bondedHoldStorageMult)));
            case "bonded_berths":       return "+" + roundedValue(bondedTotal(c, "bonded_berths", c.bondedBerthsMult)) + " 居民舱位。";
            // The setting is a multiplier, shown as the cut it makes: 0.75 gives "25%".
            case "chartroom":          return nomad.NomadStrings.get("nomad_works", "wk_effect_chartroom",
                    percentValue(1.0f - settingFloat("nomad_work_chartroom_survey_mult", 0.75f)));
            case "quiet_running":      return "被探测距离 -"
                    + percentValue(1.0f - settingFloat("nomad_work_quiet_running_detected_mult", 0.75f)) + "。";
            case "civilian_band_watch": return "探测范围 +" + roundedSetting("nomad_work_civilian_band_watch_sensor_pct", 25f) + "%。";
            case "wayfinding_loft":    return nomad.NomadStrings.get("nomad_works", "wk_effect_wayfinding",
                    roundedSetting("nomad_work_wayfinding_loft_reveal_ly", 8f));
            case "tug_cradles":      return nomad.NomadStrings.get("nomad_works", "wk_effect_tug_cradles",
                    roundedSetting("nomad_work_tug_cradles_burn", 1f));
            case "watch_officers":  return nomad.NomadStrings.get("nomad_works", "wk_effect_elite_education",
                    roundedSetting("nomad_work_watch_officers_bonus", 1f));
            case "militia_gunners": return nomad.NomadStrings.get("nomad_works", "wk_effect_militia_gunners",
                    roundedSetting("nomad_work_militia_gunners_pd_range", 100f),
                    roundedSetting("nomad_work_militia_gunners_pd_damage_pct", 20f));
            case "damage_control_watch":      return nomad.NomadStrings.get("nomad_works", "wk_effect_militia_engineers",
                    percentValue(1.0f - settingFloat("nomad_work_damage_control_watch_repair_mult", 0.67f)));
            case "pride_of_home":          return nomad.NomadStrings.get("nomad_works", "wk_effect_pride_of_home",
                    percentSetting("nomad_work_pride_of_home_cr", 0.05f));
            case "round_the_clock_yards":  return nomad.NomadStrings.get("nomad_works", "wk_effect_yards",
                    roundedSetting("nomad_work_round_the_clock_yards_cr_recovery_pct", 25f),
                    roundedSetting("nomad_work_round_the_clock_yards_repair_pct", 25f));
            case "storm_rider_rig":       return nomad.NomadStrings.get("nomad_works", "wk_effect_storm_rider",
                    percentValue(1.0f - settingFloat("nomad_work_storm_rider_rig_resist_mult", 0.5f)));
            case "long_ward":         return nomad.NomadStrings.get("nomad_works", "wk_effect_long_ward",
                    percentSetting("nomad_work_long_ward_crew_return_frac", 0.25f));
            case "levy_hall":        return nomad.NomadStrings.get("nomad_works", "wk_effect_levy_hall",
                    roundedSetting("nomad_work_levy_hall_ground_raid_pct", 25f));
            case "harbor_days": return nomad.NomadStrings.get("nomad_works", "wk_effect_harbor_days",
                    roundedSetting("nomad_work_harbor_days_stability", 2f));
            case "pursers_kickbacks":  return nomad.NomadStrings.get("nomad_works", "wk_effect_trade_rebates",
                    percentSetting("nomad_work_pursers_kickbacks_rebate_frac", 0.02f));
            // Shown from the constant as is, without the worksMult scaling the other yield lines
            // get.
            case "foundry_annex":       return "锻造炉产出 " + multiplier(c.foundryAnnexAutoforgeMult) + "。";
            case "refinery":               return nomad.NomadStrings.get("nomad_works", "wk_effect_refinery",
                    multiplier(NomadProduction.displayScaledMult(c.refineryYieldMult, worksMult)),
                    percentValue(NomadProduction.displayScaledReduction(c.refineryInputReduction, worksMult)));
            case "militia_dedication":        return nomad.NomadStrings.get("nomad_works", "wk_effect_militia_dedication",
                    roundedSetting("nomad_work_militia_dedication_ppt_pct", 25f));
            case "tinkering_facilities":        return nomad.NomadStrings.get("nomad_works", "wk_effect_tinkering",
                    roundedSetting("nomad_work_tinkering_facilities_stat_pct", 5f));
            default: {
                WorkRow row = WorkTable.row(workId);
                // Used when the row is missing or its effect text is empty.
                return row != null && !row.effect.isEmpty() ? row.effect : "船队改装。";
            }
        }
    }

    /** A runtime setting's float value, with a fallback. */
    private static float settingFloat(String key, float defaultValue) {
        return nomad.campaign.NomadSettings.getFloat(key, defaultValue);
    }

    /**
     * The total a bonded Work provides: its per-space value times the Work's
     * space, or 0 when the Work has no spec.
     */
    private static float bondedTotal(EconConstants c, String workId, float perSpace) {
        // The result is per-space value times space: 1.5 per space over 4 space gives 6, shown as
        // "6".
        EconConstants.WorkSpec ws = c.works.get(workId);
        return ws == null ? 0f : perSpace * ws.space;
    }

    private static String roundedSetting(String key, float defaultValue) {
        return roundedValue(settingFloat(key, defaultValue));
    }

    private static String roundedValue(float value) {
        // Math.round rounds half up: 2.5 gives "3", and -2.5 gives "-2".
        return "" + Math.round(value);
    }

    /** A multiplier as "xN", with one decimal unless it is whole. */
    private static String multiplier(float mult) {
        // Within 0.01 of a whole number counts as whole: 2.004 gives "x2", and 1.55 gives "x1.6".
        if (Math.abs(mult - Math.round(mult)) < 1e-2f) return "x" + Math.round(mult);
        // String.format uses the default locale, so the decimal mark can be a comma.
        return "x" + String.format("%.1f", mult);
    }

    /** A percent setting's display string. */
    private static String percentSetting(String key, float ratio) {
        return percentValue(settingFloat(key, ratio));
    }

    private static String percentValue(float ratio) {
        // A ratio in 0..1 becomes a whole percent: 0.05 gives "5%", and 0.125 gives "13%".
        return Math.round(ratio * 100f) + "%";
    }

    /** A readable fallback name built from an id. */
    private static String humanize(String id) {
        StringBuilder sb = new StringBuilder();
        for (String part : id.split("_")) {
            // Doubled, leading or trailing underscores leave empty parts, which are skipped.
            if (part.isEmpty()) continue;
            // Only the first letter is raised; the rest stays as written. For example,
            // "fuel_still" becomes "Fuel Still".
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        // Drops the trailing space left by the last part.
        return sb.toString().trim();
    }
}
