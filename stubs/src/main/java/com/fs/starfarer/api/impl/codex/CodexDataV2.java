// Stand-in for Starsector's com.fs.starfarer.api.impl.codex.CodexDataV2: codex entry ids for hulls, weapons and fighter wings.
package com.fs.starfarer.api.impl.codex;

/** Codex entry ids, built from a spec id. */
public class CodexDataV2 {

    /** Prefix of a hull's entry id. */
    public static final String SHIP_PREFIX = "codex_hull_";
    /** Prefix of a weapon's entry id. */
    public static final String WEAPON_PREFIX = "codex_weapon_";
    /** Prefix of a fighter wing's entry id. */
    public static final String FIGHTER_PREFIX = "codex_fighter_";

    private CodexDataV2() {}

    /** The codex entry id of a hull. */
    public static String getShipEntryId(String hullId) { return SHIP_PREFIX + hullId; }

    /** The codex entry id of a weapon. */
    public static String getWeaponEntryId(String weaponId) { return WEAPON_PREFIX + weaponId; }

    /** The codex entry id of a fighter wing. */
    public static String getFighterEntryId(String wingId) { return FIGHTER_PREFIX + wingId; }
}
