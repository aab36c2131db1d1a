// Stand-in for Starsector's com.fs.starfarer.api.combat.BaseHullMod: the do-nothing base of hull mod scripts.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** Base of hull mod scripts: every hook does nothing, every check allows. */
public class BaseHullMod implements HullModEffect {

    /**
     * The spec is dropped in this stub, unlike Starsector's BaseHullMod, which keeps it in a
     * protected spec field for subclasses to read.
     */
    @Override
    public void init(HullModSpecAPI spec) { }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {}

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {}

    @Override
    public void advanceInCampaign(FleetMemberAPI member, float amount) {}

    @Override
    public boolean isApplicableToShip(ShipAPI ship) { return true; }

    @Override
    public String getUnapplicableReason(ShipAPI ship) { return null; }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) { return null; }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width,
                                          boolean isForModSpec) {}

    @Override
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) { return true; }
}
