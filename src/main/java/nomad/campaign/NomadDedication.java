package nomad.campaign;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

import nomad.campaign.econ.NomadCapacity;
import nomad.data.NomadFleetData;

/**
 * Per-ship cargo/quarters dedication: the percentage of a ship's hold and quarters given up to
 * the flotilla, as {@code [cargoPct, quartersPct]}.
 *
 * Sources, in priority order (a missing or malformed value falls through to the next):
 *
 *   1. A fixed legacy hullmod (hold / quarters / full), see {@link #fixedFor}.
 *   2. A stored {@code "cargo:quarters"} string in {@link NomadFleetData#getDedication()}, keyed by
 *      the member's id.
 *   3. A {@code nomad_dedication:cargo:quarters} variant tag.
 *   4. The settings defaults.
 *
 * Parsed and written values are clamped against {@link #minimums()}.
 */
public final class NomadDedication {

    /** Prefix of the dedication variant tag. */
    public static final String TAG_PREFIX = "nomad_dedication:";

    /** Hullmod ids that fix a ship's dedication. */
    private static final String[] LEGACY_IDS = {"nomad_member_hold", "nomad_member_quarters", "nomad_member_full"};

    private NomadDedication() {
    }

    /**
     * The dedication {@code [cargoPct, quartersPct]} for a ship, or null when it carries neither a
     * fixed legacy hullmod nor a Nomad flagship/member hullmod.
     */
    public static float[] of(FleetMemberAPI member, ShipVariantAPI variant) {
        if (variant == null) return null;
        float[] fixed = fixedPair(variant); // fixed hullmods win over stored values and tags
        if (fixed != null) return fixed;
        // Ships without a Nomad hullmod get null even if a stored value or tag exists for them.
        if (!variant.hasHullMod("nomad_flagship") && !variant.hasHullMod("nomad_member")) return null;
        // A stored value beats the tag; a malformed one falls through to the tag, then to the
        // defaults.
        float[] stored = parseValue(stored(member));
        if (stored != null) return stored;
        float[] migratedTag = parse(tagOf(variant));
        return migratedTag != null ? migratedTag : defaults();
    }

    /** See {@link #of(FleetMemberAPI, ShipVariantAPI)}. */
    public static float[] of(FleetMemberAPI member) {
        return member == null ? null : of(member, member.getVariant());
    }

    /**
     * Without a member, stored values are never consulted.
     */
    public static float[] of(ShipVariantAPI variant) { return of((FleetMemberAPI) null, variant); }

    /** Uses the stats' fleet member, so a stored value still applies. */
    public static float[] of(MutableShipStatsAPI stats, ShipVariantAPI variant) {
        return of(memberOf(stats), variant);
    }

    /** The {@link FleetMemberAPI} the stats belong to, or null. */
    public static FleetMemberAPI memberOf(MutableShipStatsAPI stats) {
        return stats == null ? null : stats.getFleetMember();
    }

    /** The raw stored {@code "cargo:quarters"} value for {@code member}, or null when there is none. */
    static String stored(FleetMemberAPI member) {
        // No fleet data means no stored value; reading does not go through getInstance.
        if (member == null || member.getId() == null) return null;
        NomadFleetData data = NomadFleetData.getOrNull();
        return data == null ? null : data.getDedication().get(member.getId());
    }

    /** See {@link #forMemberMod(FleetMemberAPI, ShipVariantAPI)}. */
    public static float[] forMemberMod(MutableShipStatsAPI stats, ShipVariantAPI variant) {
        return forMemberMod(memberOf(stats), variant);
    }

    /** The stored value, else the variant tag, else the defaults; fixed hullmods are not consulted. */
    public static float[] forMemberMod(FleetMemberAPI member, ShipVariantAPI variant) {
        // Unlike of(), this neither checks fixed hullmods nor requires a Nomad hullmod, so it
        // always returns a pair.
        float[] stored = parseValue(stored(member));
        if (stored != null) return stored;
        float[] tag = variant == null ? null : parse(tagOf(variant));
        return tag != null ? tag : defaults();
    }

    public static float[] forMemberMod(ShipVariantAPI variant) { return forMemberMod((FleetMemberAPI) null, variant); }

    /**
     * The fixed dedication for a legacy hullmod id, or null when {@code id} isn't one. Hold and
     * quarters read their other axis from settings; full is 100/100.
     */
    public static float[] fixedFor(String id) {
        // Only the hold or quarters axis is fixed at 100; the other axis comes from its penalty
        // setting.
        if ("nomad_member_hold".equals(id)) return new float[]{100f, memberPct("nomad_member_maxcrew_penalty")};
        if ("nomad_member_quarters".equals(id)) return new float[]{memberPct("nomad_member_cargo_penalty"), 100f};
        if ("nomad_member_full".equals(id)) return new float[]{100f, 100f};
        return null;
    }

    /** The default dedication, from settings. */
    public static float[] defaults() {
        // A new array each call, so callers may change the result freely.
        return new float[]{NomadSettings.getFloat("nomad_dedication_default_cargo", 30f),
                NomadSettings.getFloat("nomad_dedication_default_quarters", 30f)};
    }

    /** The floors that dedication values are clamped against; currently the same as {@link #defaults}. */
    public static float[] minimums() { return defaults(); }

    /** True when the variant is a Nomad flagship/member without a fixed legacy hullmod. */
    public static boolean isEditable(ShipVariantAPI variant) {
        // True exactly when of() would skip the fixed branch and not return null.
        return variant != null && fixedPair(variant) == null
                && (variant.hasHullMod("nomad_flagship") || variant.hasHullMod("nomad_member"));
    }

    /** The fixed legacy id on {@code variant}, or null. */
    public static String fixedBy(ShipVariantAPI variant) {
        if (variant == null) return null;
        // Checked in LEGACY_IDS order, so when several are fitted, hold wins over quarters, and
        // both over full.
        for (String id : LEGACY_IDS) if (variant.hasHullMod(id)) return id;
        return null;
    }

    /**
     * Store a clamped dedication for the member (when it has an id) and replace the variant's
     * dedication tag with it.
     */
    public static void write(FleetMemberAPI member, ShipVariantAPI variant, float cargoLossPct, float quarterLossPct) {
        float[] mins = minimums();
        // The int cast drops the fraction after clamping, so 45.9 is stored as "45".
        String value = (int) NomadCapacity.clampPct(cargoLossPct, mins[0]) + ":"
                + (int) NomadCapacity.clampPct(quarterLossPct, mins[1]);
        // A member without an id gets only the tag.
        if (member != null && member.getId() != null) NomadFleetData.getInstance().getDedication().put(member.getId(), value);
        if (variant != null) {
            // Old tags go first so only one remains; tagOf returns the first match.
            clearTags(variant);
            variant.addTag(TAG_PREFIX + value);
        }
    }

    /** Writes for the member and its variant. */
    public static void write(FleetMemberAPI member, float cargoLossPct, float quarterLossPct) {
        if (member != null) write(member, member.getVariant(), cargoLossPct, quarterLossPct);
    }

    /** Writes only the variant tag, storing nothing. */
    public static void writeTagOnly(ShipVariantAPI variant, float cargoLossPct, float quarterLossPct) {
        write((FleetMemberAPI) null, variant, cargoLossPct, quarterLossPct);
    }

    /** Removes all dedication tags from the variant. */
    public static void clearTags(ShipVariantAPI variant) {
        if (variant == null || variant.getTags() == null) return;
        // Collected first so no tag is removed from the collection being iterated.
        List<String> old = new ArrayList<String>(2);
        for (String tag : variant.getTags()) if (tag != null && tag.startsWith(TAG_PREFIX)) old.add(tag);
        for (String tag : old) variant.removeTag(tag);
    }

    private static float[] fixedPair(ShipVariantAPI variant) { return fixedFor(fixedBy(variant)); }

    /** The settings value for one fixed-branch axis (see {@link #fixedFor}). */
    private static float memberPct(String key) {
        return NomadSettings.getFloat(key, 30f);
    }

    /** The first dedication tag on the variant, or null if absent. */
    private static String tagOf(ShipVariantAPI variant) {
        if (variant.getTags() == null) return null;
        // With several tags, the first in iteration order wins.
        for (String t : variant.getTags()) if (t != null && t.startsWith(TAG_PREFIX)) return t;
        return null;
    }

    /** Parse a {@code "nomad_dedication:cargo:quarters"} tag, or null when the tag is null. */
    static float[] parse(String tag) {
        // Assumes the prefix, which tagOf guarantees: "nomad_dedication:40:60" parses as "40:60".
        return tag == null ? null : parseValue(tag.substring(TAG_PREFIX.length()));
    }

    /**
     * Parse a {@code "cargo:quarters"} value, each axis clamped against {@link #minimums()}.
     * Null on a missing or malformed value, so callers fall through to the next source.
     */
    static float[] parseValue(String value) {
        if (value == null) return null;
        String[] parts = value.split(":");
        // split drops trailing empty parts, so "40:60:" still passes; ":40" passes here but fails
        // to parse below.
        if (parts.length != 2) return null;
        try {
            float[] mins = minimums();
            return new float[]{NomadCapacity.clampPct(Float.parseFloat(parts[0].trim()), mins[0]),
                    NomadCapacity.clampPct(Float.parseFloat(parts[1].trim()), mins[1])};
        } catch (NumberFormatException ex) {
            // Returning null rather than throwing lets of() and forMemberMod fall through to the
            // next source.
            return null;
        }
    }
}
