/*
 * Holds the economy's working values as plain public mutable fields: resident count, difficulty
 * and pause flags, per-commodity allocation, storage and storage caps, space, berths and mining
 * deposit multipliers. The three lookup methods read a map by commodity id and return 0 for an id
 * with no entry, so callers need no null check.
 */
package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EconState {
    public float residents;
    public boolean story, trivial, paused, detached;
    public float detachedSuppliesPerMonth;
    public boolean priorPaused, priorShort, collectingOutput;

    public Set<String> autoOut = new LinkedHashSet<String>();
    public Set<String> autoSell = new LinkedHashSet<String>();
    public Map<String, Float> alloc = new LinkedHashMap<String, Float>();
    public Map<String, Float> storage = new LinkedHashMap<String, Float>();
    public Map<String, Float> storeMax = new LinkedHashMap<String, Float>();

    public List<String> works = new ArrayList<String>();
    public List<String> items = new ArrayList<String>();

    public float space, berths;
    public float underConstructionSpace;
    public boolean miningActive;
    public Map<String, Float> depositMult = new LinkedHashMap<String, Float>();

    public float elapsedDays;
    public int numIter = 10;

    /**
     * The method shares the field's name: alloc is the map and alloc(id) is the lookup that falls
     * back to 0.
     */
    public float alloc(String commodityId) {
        Float v = alloc.get(commodityId);
        return v == null ? 0f : v;
    }

    public float storage(String commodityId) {
        Float v = storage.get(commodityId);
        return v == null ? 0f : v;
    }

    public float depositMult(String commodityId) {
        Float v = depositMult.get(commodityId);
        return v == null ? 0f : v;
    }
}
