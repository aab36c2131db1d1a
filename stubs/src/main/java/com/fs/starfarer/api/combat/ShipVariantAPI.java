// Stand-in for Starsector's com.fs.starfarer.api.combat.ShipVariantAPI: a hull with its fitted hull mods and tags.
package com.fs.starfarer.api.combat;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.VariantSource;

/**
 * A variant: a hull spec plus fitted hull mods (regular and permanent), tags, its source and
 * its original-variant link.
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
    private final Set<String> tags = new LinkedHashSet<>();

    /** An empty variant of {@code hull} with this variant id. */
    public ShipVariantAPI(String hullVariantId, ShipHullSpecAPI hull) {
        this.hullVariantId = hullVariantId;
        this.hullSpec = hull;
    }

    /** A copy with its own hull mods and tags; the copy is not a stock variant. */
    @Override
    public ShipVariantAPI clone() {
        ShipVariantAPI c = new ShipVariantAPI(hullVariantId, hullSpec);
        c.displayName = displayName;
        c.source = source;
        c.originalVariant = originalVariant;
        c.hullMods.addAll(hullMods);
        c.permaMods.addAll(permaMods);
        c.tags.addAll(tags);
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

    /** Adds a permanent mod (a d-mod, for one). */
    public void addPermaMod(String id) { addPermaMod(id, false); }

    /** Adds a permanent mod ({@code isSMod}: story-point mods are not told apart here). */
    public void addPermaMod(String id, boolean isSMod) {
        permaMods.add(id);
        hullMods.add(id);
    }

    // ---- tags ----

    /** The tags (live set). */
    public Collection<String> getTags() { return tags; }

    /** Adds a tag. */
    public void addTag(String tag) { tags.add(tag); }

    /** Removes a tag. */
    public void removeTag(String tag) { tags.remove(tag); }

    // ---- ordnance points ----

    /**
     * OP in use: fitted mods that are neither permanent nor built in (at this hull size's cost).
     */
    public int computeOPCost(MutableCharacterStatsAPI stats) {
        float total = 0f;
        SettingsAPI reg = Global.getSettings();
        if (reg == null) return 0;
        for (String id : getNonBuiltInHullmods()) {
            HullModSpecAPI spec = reg.getHullModSpec(id);
            if (spec != null) total += spec.getCostFor(getHullSize());
        }
        return Math.round(total);
    }

    /** The hull's OP less the OP in use. */
    public int getUnusedOP(MutableCharacterStatsAPI stats) {
        return (hullSpec == null ? 0 : hullSpec.getOrdnancePoints(stats)) - computeOPCost(stats);
    }
}
