package nomad.hullmods;

import java.awt.Color;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import nomad.NomadStrings;
import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadManager;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.NomadCapacity;
import nomad.campaign.works.WorksEffects;

/**
 * Base for the Nomadic Rite's hull mods.
 *
 * Every Nomad hull mod carries the same handicaps: slower top speed, lower
 * weapon rate of fire and lower combat readiness. The nerf toggles can
 * switch a handicap off entirely.
 *
 * This base attaches the mobile-work combat listeners, applies the
 * handicaps, enforces one Nomad hull mod per hull and renders the shared
 * tooltip sections. dedicationFor is the flavour seam.
 */
public abstract class NomadHullmodBase extends BaseHullMod {

    /**
     * One fixed id per handicap, shared by every Nomad hull mod. applyHandicaps removes a handicap
     * by this id when its toggle is off.
     */
    public static final String NERF_SPEED_ID = "nomad_nerf_speed";
    public static final String NERF_ROF_ID = "nomad_nerf_rof";
    public static final String NERF_CR_ID = "nomad_nerf_cr";
    /**
     * Source label attached to each handicap modifier.
     */
    private static final String SOURCE = "船队";

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Listeners need the created ship, so they are attached here rather than in the stats
        // pass.
        WorksEffects.addCombatListeners(ship);
    }

    /**
     * Applies or clears the compulsory handicap trio on the given stats.
     */
    public static void applyHandicaps(MutableShipStatsAPI stats) {
        if (stats == null) return;
        if (NomadSettings.nerfSpeed()) {
            // The speed multiplier is the fraction kept. The tooltip shows 1 - mult as the loss,
            // so 0.8 is shown as "20%".
            stats.getMaxSpeed().modifyMult(NERF_SPEED_ID, NomadSettings.nerfSpeedMult(), SOURCE);
        } else {
            // Clears any handicap applied earlier under this id, so switching the toggle off takes
            // effect on the next apply.
            stats.getMaxSpeed().unmodifyMult(NERF_SPEED_ID);
        }
        if (NomadSettings.nerfRoF()) {
            float mult = NomadSettings.nerfRoFMult();
            // The same multiplier applies to all three weapon types, and they are cleared
            // together.
            stats.getBallisticRoFMult().modifyMult(NERF_ROF_ID, mult, SOURCE);
            stats.getEnergyRoFMult().modifyMult(NERF_ROF_ID, mult, SOURCE);
            stats.getMissileRoFMult().modifyMult(NERF_ROF_ID, mult, SOURCE);
        } else {
            stats.getBallisticRoFMult().unmodifyMult(NERF_ROF_ID);
            stats.getEnergyRoFMult().unmodifyMult(NERF_ROF_ID);
            stats.getMissileRoFMult().unmodifyMult(NERF_ROF_ID);
        }
        if (NomadSettings.nerfCr()) {
            // The penalty is a fraction subtracted flat from max CR. The tooltip shows 0.1 as
            // "10%".
            stats.getMaxCombatReadiness().modifyFlat(NERF_CR_ID, -NomadSettings.nerfCrPenalty(), SOURCE);
        } else {
            stats.getMaxCombatReadiness().unmodifyFlat(NERF_CR_ID);
        }
    }

    /**
     * The exclusion rule shared by every Nomad hull mod: true if the ship
     * carries any Nomad hull mod other than {@code exceptId}.
     */
    protected static boolean carriesOtherNomadMod(ShipAPI ship, String exceptId) {
        // A null ship or variant counts as carrying no Nomad mod, so the exclusion never blocks
        // it.
        if (ship == null || ship.getVariant() == null) return false;
        for (String other : NomadManager.ALL_HULLMOD_IDS) {
            // Skipping exceptId lets a mod that is already fitted stay applicable to its own hull.
            if (other.equals(exceptId)) continue;
            if (ship.getVariant().hasHullMod(other)) return true;
        }
        return false;
    }

    /** Read a percent setting as a whole-number display string (e.g. "30%"). */
    protected static String pct(String key, float def) {
        // The int cast truncates, so 29.9 is shown as "29%".
        return ((int) NomadSettings.getFloat(key, def)) + "%";
    }

    private static String num(float value) {
        return "" + Math.round(value);
    }

    /**
     * This hull mod's dedication profile for {@code v} as seen by
     * {@code stats}. The member and flagship mods derive it from live stats;
     * the variant members return a fixed profile.
     */
    protected abstract float[] dedicationFor(MutableShipStatsAPI stats, ShipVariantAPI v);

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize,
                                          ShipAPI ship, float width, boolean isForModSpec) {
        // The contribution block needs a real ship. The mod-spec view shows only the handicaps.
        if (!isForModSpec) renderContribution(tooltip, ship);
        renderHandicaps(tooltip);
    }

    /**
     * The handicap block: one line per active handicap, highlighted in the
     * negative colour. Omitted when every handicap is switched off.
     */
    protected void renderHandicaps(TooltipMakerAPI tooltip) {
        boolean speed = NomadSettings.nerfSpeed();
        boolean rof = NomadSettings.nerfRoF();
        boolean cr = NomadSettings.nerfCr();
        // Nothing is shown, not even the heading, when every handicap is off.
        if (!speed && !rof && !cr) return;

        tooltip.addSectionHeading("不利条件", Alignment.MID, 6f);
        Color neg = Misc.getNegativeHighlightColor();
        if (speed) {
            tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_handicap_speed"),
                    4f, neg, drop(NomadSettings.nerfSpeedMult()));
        }
        if (rof) {
            tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_handicap_rof"),
                    speed ? 2f : 4f, neg, drop(NomadSettings.nerfRoFMult()));
        }
        if (cr) {
            tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_handicap_cr"),
                    (speed || rof) ? 2f : 4f, neg, pctOf(NomadSettings.nerfCrPenalty()));
        }
    }

    /** keep-mult → dropped share (0.8 → "20%"). */
    private static String drop(float keep) { return pctOf(1f - keep); }

    /** 0.5 → "50%". */
    private static String pctOf(float frac) {
        // Rounded to the nearest whole percent, so 0.125 is shown as "13%".
        return Math.round(frac * 100f) + "%";
    }

    /**
     * The "this ship's contribution" block: this hull's dedication and what it
     * puts into the fleet's shared capacity.
     */
    protected void renderContribution(TooltipMakerAPI tooltip, ShipAPI ship) {
        if (Global.getSector() == null || ship == null || ship.getVariant() == null) return;
        // dc[0] is the cargo dedication percent and dc[1] is the crew dedication percent. A null
        // profile shows no block.
        float[] dc = dedicationFor(ship.getMutableStats(), ship.getVariant());
        if (dc == null) return;
        NomadCapacity.Capacity c = NomadCapacityUtil.forShip(
                ship.getMutableStats(), ship.getVariant(), dc[0], dc[1]);
        Color hi = Misc.getHighlightColor();
        tooltip.addSectionHeading("Flotilla", Alignment.MID, 6f);
        tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_dedication"), 4f, hi,
                (int) dc[0] + "%", (int) dc[1] + "%");
        tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_contribution"), 2f, hi,
                num(c.space), num(c.berths));
    }
}
