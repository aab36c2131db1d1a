// Host-side store behind SettingsAPI's ship spec lookups (no Starsector API counterpart: the game keeps these inside its loader).
package com.fs.starfarer.api.loading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loaded ship specs: hulls, weapons, fighter wings and hull mods, plus one stock
 * {@code <hullId>_Hull} variant per hull. {@link #fromSettings} reads them from the core folder and
 * every enabled mod ({@code data/hulls/ship_data.csv}, {@code data/weapons/weapon_data.csv},
 * {@code data/hulls/wing_data.csv}, {@code data/hullmods/hull_mods.csv}, merged by row id); each
 * hull mod row's {@code script} class is created by reflection.
 */
public final class SpecRegistry {

    /** Path of the hull table. */
    public static final String SHIP_DATA = "data/hulls/ship_data.csv";
    /** Path of the weapon table. */
    public static final String WEAPON_DATA = "data/weapons/weapon_data.csv";
    /** Path of the fighter wing table. */
    public static final String WING_DATA = "data/hulls/wing_data.csv";
    /** Path of the hull mod table. */
    public static final String HULL_MODS = "data/hullmods/hull_mods.csv";

    private final Map<String, ShipHullSpecAPI> hulls = new LinkedHashMap<>();
    private final Map<String, WeaponSpecAPI> weapons = new LinkedHashMap<>();
    private final Map<String, FighterWingSpecAPI> wings = new LinkedHashMap<>();
    private final Map<String, HullModSpecAPI> hullMods = new LinkedHashMap<>();
    private final Map<String, ShipVariantAPI> variants = new LinkedHashMap<>();

    /** An empty registry. */
    public SpecRegistry() {}

    /** A registry of the specs in the core folder and every enabled mod of {@code settings}. */
    public static SpecRegistry fromSettings(SettingsAPI settings) {
        SpecRegistry r = new SpecRegistry();
        for (Map<String, String> row : merged(settings, SHIP_DATA)) r.addHullSpec(r.hullFrom(row));
        for (Map<String, String> row : merged(settings, WEAPON_DATA)) r.addWeaponSpec(r.weaponFrom(row));
        for (Map<String, String> row : merged(settings, WING_DATA)) r.addFighterWingSpec(r.wingFrom(row));
        r.loadHullModRows(merged(settings, HULL_MODS));
        return r;
    }

    private static List<Map<String, String>> merged(SettingsAPI settings, String path) {
        List<Map<String, String>> out = new ArrayList<>();
        JSONArray rows;
        try {
            rows = settings.getMergedSpreadsheetDataForMod("id", path, SettingsAPI.CORE_ID);
        } catch (IOException e) {
            return out; // no folder has the table
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            String id = o.optString("id", "").trim();
            if (id.isEmpty() || id.startsWith("#")) continue;
            Map<String, String> row = new LinkedHashMap<>();
            for (String k : o.keySet()) row.put(k, String.valueOf(o.get(k)));
            row.put("id", id);
            out.add(row);
        }
        return out;
    }

    // ---- lookups ----

    /** The hull mod spec, or null. */
    public HullModSpecAPI getHullModSpec(String id) { return hullMods.get(id); }

    /** Every hull mod spec, in load order. */
    public List<HullModSpecAPI> getAllHullModSpecs() { return new ArrayList<>(hullMods.values()); }

    /** The hull spec, or null. */
    public ShipHullSpecAPI getHullSpec(String id) { return hulls.get(id); }

    /** The weapon spec, or null. */
    public WeaponSpecAPI getWeaponSpec(String id) { return weapons.get(id); }

    /** The fighter wing spec, or null. */
    public FighterWingSpecAPI getFighterWingSpec(String id) { return wings.get(id); }

    /** The registered (stock) variant, or null. Callers clone it before changing it. */
    public ShipVariantAPI getVariant(String variantId) { return variants.get(variantId); }

    /** A new empty, refit-sourced variant of {@code hull}. */
    public ShipVariantAPI createEmptyVariant(String variantId, ShipHullSpecAPI hull) {
        return new ShipVariantAPI(variantId, hull);
    }

    /** The D-hull of {@code hull} (id {@code <baseHullId>_default_D}), made and registered on first use. */
    public ShipHullSpecAPI getDHull(ShipHullSpecAPI hull) {
        if (hull.isDHull()) return hull;
        String id = hull.getBaseHullId() + "_default_D";
        ShipHullSpecAPI d = hulls.get(id);
        if (d == null) {
            d = hull.copyAs(id);
            d.setBaseHullId(hull.getBaseHullId());
            d.setDHull(true);
            hulls.put(id, d);
        }
        return d;
    }

    /** Adds (or replaces) a hull spec and its {@code <hullId>_Hull} stock variant. */
    public void addHullSpec(ShipHullSpecAPI hull) {
        hulls.put(hull.getHullId(), hull);
        ShipVariantAPI v = new ShipVariantAPI(hull.getHullId() + "_Hull", hull);
        v.setSource(VariantSource.HULL);
        v.setStockVariant(true);
        variants.put(v.getHullVariantId(), v);
    }

    /** Adds (or replaces) a weapon spec. */
    public void addWeaponSpec(WeaponSpecAPI spec) { weapons.put(spec.getWeaponId(), spec); }

    /** Adds (or replaces) a fighter wing spec. */
    public void addFighterWingSpec(FighterWingSpecAPI spec) { wings.put(spec.getId(), spec); }

    /** Adds (or replaces) a hull mod spec. */
    public void addHullModSpec(HullModSpecAPI spec) { hullMods.put(spec.getId(), spec); }

    // ---- loading ----

    /** Adds one hull mod spec per row (columns as in hull_mods.csv), creating each row's script. */
    public List<HullModSpecAPI> loadHullModRows(List<Map<String, String>> rows) {
        List<HullModSpecAPI> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            HullModSpecAPI spec = new HullModSpecAPI(row.get("id"));
            spec.setDisplayName(str(row, "name"));
            addTags(spec.getTags(), str0(row, "tags"));
            addTags(spec.getUITags(), str0(row, "uiTags"));
            spec.setHidden(bool(row, "hidden"));
            spec.setHiddenEverywhere(bool(row, "hiddenEverywhere"));
            spec.setFrigateCost((int) num(row, "cost_frigate"));
            spec.setDestroyerCost((int) num(row, "cost_dest"));
            spec.setCruiserCost((int) num(row, "cost_cruiser"));
            spec.setCapitalCost((int) num(row, "cost_capital"));
            spec.setDescription(str(row, "desc"));
            String script = str0(row, "script");
            if (!script.isEmpty()) spec.setEffect(createScript(script, spec.getId()));
            addHullModSpec(spec);
            out.add(spec);
        }
        return out;
    }

    private static HullModEffect createScript(String className, String modId) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = SpecRegistry.class.getClassLoader();
            Object o = Class.forName(className, true, cl).getDeclaredConstructor().newInstance();
            if (!(o instanceof HullModEffect)) {
                throw new IllegalStateException(className + " is not a HullModEffect");
            }
            return (HullModEffect) o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("hull mod " + modId + ": cannot create script " + className, e);
        }
    }

    private ShipHullSpecAPI hullFrom(Map<String, String> row) {
        ShipHullSpecAPI h = new ShipHullSpecAPI(row.get("id"));
        h.setHullName(str(row, "name"));
        h.setDesignation(str(row, "designation"));
        h.setManufacturer(str(row, "tech/manufacturer"));
        String size = str0(row, "hull size");
        h.setHullSize(size.isEmpty() ? HullSize.DEFAULT : HullSize.valueOf(size));
        h.setFleetPoints((int) num(row, "fleet pts"));
        h.setHitpoints(num(row, "hitpoints"));
        h.setArmorRating(num(row, "armor rating"));
        h.setFluxCapacity(num(row, "max flux"));
        h.setFluxDissipation(num(row, "flux dissipation"));
        h.setOrdnancePoints((int) num(row, "ordnance points"));
        h.getEngineSpec().setMaxSpeed(num(row, "max speed"));
        h.setMaxTurnRate(num(row, "max turn rate"));
        String shield = str0(row, "shield type");
        h.setShieldType(shield.isEmpty() ? ShieldType.NONE : ShieldType.valueOf(shield));
        h.setMaxCrew(num(row, "max crew"));
        h.setMinCrew(num(row, "min crew"));
        h.setCargo(num(row, "cargo"));
        h.setFuel(num(row, "fuel"));
        h.setFuelPerLY(num(row, "fuel/ly"));
        h.setMaxBurn(num(row, "max burn"));
        h.setBaseValue(num(row, "base value"));
        h.setCRRecoveryPercentPerDay(num(row, "cr %/day"));
        h.setRepairPercentPerDay(num(row, "repair %/day"));
        h.setSuppliesPerMonth(num(row, "supplies/mo"));
        h.setSpriteName(str(row, "sprite"));
        for (String hint : split(str0(row, "hints"))) {
            h.getHints().add(ShipHullSpecAPI.ShipTypeHints.valueOf(hint));
        }
        addTags(h.getTags(), str0(row, "tags"));
        h.getBuiltInMods().addAll(split(str0(row, "built in mods")));
        for (String slot : split(str0(row, "weapon slots"))) h.addWeaponSlot(new WeaponSlotAPI());
        return h;
    }

    private WeaponSpecAPI weaponFrom(Map<String, String> row) {
        WeaponSpecAPI w = new WeaponSpecAPI(row.get("id"));
        w.setWeaponName(str(row, "name"));
        w.setBaseValue(num(row, "base value"));
        w.setOrdnancePointCost(num(row, "OPs"));
        String type = str0(row, "type");
        if (!type.isEmpty()) w.setType(WeaponType.valueOf(type));
        String size = str0(row, "size");
        if (!size.isEmpty()) w.setSize(WeaponSize.valueOf(size));
        String dmg = str0(row, "damage type");
        if (!dmg.isEmpty()) w.setDamageType(DamageType.valueOf(dmg));
        for (String hint : split(str0(row, "hints"))) w.getAIHints().add(AIHints.valueOf(hint));
        addTags(w.getTags(), str0(row, "tags"));
        w.setManufacturer(str(row, "tech/manufacturer"));
        w.setTurretSpriteName(str(row, "turret sprite"));
        w.setHardpointSpriteName(str(row, "hardpoint sprite"));
        return w;
    }

    private FighterWingSpecAPI wingFrom(Map<String, String> row) {
        FighterWingSpecAPI w = new FighterWingSpecAPI(row.get("id"));
        String variantId = str0(row, "variant");
        ShipVariantAPI v = variants.get(variantId);
        // When no variant has the row's variant id, this registry builds an empty stock variant on
        // the hull named by the id's text before its first underscore; an id with no underscore is
        // taken whole as the hull id. For example, a variant id of "talon_wing" gives an empty
        // variant of hull "talon". Starsector reads wing variants from the .variant files under
        // data/variants, and this registry loads none of them, so the wing's variant has no fitted
        // weapons or mods. When no such hull is loaded, the wing's variant is null.
        if (v == null) {
            int cut = variantId.indexOf('_');
            ShipHullSpecAPI hull = hulls.get(cut < 0 ? variantId : variantId.substring(0, cut));
            if (hull != null) {
                v = new ShipVariantAPI(variantId, hull);
                v.setStockVariant(true);
                variants.put(variantId, v);
            }
        }
        w.setVariant(v);
        addTags(w.getTags(), str0(row, "tags"));
        w.setFleetPoints((int) num(row, "fleet pts"));
        w.setOpCost(num(row, "op cost"));
        w.setNumFighters((int) num(row, "num"));
        String role = str0(row, "role");
        if (!role.isEmpty()) w.setRole(WingRole.valueOf(role));
        w.setRoleDesc(str(row, "role desc"));
        w.setBaseValue(num(row, "base value"));
        return w;
    }

    // ---- csv ----

    private static String str(Map<String, String> row, String col) {
        String v = row.get(col);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static String str0(Map<String, String> row, String col) {
        String v = row.get(col);
        return v == null ? "" : v.trim();
    }

    private static float num(Map<String, String> row, String col) {
        String v = str0(row, col);
        return v.isEmpty() ? 0f : Float.parseFloat(v);
    }

    private static boolean bool(Map<String, String> row, String col) {
        String v = str0(row, col);
        return v.equalsIgnoreCase("TRUE") || v.equals("1");
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static void addTags(java.util.Set<String> into, String list) { into.addAll(split(list)); }
}
