// Stand-in for Starsector's com.fs.starfarer.api.combat.ShipVariantAPI: a hull with its fitted hull mods, tags, weapons and wings.
package com.fs.starfarer.api.combat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

/**
 * A variant: a hull spec plus fitted hull mods (regular, permanent, suppressed), tags,
 * weapons by slot id and wings by bay index, its source and its original-variant link.
 */
public class ShipVariantAPI {

    private ShipHullSpecAPI hullSpec;
    private String hullVariantId;
    private String displayName;
    private VariantSource source = VariantSource.REFIT;
    private boolean stockVariant;
    private String originalVariant;
    private final Set<String> hullMods = new LinkedHashSet<>();
    private final Set<String> permaMods = new LinkedHashSet<>();
    private final Set<String> sMods = new LinkedHashSet<>();
    private final Set<String> suppressedMods = new LinkedHashSet<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, String> weapons = new LinkedHashMap<>();
    private final List<String> wings = new ArrayList<>();

    /** An empty variant of {@code hull} with this variant id. */
    public ShipVariantAPI(String hullVariantId, ShipHullSpecAPI hull) {
        this.hullVariantId = hullVariantId;
        this.hullSpec = hull;
    }

    /** A copy with its own hull mods, tags, weapons and wings; the copy is not a stock variant. */
    @Override
    public ShipVariantAPI clone() {
        ShipVariantAPI c = new ShipVariantAPI(hullVariantId, hullSpec);
        c.displayName = displayName;
        c.source = source;
        c.originalVariant = originalVariant;
        c.hullMods.addAll(hullMods);
        c.permaMods.addAll(permaMods);
        c.sMods.addAll(sMods);
        c.suppressedMods.addAll(suppressedMods);
        c.tags.addAll(tags);
        c.weapons.putAll(weapons);
        c.wings.addAll(wings);
        return c;
    }

    // ---- identity ----

    /** The hull spec. */
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }

    /** Replaces the hull spec (a D-hull, for one). */
    public void setHullSpecAPI(ShipHullSpecAPI hullSpec) { this.hullSpec = hullSpec; }

    /** The hull size. */
    public HullSize getHullSize() { return hullSpec == null ? HullSize.DEFAULT : hullSpec.getHullSize(); }

    /** The variant id. */
    public String getHullVariantId() { return hullVariantId; }

    /** Sets the variant id. */
    public void setHullVariantId(String id) { this.hullVariantId = id; }

    /** The display name ("标准"...), or null. */
    public String getDisplayName() { return displayName; }

    /** Sets the display name. */
    public void setVariantDisplayName(String name) { this.displayName = name; }

    /** Where the variant came from. */
    public VariantSource getSource() { return source; }

    /** Sets where the variant came from. */
    public void setSource(VariantSource source) { this.source = source; }

    /** True for a registered (shared) variant that must be cloned before it is changed. */
    public boolean isStockVariant() { return stockVariant; }

    /** Marks the variant as a registered stock variant. */
    public void setStockVariant(boolean stock) { this.stockVariant = stock; }

    /** The id of the variant this one was made from, or null. */
    public String getOriginalVariant() { return originalVariant; }

    /** Sets the id of the variant this one was made from (null drops the link). */
    public void setOriginalVariant(String id) { this.originalVariant = id; }

    // ---- hull mods ----

    /** True when the mod is fitted, permanent or built into the hull. */
    public boolean hasHullMod(String id) {
        return hullMods.contains(id) || permaMods.contains(id)
                || (hullSpec != null && hullSpec.isBuiltInMod(id));
    }

    /** Every mod on the variant: built-in, permanent and fitted, in that order. */
    public Collection<String> getHullMods() {
        Set<String> all = new LinkedHashSet<>();
        if (hullSpec != null) all.addAll(hullSpec.getBuiltInMods());
        all.addAll(permaMods);
        all.addAll(hullMods);
        return all;
    }

    /** The fitted mods that are neither permanent nor built in. */
    public Collection<String> getNonBuiltInHullmods() {
        Set<String> out = new LinkedHashSet<>(hullMods);
        out.removeAll(permaMods);
        if (hullSpec != null) out.removeAll(hullSpec.getBuiltInMods());
        return out;
    }

    /** Fits a hull mod. */
    public void addMod(String id) { hullMods.add(id); }

    /** Removes a fitted (non-permanent) hull mod. */
    public void removeMod(String id) {
        if (!permaMods.contains(id)) hullMods.remove(id);
    }

    /** Adds a permanent mod (a d-mod, for one). */
    public void addPermaMod(String id) { addPermaMod(id, false); }

    /** Adds a permanent mod; {@code isSMod} marks it built in by story points. */
    public void addPermaMod(String id, boolean isSMod) {
        permaMods.add(id);
        hullMods.add(id);
        if (isSMod) sMods.add(id);
    }

    /** Removes a permanent mod. */
    public void removePermaMod(String id) {
        permaMods.remove(id);
        sMods.remove(id);
        hullMods.remove(id);
    }

    /** The permanent mods (live set). */
    public Set<String> getPermaMods() { return permaMods; }

    /** The story-point built-in mods (live set). */
    public Set<String> getSMods() { return sMods; }

    /** The suppressed mods, whose effects do not apply (live set). */
    public Set<String> getSuppressedMods() { return suppressedMods; }

    /** Suppresses a mod's effects. */
    public void addSuppressedMod(String id) { suppressedMods.add(id); }

    /** Lifts a mod's suppression. */
    public void removeSuppressedMod(String id) { suppressedMods.remove(id); }

    // ---- tags ----

    /** The tags (live set). */
    public Collection<String> getTags() { return tags; }

    /** Adds a tag. */
    public void addTag(String tag) { tags.add(tag); }

    /** Removes a tag. */
    public void removeTag(String tag) { tags.remove(tag); }

    /** True when the variant carries this tag. */
    public boolean hasTag(String tag) { return tags.contains(tag); }

    // ---- weapons and wings ----

    /** Mounts a weapon in a slot. */
    public void addWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); }

    /** Empties a slot. */
    public void clearSlot(String slotId) { weapons.remove(slotId); }

    /** The weapon id in a slot, or null. */
    public String getWeaponId(String slotId) { return weapons.get(slotId); }

    /** The ids of the slots holding a weapon. */
    public List<String> getFittedWeaponSlots() { return new ArrayList<>(weapons.keySet()); }

    /** Puts a wing in a fighter bay (index from 0). */
    public void setWingId(int index, String wingId) {
        while (wings.size() <= index) wings.add(null);
        wings.set(index, wingId);
    }

    /** The wing id in a bay, or null. */
    public String getWingId(int index) { return index < wings.size() ? wings.get(index) : null; }

    /** The wing ids in the bays (null for an empty bay). */
    public List<String> getWings() { return new ArrayList<>(wings); }

    /** The fitted wing ids (empty bays left out). */
    public List<String> getFittedWings() {
        List<String> out = new ArrayList<>();
        for (String w : wings) if (w != null) out.add(w);
        return out;
    }

    // ---- ordnance points ----

    /**
     * OP in use: fitted mods that are neither permanent nor built in (at this hull size's cost),
     * plus mounted weapons and wings.
     */
    public int computeOPCost(MutableCharacterStatsAPI stats) {
        float total = 0f;
        SettingsAPI reg = Global.getSettings();
        if (reg == null) return 0;
        for (String id : getNonBuiltInHullmods()) {
            HullModSpecAPI spec = reg.getHullModSpec(id);
            if (spec != null) total += spec.getCostFor(getHullSize());
        }
        for (String w : weapons.values()) {
            WeaponSpecAPI spec = reg.getWeaponSpec(w);
            if (spec != null) total += spec.getOrdnancePointCost(stats);
        }
        for (String w : getFittedWings()) {
            FighterWingSpecAPI spec = reg.getFighterWingSpec(w);
            if (spec != null) total += spec.getOpCost(null);
        }
        return Math.round(total);
    }

    /** The hull's OP less the OP in use. */
    public int getUnusedOP(MutableCharacterStatsAPI stats) {
        return (hullSpec == null ? 0 : hullSpec.getOrdnancePoints(stats)) - computeOPCost(stats);
    }
}
