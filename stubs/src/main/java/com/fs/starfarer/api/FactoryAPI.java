// Stand-in for Starsector's com.fs.starfarer.api.FactoryAPI: makes cargo, fleet members and people.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

/**
 * The game's factory, reached through {@link Global#getFactory()}.
 */
public class FactoryAPI {

    /** A new empty cargo; {@code unlimitedStacks} as the game's flag. */
    public CargoAPI createCargo(boolean unlimitedStacks) {
        return new CargoAPI(unlimitedStacks);
    }

    /** A new fleet member of this type from a variant. */
    public FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant) {
        return new FleetMemberAPI(type, variant);
    }

    /** A new fleet member of this type from a variant id (or a fighter wing id). */
    public FleetMemberAPI createFleetMember(FleetMemberType type, String variantOrWingId) {
        return new FleetMemberAPI(type, variantOrWingId);
    }

    /** A new person with default stats. */
    public PersonAPI createPerson() {
        return new PersonAPI();
    }
}
