/*
 * Turns the player faction's known hull, weapon and fighter-wing specs into recipes and keeps a
 * build queue of "type|id|points" strings in the fleet data. Each tick, advance adds fabrication
 * points to the front entry, removes the matching commodities from the flotilla cargo, and writes
 * partial progress back into that entry. A Line snapshot (allocated space, active works, story
 * mode, economy constants) is passed to the NomadProduction rate, day and material formulas so
 * they all use the same inputs. A finished entry goes to produce, which adds a weapon, a wing or a
 * mothballed, d-modded ship to the flotilla fleet and posts a message. The paused flag lives in
 * sector persistent data, so it is shared across calls rather than stored in the fleet data.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.DModManager;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadHistory;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.works.WorksSuspension;
import nomad.data.NomadFleetData;

/**
 * Pure logic for the Autoforge (fabrication) line: recipes, the build queue,
 * points-per-month, material drain, and turning finished points into a new
 * d-modded ship, weapon or fighter wing in the flotilla fleet.
 *
 * Progress on the front recipe is kept in fabrication points.
 */
public final class NomadAutoforge {

    /**
     * These strings are the first field of each queue entry and choose which spec lookup recipeFor
     * and manufacturer use; any type other than SHIP or FIGHTER is looked up as a weapon.
     */
    public static final String SHIP = "ship", WEAPON = "weapon", FIGHTER = "fighter";
    /**
     * canQueue compares the queue size against this, and queue silently ignores additions once the
     * list holds 100 entries.
     */
    public static final int QUEUE_MAX = 100;

    /**
     * Sector persistent-data key; a missing value reads as not paused because isPaused compares it
     * with Boolean.TRUE.
     */
    private static final String PAUSED_KEY = "nomad_autoforge_paused";
    /**
     * Appended to the hull id to name the empty variant built when the hull has no registered
     * _Hull variant.
     */
    private static final String FORGE_VARIANT_SUFFIX = "_nomadforge";
    /**
     * Tolerance for float progress and leftover days in advance, so residues such as 0.00005
     * neither start another loop pass nor leave an entry stuck just short of its cost.
     */
    private static final float EPS = 0.0001f;

    private NomadAutoforge() {}

    /**
     * Computed by state(data, line), which checks in this order: OFF, PAUSED, IDLE, then STALLED
     * or BUILDING.
     */
    public enum LineState {
        OFF,        // no space allocated to the fabrication line
        IDLE,       // has space, but the queue is empty
        BUILDING,   // actively fabricating
        STALLED,    // waiting on a material the flotilla has none of
        PAUSED      // paused by the player
    }

    /** Build recipe for a full ship, weapon, or fighter wing. */
    public static final class Recipe {
        /**
         * design is the manufacturer tag and can be null, for example when a wing's variant or
         * hull spec lookup fails.
         */
        public final String type, id, name, design;
        public final float baseValue;
        public final float pointCost; // fabrication points needed to finish
        public final Color nameColor;

        /**
         * Recipes are rebuilt from the current spec on every lookup rather than cached, so
         * pointCost and nameColor follow the spec's base value and design at call time.
         */
        Recipe(String type, String id, String name, float baseValue, String design) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.baseValue = baseValue;
            this.pointCost = NomadProduction.autoforgePointCost(baseValue);
            this.design = design;
            this.nameColor = designColor(design);
        }

        public boolean isShip() {
            return SHIP.equals(type);
        }

        public boolean isFighter() {
            return FIGHTER.equals(type);
        }
    }

    // ---------------------------------------------------------------- recipes

    public static Recipe recipeFor(NomadFleetData data, String type, String id) {
        // Each branch returns null when the spec lookup fails; advance drops such queue entries,
        // and stacks shows the raw id instead.
        if (SHIP.equals(type)) {
            ShipHullSpecAPI s = hullSpec(id);
            return s == null ? null : new Recipe(SHIP, id, s.getHullName(), s.getBaseValue(), s.getManufacturer());
        }
        if (FIGHTER.equals(type)) {
            FighterWingSpecAPI w = wingSpec(id);
            return w == null ? null : new Recipe(FIGHTER, id, w.getWingName(), w.getBaseValue(), wingManufacturer(w));
        }
        // Fall-through: any type that is neither SHIP nor FIGHTER is treated as a weapon id.
        WeaponSpecAPI s = weaponSpec(id);
        return s == null ? null : new Recipe(WEAPON, id, s.getWeaponName(), s.getBaseValue(), s.getManufacturer());
    }

    /** Game days to finish one of {@code r} with the line holding {@code line}. */
    public static float daysFor(NomadFleetData data, Recipe r, Line line) {
        // Days for a build from zero points; it ignores saved queue progress, unlike
        // headDaysRemaining.
        return NomadProduction.autoforgeDays(r.baseValue, line.space, data.getInstalledItems(),
                line.works, line.story, line.k);
    }

    /** d-mods stamped onto a built ship. */
    public static int dModsFor(NomadFleetData data) {
        // Installed items feed the formula, and the result is rounded to the nearest int, so 2.5
        // becomes 3; produce applies d-mods only when the result is above zero.
        return Math.round(NomadProduction.autoforgeDmods(data.getInstalledItems(), NomadEcon.constants()));
    }

    /** d-mod counts from the economy constants, rounded. */
    public static int dModsBase() {
        // These three read the constants directly, without installed items, and round the same way
        // as dModsFor.
        return Math.round(NomadEcon.constants().autoforgeDmodBase);
    }

    public static int dModsCorrupted() {
        return Math.round(NomadEcon.constants().autoforgeDmodCorrupted);
    }

    public static int dModsPristine() {
        return Math.round(NomadEcon.constants().autoforgeDmodPristine);
    }

    // ---------------------------------------------------------------- known tech

    public static List<String> knownShipIds() {
        List<String> out = new ArrayList<>();
        // Only hulls that pass isRealHull are kept, so stations, unboardable hulls and fighter
        // hulls never appear as ship recipes.
        for (String id : Global.getSector().getPlayerFaction().getKnownShips()) {
            ShipHullSpecAPI s = hullSpec(id);
            if (s != null && isRealHull(s)) out.add(id);
        }
        // Sorted by id string, not by display name.
        Collections.sort(out);
        return out;
    }

    public static List<String> knownWeaponIds() {
        List<String> out = new ArrayList<>();
        for (String id : Global.getSector().getPlayerFaction().getKnownWeapons()) {
            // Ids whose spec lookup throws or returns null are dropped, so every listed id yields
            // a recipe.
            if (weaponSpec(id) != null) out.add(id);
        }
        Collections.sort(out);
        return out;
    }

    public static List<String> knownFighterIds() {
        List<String> out = new ArrayList<>();
        for (String id : Global.getSector().getPlayerFaction().getKnownFighters()) {
            if (wingSpec(id) != null) out.add(id);
        }
        Collections.sort(out);
        return out;
    }

    // ---------------------------------------------------------------- line state

    /** A snapshot of the line's inputs that determine its fabrication points. */
    public static final class Line {
        /**
         * Allocated space under the "nomad_autoforge" key; zero or less means the line is OFF and
         * advance does nothing.
         */
        public final float space;
        public final List<String> works;
        public final boolean story;
        public final EconConstants k;

        /**
         * The works list is stored as given, not copied.
         */
        Line(float space, List<String> works, boolean story, EconConstants k) {
            this.space = space;
            this.works = works;
            this.story = story;
            this.k = k;
        }
    }

    /**
     * Snapshot of the current allocation, active works suspensions, story-mode setting and economy
     * constants.
     */
    public static Line line(NomadFleetData data) {
        return new Line(autoforgeSpace(data), WorksSuspension.active(data),
                NomadSettings.isStory(), NomadEcon.constants());
    }

    public static Line line(float space, List<String> works, boolean story, EconConstants k) {
        return new Line(space, works, story, k);
    }

    /**
     * Current inputs with a caller-chosen space, letting a caller preview the rate or days at an
     * allocation that is not yet applied.
     */
    public static Line lineAt(NomadFleetData data, float space) {
        return new Line(space, WorksSuspension.active(data),
                NomadSettings.isStory(), NomadEcon.constants());
    }

    public static float autoforgeSpace(NomadFleetData data) {
        // A missing allocation entry counts as zero space.
        Float space = data.getAlloc().get("nomad_autoforge");
        return space == null ? 0f : space.floatValue();
    }

    public static boolean lineActive(NomadFleetData data) {
        return autoforgeSpace(data) > 0f;
    }

    public static boolean lineActive(Line line) {
        return line.space > 0f;
    }

    // ---------------------------------------------------------------- schedules

    /** Fabrication points/month at the line's current configuration. */
    public static float pointsPerMonth(NomadFleetData data) {
        // Builds a fresh Line on every call, so it reflects the latest allocation and constants.
        return pointsPerMonth(data, line(data));
    }

    public static float pointsPerMonth(NomadFleetData data, Line line) {
        return NomadProduction.autoforgePointsPerMonth(line.space, data.getInstalledItems(),
                line.works, line.story, line.k);
    }

    /** Monthly materials needed at the given line configuration; empty when idle or paused. */
    public static Map<String, Float> materialsPerMonth(NomadFleetData data, Line line) {
        // Returns an empty map when there is nothing to build or the line is paused, matching
        // advance, which draws nothing in those cases; each call returns a new map.
        if (data.getAutoforgeQueue().isEmpty() || isPaused()) return new LinkedHashMap<>();
        float pts = pointsPerMonth(data, line);
        if (pts <= 0f) return new LinkedHashMap<>();
        return NomadProduction.autoforgePointMaterials(pts,
                data.getInstalledItems(), line.story, line.k);
    }

    // ---------------------------------------------------------------- queue

    public static boolean canQueue(NomadFleetData data) {
        return data.getAutoforgeQueue().size() < QUEUE_MAX;
    }

    public static void queue(NomadFleetData data, String type, String id) {
        Recipe r = recipeFor(data, type, id);
        if (!canQueue(data) || r == null) return;
        // Each new entry starts at 0 points; only type and id are stored, so the name and cost are
        // looked up again whenever the entry is read.
        data.getAutoforgeQueue().add(type + "|" + id + "|0");
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_af_queued", r.name));
    }

    public static void clear(NomadFleetData data) {
        // Also discards the front entry's partial progress; materials already drawn stay consumed.
        data.getAutoforgeQueue().clear();
    }

    // ---------------------------------------------------------------- state

    public static boolean isPaused() {
        return Boolean.TRUE.equals(Global.getSector().getPersistentData().get(PAUSED_KEY));
    }

    public static void togglePaused() {
        // Flips the single sector-wide flag for every line.
        Global.getSector().getPersistentData().put(PAUSED_KEY, !isPaused());
    }

    public static LineState state(NomadFleetData data) {
        return state(data, line(data));
    }

    public static LineState state(NomadFleetData data, Line line) {
        // Space is checked first, so a line with no space reports OFF even when it is paused or
        // has a queue.
        if (!lineActive(line)) return LineState.OFF;
        if (isPaused()) return LineState.PAUSED;
        if (data.getAutoforgeQueue().isEmpty()) return LineState.IDLE;
        // STALLED only when a needed material is at zero; a stock too small for a full point still
        // reports BUILDING.
        return shortMaterial(data) != null ? LineState.STALLED : LineState.BUILDING;
    }

    /** The first material a fabrication point needs that the flotilla has run out of, else null. */
    public static String shortMaterial(NomadFleetData data) {
        if (data.getAutoforgeQueue().isEmpty()) return null;
        CargoAPI flotilla = data.getFlotillaCargo();
        // Asks for the materials of one point only to learn which commodities have positive
        // amounts; the map's iteration order decides which shortage is reported first.
        Map<String, Float> perPoint = NomadProduction.autoforgePointMaterials(1f,
                data.getInstalledItems(), NomadSettings.isStory(), NomadEcon.constants());
        for (Map.Entry<String, Float> e : perPoint.entrySet()) {
            if (e.getValue() == null || e.getValue() <= 0f) continue;
            // Stock at or below 0.001 counts as empty, so leftover float dust does not hide a
            // shortage.
            if (flotilla.getCommodityQuantity(e.getKey()) <= 0.001f) return e.getKey();
        }
        return null;
    }

    public static float headPoints(NomadFleetData data) {
        List<String> q = data.getAutoforgeQueue();
        if (q.isEmpty()) return 0f;
        // For example "weapon|x|12.5" splits into three fields; a missing or unparseable third
        // field reads as 0 points.
        String[] p = q.get(0).split("\\|");
        return p.length > 2 ? parse(p[2]) : 0f;
    }

    public static float headPointCost(NomadFleetData data) {
        List<String> q = data.getAutoforgeQueue();
        if (q.isEmpty()) return 0f;
        String[] p = q.get(0).split("\\|");
        Recipe r = recipeFor(data, p[0], p[1]);
        return r == null ? 0f : r.pointCost;
    }

    /** progress through the front recipe, 0–1 */
    public static float headFraction(NomadFleetData data) {
        float cost = headPointCost(data);
        // Clamped to 0..1, so overshoot shows as full; 30 of 120 points gives 0.25, and an unknown
        // recipe (cost 0) gives 0.
        return cost <= 0f ? 0f : Math.max(0f, Math.min(1f, headPoints(data) / cost));
    }

    /** rough days to finish the front recipe at the current rate (or +inf) */
    public static float headDaysRemaining(NomadFleetData data, Line line) {
        if (data.getAutoforgeQueue().isEmpty()) return Float.POSITIVE_INFINITY;
        // Progress past the cost is clamped to zero remaining points rather than going negative.
        float remainingPts = Math.max(0f, headPointCost(data) - headPoints(data));
        return NomadProduction.autoforgeDaysForPoints(remainingPts, line.space,
                data.getInstalledItems(), line.works, line.story, line.k);
    }

    /** queue condensed to (type,id,count) stacks, in order */
    public static List<Stack> stacks(NomadFleetData data) {
        List<Stack> out = new ArrayList<>();
        for (String entry : data.getAutoforgeQueue()) {
            String[] p = entry.split("\\|");
            Recipe r = recipeFor(data, p[0], p[1]);
            // Falls back to the raw id when the spec no longer resolves.
            String name = r != null ? r.name : p[1];
            // Only adjacent equal entries merge: a queue A, A, B, A gives stacks A×2, B×1, A×1.
            if (!out.isEmpty() && out.get(out.size() - 1).id.equals(p[1])
                    && out.get(out.size() - 1).type.equals(p[0])) {
                out.get(out.size() - 1).count++;
            } else {
                out.add(new Stack(p[0], p[1], name));
            }
        }
        return out;
    }

    public static final class Stack {
        public final String type, id, name;
        /**
         * Starts at 1 for the entry that created the stack; stacks increments it for each adjacent
         * duplicate.
         */
        public int count = 1;

        Stack(String type, String id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }
    }

    // ---------------------------------------------------------------- advance

    /**
     * Advance the line by {@code days}: at most line-capacity fabrication points per
     * month, drawn from material stockpiles; finished recipes are delivered to the flotilla.
     */
    public static void advance(NomadFleetData data, float days) {
        // Paused, zero-space and empty-queue lines consume nothing and keep their progress.
        if (days <= 0f || isPaused()) return;
        Line line = line(data);
        float space = line.space;
        if (space <= 0f) return;
        List<String> queue = data.getAutoforgeQueue();
        if (queue.isEmpty()) return;

        EconConstants k = line.k;
        boolean story = line.story;
        List<String> installed = data.getInstalledItems();
        CargoAPI flotilla = data.getFlotillaCargo();

        // A monthly rate is spread over 30-day months, so 60 points a month gives 2 points a day.
        float pointsPerDay = NomadProduction.autoforgePointsPerMonth(space, installed,
                line.works, story, k) / 30f;
        if (pointsPerDay <= 0f) return;
        float remaining = days;

        // Caps the loop at 400 passes per call, which bounds the work when many entries finish or
        // are dropped at once.
        int guard = 0;
        while (!queue.isEmpty() && remaining > EPS && guard++ < 400) {
            String[] p = queue.get(0).split("\\|");
            Recipe r = recipeFor(data, p[0], p[1]);
            if (r == null) {
                queue.remove(0);            // unknown recipe — drop it
                continue;
            }
            // Progress saved by an earlier call.
            float done = p.length > 2 ? parse(p[2]) : 0f;
            float need = r.pointCost - done;
            // Progress already covers the cost, so the entry is delivered without drawing any
            // materials or using time.
            if (need <= EPS) {
                queue.remove(0);
                produce(data, r);
                continue;
            }
            // Passes the points the remaining days could produce, the points still needed and the
            // current stock; the returned points are what this pass actually fabricates.
            float pts = NomadProduction.autoforgePointsThisTick(pointsPerDay * remaining,
                    need, materialsOnHand(flotilla), installed, story, k);
            // No points means materials ran out: the call ends with the front entry's saved
            // progress unchanged and the remaining days unused.
            if (pts <= EPS) break;          // stalled on materials
            drawMaterials(flotilla, pts, installed, story, k);
            done += pts;
            // Turns points back into days so unused time carries to the next entry: at 2 points a
            // day with 10 days, finishing 6 needed points uses 3 days and leaves 7.
            remaining -= pts / pointsPerDay;
            if (done >= r.pointCost - EPS) {
                queue.remove(0);
                produce(data, r);
            } else {
                // Saves partial progress as the entry's third field; the loop stops because this
                // pass could not finish the entry.
                queue.set(0, p[0] + "|" + p[1] + "|" + done);
                break;
            }
        }
    }

    /**
     * Only these three commodities are offered as stock; drawMaterials changes the cargo, so the
     * next pass reads the reduced amounts.
     */
    private static Map<String, Float> materialsOnHand(CargoAPI flotilla) {
        Map<String, Float> stock = new LinkedHashMap<>();
        stock.put("metals", flotilla.getCommodityQuantity("metals"));
        stock.put("rare_metals", flotilla.getCommodityQuantity("rare_metals"));
        stock.put("heavy_machinery", flotilla.getCommodityQuantity("heavy_machinery"));
        return stock;
    }

    private static void drawMaterials(CargoAPI flotilla, float points, List<String> installed,
            boolean story, EconConstants k) {
        // Removes the materials for exactly the points fabricated, using the same formula that
        // materialsPerMonth and shortMaterial read.
        Map<String, Float> draw = NomadProduction.autoforgePointMaterials(points, installed, story, k);
        for (Map.Entry<String, Float> e : draw.entrySet()) {
            if (e.getValue() != null && e.getValue() > 0f) {
                flotilla.removeCommodity(e.getKey(), e.getValue());
            }
        }
    }

    // ---------------------------------------------------------------- production

    private static void produce(NomadFleetData data, Recipe r) {
        try {
            CampaignFleetAPI fleet = NomadUi.flotillaFleet();
            // With no flotilla fleet this returns without delivering anything or writing history.
            if (fleet == null) return;
            if (WEAPON.equals(r.type) || FIGHTER.equals(r.type)) {
                // One loose item goes into the fleet's cargo, not onto any ship.
                if (FIGHTER.equals(r.type)) fleet.getCargo().addFighters(r.id, 1);
                else fleet.getCargo().addWeapons(r.id, 1);
                NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_af_finished",
                        Misc.getAOrAnFor(r.name), r.name));
                deliveredMessage(r.name);
                return;
            }

            ShipHullSpecAPI hull = hullSpec(r.id);
            if (hull == null) return;
            // Uses a clone of the registered _Hull variant when one exists; otherwise it uses an
            // empty variant named id + "_nomadforge".
            ShipVariantAPI variant = stockOrEmpty(r.id, hull, r.id + FORGE_VARIANT_SUFFIX);
            FleetMemberAPI fm = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variant);
            int dmods = dModsFor(data);
            if (dmods > 0) {
                // The variant is marked as a d-hull before d-mods are added; a fresh Random means
                // the chosen d-mods differ from build to build.
                DModManager.setDHull(fm.getVariant());
                DModManager.addDMods(fm, false, dmods, new Random());
            }
            fleet.getFleetData().addFleetMember(fm);
            // Built ships are mothballed on arrival.
            fm.getRepairTracker().setMothballed(true);
            NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_af_finished",
                    Misc.getAOrAnFor(hull.getHullName()), hull.getHullName()));
            deliveredMessage(hull.getHullName());
        } catch (Exception e) {
            // producing a ship must never break the economy tick
        }
    }

    /**
     * A forged ship's variant: a clone of the hull's registered {@code <id>_Hull}
     * variant when one exists, else a new empty variant of the hull.
     */
    static ShipVariantAPI stockOrEmpty(String shipId, ShipHullSpecAPI hull, String emptyVariantId) {
        ShipVariantAPI stock = registeredHullVariant(shipId);
        // Cloned so that d-mods added to the built ship do not change the shared registered
        // variant.
        if (stock != null) return stock.clone();
        ShipVariantAPI empty = Global.getSettings().createEmptyVariant(emptyVariantId, hull);
        // Display name depends on whether the hull has any weapon slots.
        empty.setVariantDisplayName(hull.getAllWeaponSlotsCopy().isEmpty() ? "标准" : "自定义");
        return empty;
    }

    /** The hull's registered stock variant (a {@code _Hull} file), or null when none exists. */
    static ShipVariantAPI registeredHullVariant(String shipId) {
        return Global.getSettings().getVariant(shipId + "_Hull");
    }

    /** Posts a MessageIntel announcing the delivered item. */
    private static void deliveredMessage(String name) {
        try {
            // The message and icon come from string and sprite tables; any failure only skips the
            // message.
            MessageIntel msg = new MessageIntel(
                    NomadStrings.get("nomad_messages", "msg_af_delivered",
                    Misc.getAOrAnFor(name), name), Misc.getPositiveHighlightColor());
            msg.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel"));
            Global.getSector().getCampaignUI().addMessage(msg);
        } catch (Exception e) {
            // cosmetic only
        }
    }

    /** fighters, default-size hulls, stations and unboardable hulls don't come off a fabrication line */
    private static boolean isRealHull(ShipHullSpecAPI h) {
        ShipAPI.HullSize size = h.getHullSize();
        // A null size is rejected along with FIGHTER and DEFAULT, before the hints are read.
        if (size == null || size == ShipAPI.HullSize.FIGHTER || size == ShipAPI.HullSize.DEFAULT) return false;
        return !h.getHints().contains(ShipHullSpecAPI.ShipTypeHints.STATION)
                && !h.getHints().contains(ShipHullSpecAPI.ShipTypeHints.UNBOARDABLE);
    }

    // ---------------------------------------------------------------- helpers

    /** The colour for a design-type tag, or the default text colour. */
    static Color designColor(String design) {
        // A null or blank design, a design with no registered colour, or an exception all give the
        // default text colour.
        if (design == null || design.trim().isEmpty()) return NomadUi.text();
        try {
            return Global.getSettings().hasDesignTypeColor(design)
                    ? Misc.getDesignTypeColor(design)
                    : NomadUi.text();
        } catch (Exception e) {
            return NomadUi.text();
        }
    }

    /** A recipe's manufacturer/design tag, or null if the spec is unknown. */
    public static String manufacturer(String type, String id) {
        if (SHIP.equals(type)) {
            ShipHullSpecAPI s = hullSpec(id);
            return s == null ? null : s.getManufacturer();
        }
        if (FIGHTER.equals(type)) {
            FighterWingSpecAPI w = wingSpec(id);
            return w == null ? null : wingManufacturer(w);
        }
        WeaponSpecAPI s = weaponSpec(id);
        return s == null ? null : s.getManufacturer();
    }

    // fighter wings take their manufacturer from their variant's hull
    private static String wingManufacturer(FighterWingSpecAPI w) {
        try {
            ShipVariantAPI v = w.getVariant();
            // Null when the wing has no variant or the variant has no hull spec.
            return v != null && v.getHullSpec() != null ? v.getHullSpec().getManufacturer() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static ShipHullSpecAPI hullSpec(String id) {
        try {
            // Exceptions become null, so callers need only a null check.
            return Global.getSettings().getHullSpec(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static WeaponSpecAPI weaponSpec(String id) {
        try {
            return Global.getSettings().getWeaponSpec(id);
        } catch (Exception e) {
            return null;
        }
    }

    static FighterWingSpecAPI wingSpec(String id) {
        try {
            return Global.getSettings().getFighterWingSpec(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static float parse(String s) {
        try {
            // Malformed progress reads as 0, so that entry restarts from zero points.
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0f;
        }
    }
}
