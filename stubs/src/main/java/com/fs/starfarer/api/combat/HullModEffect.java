// Stand-in for Starsector's com.fs.starfarer.api.combat.HullModEffect: what a hull mod's script does (BaseHullMod implements it).
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** A hull mod's script: created once per spec from the csv's script column. */
public interface HullModEffect {

    /** Called once after the script is created, with its spec. */
    void init(HullModSpecAPI spec);

    /** Changes the stats before a ship is created or a member's stats update. */
    void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id);

    /** Changes a ship right after it was created. */
    void applyEffectsAfterShipCreation(ShipAPI ship, String id);

    /** Called every campaign frame for each member carrying the mod. */
    void advanceInCampaign(FleetMemberAPI member, float amount);

    /** True when the mod may be fitted on {@code ship}. */
    boolean isApplicableToShip(ShipAPI ship);

    /** Why the mod may not be fitted on {@code ship}, or null. */
    String getUnapplicableReason(ShipAPI ship);

    /** The text for the description's {@code index}-th %s, or null. */
    String getDescriptionParam(int index, HullSize hullSize);

    /** Adds sections after the description in the mod's tooltip. */
    void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width,
                                   boolean isForModSpec);

    /** True when the refit screen's mod picker lists the mod for {@code ship}. */
    boolean showInRefitScreenModPickerFor(ShipAPI ship);
}
