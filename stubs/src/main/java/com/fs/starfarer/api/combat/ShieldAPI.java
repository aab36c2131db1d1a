// Stand-in for Starsector's com.fs.starfarer.api.combat.ShieldAPI: only the shield type enum the mod reads.
package com.fs.starfarer.api.combat;

/** A ship's shield. Only its type enum is modelled. */
public class ShieldAPI {

    /** Kinds of shield a hull has. */
    public enum ShieldType { NONE, FRONT, OMNI, PHASE }
}
