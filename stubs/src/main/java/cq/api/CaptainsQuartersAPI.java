// Stand-in for Captain's Quarters's cq.api.CaptainsQuartersAPI: the static API other mods bind by name (availability, catalog, ownership).
package cq.api;

import com.fs.starfarer.api.Global;

import cq.items.CqCatalog;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Captain's Quarters' public API. Available while the mod {@value #MOD_ID} is enabled and a
 * game is running; the furnishings the player owns are kept in the sector's persistent data
 * under {@value #OWNED_KEY}, so they belong to that game.
 */
public final class CaptainsQuartersAPI {

    /** Version of this API's contract. */
    public static final int CONTRACT_VERSION = 1;

    /** Captain's Quarters' mod id. */
    public static final String MOD_ID = "captains_quarters";

    /** Persistent-data key of the owned furnishing ids. */
    public static final String OWNED_KEY = "cq_ownedFurnishings";

    private CaptainsQuartersAPI() {
    }

    /** True while Captain's Quarters is enabled and a game is running. */
    public static boolean isAvailable() {
        return Global.getSettings() != null
                && Global.getSettings().getModManager().isModEnabled(MOD_ID)
                && Global.getSector() != null;
    }

    /** True if the catalog has a furnishing with this id. */
    public static boolean isKnownFurnishing(String id) {
        return Global.getSettings() != null
                && Global.getSettings().getModManager().isModEnabled(MOD_ID)
                && CqCatalog.get(id) != null;
    }

    /** True if the player owns this furnishing. */
    public static boolean isOwned(String id) {
        return isAvailable() && owned().contains(id);
    }

    /** Gives the player a known furnishing they do not own yet; true if it was given. */
    public static boolean grant(String id) {
        if (!isAvailable() || !isKnownFurnishing(id)) return false;
        return owned().add(id);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> owned() {
        Map<String, Object> data = Global.getSector().getPersistentData();
        Object v = data.get(OWNED_KEY);
        if (!(v instanceof Set)) {
            v = new LinkedHashSet<String>();
            data.put(OWNED_KEY, v);
        }
        return (Set<String>) v;
    }
}
