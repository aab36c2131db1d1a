// Stand-in for Starsector's com.fs.starfarer.api.util.Misc: the static helpers the mod calls (geometry, number text, colours, campaign helpers).
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.awt.Color;
import java.util.Locale;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

/**
 * Static helpers of the game that the mod uses.
 */
public final class Misc {

    private static final Random RANDOM = new Random();
    private static int podsCount;

    /**
     * These colours are fixed in this stub, unlike the game, where the player colours follow the
     * player faction's UI colours.
     */
    private static final Color BASE_PLAYER = new Color(0, 160, 200);
    private static final Color BRIGHT_PLAYER = new Color(140, 235, 255);
    private static final Color DARK_PLAYER = new Color(0, 64, 80);
    private static final Color TEXT = new Color(170, 222, 255);
    private static final Color GRAY = new Color(140, 140, 140);
    private static final Color HIGHLIGHT = new Color(255, 200, 0);
    private static final Color NEGATIVE = new Color(255, 85, 85);
    private static final Color POSITIVE = new Color(120, 230, 50);

    /** Memory flag that marks an entity as important (shown with a marker). */
    public static final String IMPORTANT_FLAG = "$important";

    private Misc() {
    }

    // ---- geometry -----------------------------------------------------------------------------

    /** Distance between two points. */
    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSq(a, b));
    }

    /** Squared distance between two points. */
    public static float getDistanceSq(Vector2f a, Vector2f b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** A point at {@code radius} from {@code from}, in a random direction. */
    public static Vector2f getPointAtRadius(Vector2f from, float radius) {
        double angle = RANDOM.nextDouble() * Math.PI * 2d;
        return new Vector2f(from.x + (float) Math.cos(angle) * radius, from.y + (float) Math.sin(angle) * radius);
    }

    // ---- text ---------------------------------------------------------------------------------

    /** The number rounded to a whole number, with digit group separators ("12,345"). */
    public static String getWithDGS(float num) {
        return String.format(Locale.US, "%,d", Math.round((double) num));
    }

    /** A credit amount with digit group separators and the credit sign ("12,345¢"). */
    public static String getDGSCredits(float num) {
        return getWithDGS(num) + "\u00A2";
    }

    /** Whole numbers past ten, otherwise at most one digit after the point, without a trailing ".0". */
    public static String getRoundedValueMaxOneAfterDecimal(float value) {
        if (Math.abs(value) >= 10f) return String.valueOf(Math.round(value));
        float v = Math.round(value * 10f) / 10f;
        if (v == (int) v) return String.valueOf((int) v);
        return String.valueOf(v);
    }

    /** The text with its first letter in upper case. */
    public static String ucFirst(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    /** "an" before a word that starts with a vowel, otherwise "a". */
    public static String getAOrAnFor(String word) {
        if (word == null || word.isEmpty()) return "a";
        return "aeiouAEIOU".indexOf(word.charAt(0)) >= 0 ? "an" : "a";
    }

    // ---- colours ------------------------------------------------------------------------------

    /** The player's UI colour. */
    public static Color getBasePlayerColor() {
        return BASE_PLAYER;
    }

    /** The player's bright UI colour. */
    public static Color getBrightPlayerColor() {
        return BRIGHT_PLAYER;
    }

    /** The player's dark UI colour. */
    public static Color getDarkPlayerColor() {
        return DARK_PLAYER;
    }

    /** The standard text colour. */
    public static Color getTextColor() {
        return TEXT;
    }

    /** The grey of secondary text. */
    public static Color getGrayColor() {
        return GRAY;
    }

    /** The highlight colour (yellow). */
    public static Color getHighlightColor() {
        return HIGHLIGHT;
    }

    /** The colour of bad news (red). */
    public static Color getNegativeHighlightColor() {
        return NEGATIVE;
    }

    /** The colour of good news (green). */
    public static Color getPositiveHighlightColor() {
        return POSITIVE;
    }

    /** The colour the settings give a design type, or the grey when they name none. */
    public static Color getDesignTypeColor(String designType) {
        Color c = Global.getSettings() == null ? null : Global.getSettings().getDesignTypeColor(designType);
        return c == null ? GRAY : c;
    }

    // ---- campaign -----------------------------------------------------------------------------

    /**
     * Marks an entity as important for {@code reason}: sets {@code $important} and
     * {@code $important_<reason>} in its memory.
     */
    public static void makeImportant(SectorEntityToken entity, String reason) {
        entity.getMemoryWithoutUpdate().set(IMPORTANT_FLAG, true);
        entity.getMemoryWithoutUpdate().set(IMPORTANT_FLAG + "_" + reason, true);
    }

    /** Spawns an empty cargo pods entity at {@code at} in {@code location} and returns it. */
    public static CustomCampaignEntityAPI addCargoPods(LocationAPI location, Vector2f at) {
        podsCount++;
        CustomCampaignEntityAPI pods = location.addCustomEntity("cargo_pods_" + podsCount, "货舱", "cargo_pods", "neutral");
        pods.setLocation(at.x, at.y);
        return pods;
    }
}
