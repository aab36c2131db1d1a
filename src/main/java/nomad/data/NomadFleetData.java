package nomad.data;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nomad.campaign.econ.Commod;
import nomad.campaign.econ.WorkHeal;

import org.lwjgl.util.vector.Vector2f;

/**
 * Held in the sector's persistent data map under KEY. Collections start null and are created on
 * first access, so callers should go through the getters rather than the fields.
 */
public class NomadFleetData {

	public static final String KEY = "nomad_fleet_data";

	private float residents;
	private boolean founded;
	private boolean needsFoundingDialog;
	// Assembly clock: start timestamp plus the locked duration in days. A zero start means not assembling.
	private long assemblyStartTs;
	private float assemblyDays;
	private boolean foundingStoresSeeded;
	private float cachedSpace;                  // last-known effective cargo space
	private float cachedBerths;                 // last-known effective fighter berths
	// Frozen capacity values; zero/false when unfrozen.
	private float frozenSpace;
	private float frozenBerths;
	private boolean capacityFrozen;

	private Map<String, Float> alloc;
	// Per-commodity dedication, keyed by commodity id.
	private Map<String, String> dedication;
	// Bumped whenever the allocation changes, so readers can cache against it.
	private long allocSerial;
	// The flotilla's own cargo store, created lazily on first use.
	private CargoAPI flotillaCargo;
	// Ids of the currently recruited works.
	private List<String> works;
	// Build progress per work id.
	private Map<String, Float> worksBuildProgress;
	// Ordered Autoforge queue of item spec ids.
	private List<String> autoforgeQueue;
	private List<String> installedItems;
	// Per-commodity automation toggles. A commodity absent from a map reads the matching
	// global autotransfer* default below.
	private Map<String, Boolean> autoOut;
	private Map<String, Boolean> autoIn;
	private Map<String, Boolean> autoSell;
	// Per-commodity store max overrides.
	private Map<String, Float> storeMax;
	private List<String> history;
	private long lastTickTimestamp;
	private float monthResidentsGrown;
	private float monthResidentsLost;
	private boolean paused;
	private boolean detached;
	private String detachedFleetId;
	private boolean lastPaused;
	private boolean lastShort;
	// Port market id chosen by the user.
	private String harborMarketId;
	// Last cached flagship location and the id of its system.
	private Vector2f lastFlagshipLoc;
	private String lastFlagshipLocSystemId;
	// Top-bar strip position; null when not set.
	private Float topBarX;
	private Float topBarY;
	// Fractional amounts per commodity id that the integer cargo can't hold.
	private Map<String, Float> storageRemainder;

	// Store max written onto every tracked commodity by the one-time migration.
	private static final float LEGACY_STORE_MAX_DEFAULT = 1000f;

	/**
	 * Needs a sector, because this has no null check. When nothing is stored under KEY, or the
	 * stored object is some other type, a fresh instance replaces it. getOrNull and exists never
	 * write.
	 */
	public static NomadFleetData getInstance() {
		Map<String, Object> data = Global.getSector().getPersistentData();
		Object existing = data.get(KEY);
		if (existing instanceof NomadFleetData) {
			return (NomadFleetData) existing;
		}
		NomadFleetData fresh = new NomadFleetData();
		data.put(KEY, fresh);
		return fresh;
	}

	/** Null-safe accessor: null without a sector or when no data is stored yet. */
	public static NomadFleetData getOrNull() {
		if (Global.getSector() == null) return null;
		Object existing = Global.getSector().getPersistentData().get(KEY);
		return (existing instanceof NomadFleetData) ? (NomadFleetData) existing : null;
	}

	// True when fleet data is stored and marked founded. Null-safe without a sector.
	public static boolean exists() {
		if (Global.getSector() == null) return false;
		Object existing = Global.getSector().getPersistentData().get(KEY);
		return (existing instanceof NomadFleetData) && ((NomadFleetData) existing).founded;
	}

	public float getResidents() { return residents; }
	public void setResidents(float residents) { this.residents = residents; }
	public boolean isFounded() { return founded; }
	public void setFounded(boolean founded) { this.founded = founded; }

	public boolean isNeedsFoundingDialog() { return needsFoundingDialog; }
	public void setNeedsFoundingDialog(boolean v) { this.needsFoundingDialog = v; }

	// Assembly clock. beginAssembly stamps the start and duration; completeAssembly zeroes the stamp.
	public long getAssemblyStartTs() { return assemblyStartTs; }
	/**
	 * A start timestamp of zero is reserved for "not assembling", so a real start must be
	 * non-zero.
	 */
	public void beginAssembly(long startTs, float days) { assemblyStartTs = startTs; assemblyDays = days; }
	/**
	 * Only the start is cleared. assemblyDays keeps its old value until the next beginAssembly.
	 */
	public void completeAssembly() { assemblyStartTs = 0; }
	public boolean isFoundingStoresSeeded() { return foundingStoresSeeded; }
	public void setFoundingStoresSeeded(boolean v) { foundingStoresSeeded = v; }
	public boolean isAssembling() {
		if (assemblyStartTs == 0 || Global.getSector() == null) return false;
		return Global.getSector().getClock().getElapsedDaysSince(assemblyStartTs) < assemblyDays;
	}
	/**
	 * Example: a 10-day assembly reads 6 left after 4 elapsed days, and 0 (not -2) after 12.
	 */
	public float assemblyDaysLeft() {
		if (assemblyStartTs == 0 || Global.getSector() == null) return 0f;
		float left = assemblyDays - Global.getSector().getClock().getElapsedDaysSince(assemblyStartTs);
		return left > 0f ? left : 0f;
	}

	/** Last-known effective capacity values. */
	public float getCachedSpace() { return cachedSpace; }
	public float getCachedBerths() { return cachedBerths; }
	public void setCapacitySnapshot(float space, float berths) {
		cachedSpace = space;
		cachedBerths = berths;
	}

	/** Frozen capacity values, clamped at zero. */
	public boolean isCapacityFrozen() { return capacityFrozen; }
	public float getFrozenSpace() { return frozenSpace; }
	public float getFrozenBerths() { return frozenBerths; }
	public void freezeCapacity(float space, float berths) {
		// Negative inputs freeze at 0, so a frozen value never goes below zero.
		frozenSpace = Math.max(0f, space);
		frozenBerths = Math.max(0f, berths);
		capacityFrozen = true;
	}
	public void clearFrozenCapacity() {
		frozenSpace = 0f;
		frozenBerths = 0f;
		capacityFrozen = false;
	}

	public Map<String, Float> getAlloc() {
		// A LinkedHashMap keeps entries in insertion order, so iteration order follows the order
		// the keys were added.
		if (alloc == null) alloc = new LinkedHashMap<String, Float>();
		return alloc;
	}

	/** Changes whenever the allocation changes; readers cache against it. */
	public long getAllocSerial() { return allocSerial; }
	/** Call after any change to the allocation. */
	public void bumpAllocSerial() { allocSerial++; }

	/** The flotilla's own cargo store. Lazy. */
	public CargoAPI getFlotillaCargo() {
		if (flotillaCargo == null) {
			flotillaCargo = Global.getFactory().createCargo(true);
		}
		return flotillaCargo;
	}

	/** Fractional remainder for one commodity. Default 0. */
	public float getStorageRemainder(String commodId) {
		if (storageRemainder == null) return 0f;
		Float f = storageRemainder.get(commodId);
		return (f == null) ? 0f : f.floatValue();
	}
	public void setStorageRemainder(String commodId, float frac) {
		if (storageRemainder == null) storageRemainder = new LinkedHashMap<String, Float>();
		// Remainders within 1e-6 of zero are removed, not stored, so the map holds only real
		// fractions. A missing id reads as 0 anyway.
		if (Math.abs(frac) < 1e-6f) storageRemainder.remove(commodId);
		else storageRemainder.put(commodId, frac);
	}

	/** Recruited work ids (never null). */
	public List<String> getWorks() {
		if (works == null) works = new ArrayList<String>();
		return works;
	}

	/** Work id -> build progress (never null). */
	public Map<String, Float> getWorksBuildProgress() {
		if (worksBuildProgress == null) worksBuildProgress = new LinkedHashMap<String, Float>();
		return worksBuildProgress;
	}

	/**
	 * Removes work ids that {@link WorkHeal} marks for dropping against the valid set from the
	 * recruited-work list and from the build-progress map, returning how many were removed.
	 */
	public int healWorkIds(Set<String> validIds) {
		// A null or empty valid set drops nothing, rather than treating every id as invalid.
		if (validIds == null || validIds.isEmpty()) return 0;
		int healed = 0;
		List<String> drop = WorkHeal.toDrop(getWorks(), validIds);
		getWorks().removeAll(drop);
		healed += drop.size();
		List<String> stale = WorkHeal.toDrop(
				new ArrayList<String>(getWorksBuildProgress().keySet()), validIds);
		for (String id : stale) getWorksBuildProgress().remove(id);
		healed += stale.size();
		return healed;
	}

	/** Removes allocation keys that {@link WorkHeal} marks for dropping against the valid set.
	 *  Bumps the alloc serial when anything was removed. */
	public int healAllocKeys(Set<String> validIds) {
		if (validIds == null || validIds.isEmpty()) return 0;
		List<String> drop = WorkHeal.toDrop(
				new ArrayList<String>(getAlloc().keySet()), validIds);
		for (String k : drop) getAlloc().remove(k);
		// The serial moves only when a key was actually removed, so a heal with no effect does not
		// invalidate reader caches.
		if (!drop.isEmpty()) bumpAllocSerial();
		return drop.size();
	}

	/** Commodity id -> dedication (never null). */
	public Map<String, String> getDedication() {
		if (dedication == null) dedication = new LinkedHashMap<String, String>();
		return dedication;
	}

	/**
	 * Prunes dedication keys that are not in the valid set. Returns entries removed.
	 */
	public int reconcileDedication(Set<String> validIds) {
		// When dedication is still null there is nothing to prune, and the map is not created just
		// to check it.
		if (validIds == null || validIds.isEmpty() || dedication == null) return 0;
		List<String> drop = new ArrayList<String>();
		for (String id : dedication.keySet()) if (!validIds.contains(id)) drop.add(id);
		for (String id : drop) dedication.remove(id);
		return drop.size();
	}

	/** Ordered Autoforge queue of item spec ids (never null). */
	public List<String> getAutoforgeQueue() {
		if (autoforgeQueue == null) autoforgeQueue = new ArrayList<String>();
		return autoforgeQueue;
	}

	/** Installed item ids (never null). */
	public List<String> getInstalledItems() {
		if (installedItems == null) installedItems = new ArrayList<String>();
		return installedItems;
	}

	/** Auto-out toggle per commodity; falls back to the global default, which is on unless set. */
	public boolean isAutoOut(String commodId) {
		// An entry in the per-commodity map always wins, even when it equals the global default.
		if (autoOut != null && autoOut.containsKey(commodId)) return autoOut.get(commodId);
		// A null global default reads as on.
		return (autotransferOut == null) || autotransferOut.booleanValue();
	}
	public void setAutoOut(String commodId, boolean enabled) {
		if (autoOut == null) autoOut = new LinkedHashMap<String, Boolean>();
		autoOut.put(commodId, enabled);
	}
	/**
	 * Toggling always writes an explicit entry, so this commodity stops following later changes to
	 * the global default.
	 */
	public void toggleAutoOut(String commodId) { setAutoOut(commodId, !isAutoOut(commodId)); }

	/** Auto-in toggle per commodity; falls back to the global default, which is on unless set. */
	public boolean isAutoIn(String commodId) {
		if (autoIn != null && autoIn.containsKey(commodId)) return autoIn.get(commodId);
		return (autotransferIn == null) || autotransferIn.booleanValue();
	}
	public void setAutoIn(String commodId, boolean enabled) {
		if (autoIn == null) autoIn = new LinkedHashMap<String, Boolean>();
		autoIn.put(commodId, enabled);
	}
	public void toggleAutoIn(String commodId) { setAutoIn(commodId, !isAutoIn(commodId)); }

	/** Auto-sell toggle per commodity; falls back to the global default, which is on unless set. */
	public boolean isAutoSell(String commodId) {
		if (autoSell != null && autoSell.containsKey(commodId)) return autoSell.get(commodId);
		return (autotransferSell == null) || autotransferSell.booleanValue();
	}
	public void setAutoSell(String commodId, boolean enabled) {
		if (autoSell == null) autoSell = new LinkedHashMap<String, Boolean>();
		autoSell.put(commodId, enabled);
	}
	public void toggleAutoSell(String commodId) { setAutoSell(commodId, !isAutoSell(commodId)); }

	// Global auto defaults (all on): the per-commodity maps fall back to these.
	private Boolean autotransferOut = Boolean.TRUE;
	private Boolean autotransferIn = Boolean.TRUE;
	private Boolean autotransferSell = Boolean.TRUE;

	/**
	 * Only commodities without their own entry follow these.
	 */
	public void setAutotransferOut(boolean on) { autotransferOut = on; }
	public void setAutotransferIn(boolean on) { autotransferIn = on; }
	public void setAutotransferSell(boolean on) { autotransferSell = on; }

	// Store max for commodities without an override, read from settings.
	private static float storeMaxDefault() {
		return Global.getSettings().getFloat("nomad_store_max_default");
	}
	// Lower bound applied to every store max, read from settings.
	private static float storeMin() {
		return Global.getSettings().getFloat("nomad_store_min");
	}
	public float getStoreMax(String commodId) {
		// Example: with storeMin 50, an override of 10 reads as 50. With no override, the settings
		// default is used, still floored at storeMin.
		float v = (storeMax != null && storeMax.get(commodId) != null) ? storeMax.get(commodId).floatValue() : storeMaxDefault();
		return Math.max(storeMin(), v);
	}
	public void setStoreMax(String commodId, float v) {
		if (storeMax == null) storeMax = new LinkedHashMap<String, Float>();
		// The value is floored when written as well as on read, so raising nomad_store_min later
		// still takes effect through getStoreMax.
		storeMax.put(commodId, Math.max(storeMin(), v));
	}
	/** The stored override map, without the floor applied on read (never null). */
	public Map<String, Float> getStoreMaxMap() {
		if (storeMax == null) storeMax = new LinkedHashMap<String, Float>();
		return storeMax;
	}

	// Set once the store-max migration has run; fresh data starts as already migrated.
	private boolean storeMaxMigrated = true;

	/** One-shot migration: writes the legacy store max onto every tracked commodity that has no
	 *  recorded value. Never overwrites a recorded value. */
	public void migrateStoreMaxDefaultsIfNeeded() {
		// The flag is set before the loop, so an exception mid-loop still leaves the migration
		// marked done and it will not retry.
		if (storeMaxMigrated) return;
		storeMaxMigrated = true;
		for (String id : Commod.TRACKED) {
			// This goes through setStoreMax, so the legacy 1000 is raised to storeMin when the
			// setting is higher.
			if (storeMax == null || storeMax.get(id) == null) setStoreMax(id, LEGACY_STORE_MAX_DEFAULT);
		}
	}

	/** History lines (never null). */
	public List<String> getHistory() {
		if (history == null) history = new ArrayList<String>();
		return history;
	}

	/** Timestamp of the last processed tick. */
	public long getLastTickTimestamp() { return lastTickTimestamp; }
	public void setLastTickTimestamp(long ts) { lastTickTimestamp = ts; }

	/** Residents gained this month. */
	public void addMonthGrown(float n) { monthResidentsGrown += n; }
	/** Residents lost this month. */
	public void addMonthLost(float n) { monthResidentsLost += n; }
	public float getMonthResidentsGrown() { return monthResidentsGrown; }
	public float getMonthResidentsLost() { return monthResidentsLost; }
	/** Resets the monthly counters to zero. */
	public void resetMonthCounters() {
		monthResidentsGrown = 0f;
		monthResidentsLost = 0f;
	}

	public boolean isPaused() { return paused; }
	public void setPaused(boolean paused) { this.paused = paused; }

	/** Paused/short state as of the last tick. */
	public boolean isLastPaused() { return lastPaused; }
	public void setLastPaused(boolean lastPaused) { this.lastPaused = lastPaused; }
	public boolean isLastShort() { return lastShort; }
	public void setLastShort(boolean lastShort) { this.lastShort = lastShort; }

	public boolean isDetached() { return detached; }
	public void setDetached(boolean detached) { this.detached = detached; }
	public String getDetachedFleetId() { return detachedFleetId; }
	public void setDetachedFleetId(String detachedFleetId) { this.detachedFleetId = detachedFleetId; }

	/** Port market id chosen by the user. */
	public String getHarborMarketId() { return harborMarketId; }
	public void setHarborMarketId(String marketId) { this.harborMarketId = marketId; }

	/** Cached flagship location and system id. */
	public Vector2f getLastFlagshipLoc() { return lastFlagshipLoc; }
	public void setLastFlagshipLoc(Vector2f loc) { this.lastFlagshipLoc = loc; }
	public String getLastFlagshipLocSystemId() { return lastFlagshipLocSystemId; }
	public void setLastFlagshipLocSystemId(String id) { this.lastFlagshipLocSystemId = id; }

	/** Top-bar position; null when not set. */
	public Float getTopBarX() { return topBarX; }
	public Float getTopBarY() { return topBarY; }
	/**
	 * Both coordinates are set and cleared together, so they are either both null or both set.
	 */
	public void setTopBarPos(float x, float y) { topBarX = x; topBarY = y; }
	public void clearTopBarPos() { topBarX = null; topBarY = null; }
}
