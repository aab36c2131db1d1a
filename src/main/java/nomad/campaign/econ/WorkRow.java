/*
 * Turns one parsed csv row, given as a map from column name to cell text, into an immutable
 * WorkRow, or into null plus a message added to the caller's problems list. fromColumns checks the
 * id first, then the category against the fixed CATEGORIES list, then the scope, then the four
 * numeric columns, and stops at the first step that fails. The helpers str and num do the
 * trimming, blank defaults and number parsing for every cell. Rejections add to the problems list
 * instead of throwing, so callers must pass a mutable list.
 */
package nomad.campaign.econ;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One row of the Nomad Works table, built from a csv row.
 *
 * A plain value holder with no engine types; rows are told apart by <b>category</b>.
 */
public final class WorkRow {

    public static final List<String> COLUMNS = Arrays.asList(
            "id", "name", "category", "scope", "cost", "space", "staff",
            "pctOfTotal", "illustration", "effect", "plugin");

    // ---- category vocabulary -----------------------------------------------
    public static final String CAT_ECONOMY  = "Economy";
    public static final String CAT_CAPACITY = "Capacity";
    public static final String CAT_FLEET    = "Fleet";
    public static final String CAT_COMBAT   = "Combat";
    public static final String CAT_EVENT    = "Fortune";

    /**
     * The category check is exact and case-sensitive after trimming, so " Economy " passes and
     * "economy" is rejected.
     */
    public static final List<String> CATEGORIES = Arrays.asList(
            CAT_ECONOMY, CAT_CAPACITY, CAT_FLEET, CAT_COMBAT, CAT_EVENT);

    /** Row applies per fleet; otherwise it is flotilla-wide. */
    public static final String SCOPE_FLEET    = "fleet";
    public static final String SCOPE_FLOTILLA = "flotilla";

    public final String id;
    public final String name;
    public final String category;
    /** {@link #SCOPE_FLEET} or {@link #SCOPE_FLOTILLA}. */
    public final String scope;
    public final float cost;
    public final float space;
    public final float staff;
    /** Percent of total work required; 0 when the column is blank. */
    public final float pctOfTotal;
    public final String illustration;
    public final String effect;
    public final String plugin;

    /**
     * Holds whatever sourceName was given to fromColumns, which may be null or empty.
     */
    public final String sourceMod;
    public final boolean ownRow;

    private WorkRow(String id, String name, String category, String scope,
                    float cost, float space, float staff, float pctOfTotal,
                    String illustration, String effect, String plugin,
                    String sourceMod, boolean ownRow) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.scope = scope;
        this.cost = cost;
        this.space = space;
        this.staff = staff;
        this.pctOfTotal = pctOfTotal;
        this.illustration = illustration;
        this.effect = effect;
        this.plugin = plugin;
        this.sourceMod = sourceMod;
        this.ownRow = ownRow;
    }

    public boolean isFleetScoped() {
        return SCOPE_FLEET.equals(scope);
    }

    /**
     * @return a row, or {@code null} for a blank or commented-out id, or after recording
     *         why it did not parse.
     */
    public static WorkRow fromColumns(Map<String, String> columns, String sourceName,
                                      boolean ownRow, List<String> problems) {
        String id = str(columns, "id");
        // Blank ids and ids starting with '#' skip the row without adding a problem, so
        // commented-out csv lines stay silent.
        if (id.isEmpty() || id.startsWith("#")) return null;
        // Prefix for every problem message: id "salvage" with source "extra" gives "salvage from
        // extra", while a null or empty source gives just "salvage".
        String where = id + (sourceName == null || sourceName.isEmpty()
                ? "" : " from " + sourceName);

        String category = str(columns, "category");
        if (!CATEGORIES.contains(category)) {
            problems.add(where + ": category '" + category + "' is not one of " + CATEGORIES);
            return null;
        }
        // Scope is lower-cased with Locale.ROOT, so "FLEET" and "Fleet" both match, and a blank
        // scope defaults to flotilla-wide.
        String scope = str(columns, "scope").toLowerCase(Locale.ROOT);
        if (scope.isEmpty()) {
            scope = SCOPE_FLOTILLA;
        } else if (!SCOPE_FLEET.equals(scope) && !SCOPE_FLOTILLA.equals(scope)) {
            problems.add(where + ": scope '" + scope + "' is neither fleet nor flotilla");
            return null;
        }

        // All four numbers are parsed before any check, so a row with two unparsable numbers
        // reports both of them.
        float cost = num(columns, "cost", where, problems);
        float space = num(columns, "space", where, problems);
        float staff = num(columns, "staff", where, problems);
        float pct = num(columns, "pctOfTotal", where, problems);
        // num returns NaN on a parse failure, and NaN in any term makes the sum NaN, so one test
        // catches every failed column; its message is already recorded.
        if (Float.isNaN(cost + space + staff + pct)) return null;
        // Zero is allowed, and blank cells have already become 0.
        if (cost < 0 || space < 0 || staff < 0 || pct < 0) {
            problems.add(where + ": cost, space, staff, and pctOfTotal must all be zero or more");
            return null;
        }

        return new WorkRow(id, str(columns, "name"), category, scope,
                cost, space, staff, pct,
                str(columns, "illustration"), str(columns, "effect"), str(columns, "plugin"),
                sourceName, ownRow);
    }

    private static String str(Map<String, String> columns, String key) {
        String value = columns.get(key);
        return value == null ? "" : value.trim();
    }

    private static float num(Map<String, String> columns, String key,
                             String where, List<String> problems) {
        String text = str(columns, key);
        // A missing or blank cell counts as 0 rather than as an error.
        if (text.isEmpty()) return 0f;
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            problems.add(where + ": " + key + " '" + text + "' is not a number");
            // NaN is the failure marker that fromColumns tests for.
            return Float.NaN;
        }
    }
}
