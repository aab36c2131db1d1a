// Stand-in for Starsector's com.fs.starfarer.api.combat.ShieldAPI: only the shield type enum the mod reads.
package com.fs.starfarer.api.combat;

/** A ship's shield. Only its type is modelled. */
public class ShieldAPI {

    /** Kinds of shield a hull has. */
    public enum ShieldType { NONE, FRONT, OMNI, PHASE }

    private ShieldType type;

    /** A shield of this type. */
    public ShieldAPI(ShieldType type) { this.type = type; }

    /** The shield type. */
    public ShieldType getType() { return type; }

    /** Sets the shield type. */
    public void setType(ShieldType type) { this.type = type; }
}
