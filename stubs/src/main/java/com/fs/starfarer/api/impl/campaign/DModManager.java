// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.DModManager: turns a hull into its D-hull and adds d-mods.
package com.fs.starfarer.api.impl.campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;

/** D-hulls and d-mods (hull mods tagged {@code dmod}). */
public class DModManager {

    /** Tag of a d-mod. */
    public static final String TAG_DMOD = "dmod";
    /** Tag of a d-mod only a destroyed-and-recovered ship gets. */
    public static final String TAG_DESTROYED = "destroyed";

    private DModManager() {}

    /** Puts the variant on its hull's D-hull (id {@code <hullId>_default_D}), if not already one. */
    public static void setDHull(ShipVariantAPI variant) {
        SettingsAPI s = Global.getSettings();
        if (variant == null || variant.getHullSpec() == null || variant.getHullSpec().isDHull() || s == null) return;
        variant.setHullSpecAPI(s.getSpecRegistry().getDHull(variant.getHullSpec()));
    }

    /**
     * Adds up to {@code num} d-mods the variant doesn't have yet, picked with {@code random}, as
     * permanent mods; {@code canAddDestroyedMods} allows the ones tagged {@code destroyed}. The
     * member's stats are updated. Returns how many were added.
     */
    public static int addDMods(FleetMemberAPI member, boolean canAddDestroyedMods, int num, Random random) {
        SettingsAPI s = Global.getSettings();
        if (member == null || member.getVariant() == null || s == null || num <= 0) return 0;
        ShipVariantAPI v = member.getVariant();
        List<String> pool = new ArrayList<>();
        for (HullModSpecAPI spec : s.getAllHullModSpecs()) {
            if (!spec.hasTag(TAG_DMOD) || v.hasHullMod(spec.getId())) continue;
            if (!canAddDestroyedMods && spec.hasTag(TAG_DESTROYED)) continue;
            pool.add(spec.getId());
        }
        Random r = random != null ? random : new Random();
        int added = 0;
        while (added < num && !pool.isEmpty()) {
            v.addPermaMod(pool.remove(r.nextInt(pool.size())));
            added++;
        }
        if (added > 0) {
            setDHull(v);
            member.updateStats();
        }
        return added;
    }
}
