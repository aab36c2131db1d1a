package nomad.campaign.tables;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nomad.api.NomadFleetStat;
import nomad.api.NomadItemEffect;
import nomad.api.NomadItemTick;
import nomad.api.NomadTableTick;
import nomad.api.NomadWorkEffect;
import nomad.api.NomadWorkTick;
import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.ItemRow;
import nomad.campaign.econ.WorkRow;

/**
 * Runs the effect classes named by the Work and colony item tables: builds them by name at
 * runtime, tells them when their rows become active or inactive, and collects what they ask for
 * each tick. A row that names a class which cannot be built is reported rather than crashing.
 */
public final class TableEffects {

    /** The most effect classes one session will build. */
    private static final int MAX_PLUGINS = 256;

    private TableEffects() {}

    /**
     * Class name to its one instance, shared by every row naming that class.
     */
    private static final Map<String, Object> PLUGINS = new LinkedHashMap<String, Object>();
    /**
     * Class names that failed; they are not retried until onGameLoad.
     */
    private static final Set<String> BROKEN = new LinkedHashSet<String>();
    private static final Set<String> UNTRACKED_WARNED = new LinkedHashSet<String>();

    /**
     * Which row effects are active, each with the effect class found when it became active, so
     * that the same class can be told when the row goes inactive.
     */
    private static final Map<String, String> ACTIVE = new LinkedHashMap<String, String>();

    /**
     * The game is loading. Every active effect is cleared first, then all built classes, broken
     * marks and warnings are forgotten. Returns the problems reported while clearing.
     */
    public static List<String> onGameLoad() {
        List<String> problems = new ArrayList<String>();
        // This runs before PLUGINS is emptied because clear() finds each instance in PLUGINS;
        // emptied first, no onCleared would be called. With a null table, sourceModOf returns "",
        // so these reports name no mod.
        clearAllActive(null, problems);
        PLUGINS.clear();
        BROKEN.clear();
        UNTRACKED_WARNED.clear();
        ACTIVE.clear();
        return problems;
    }

    /** Tells every active effect that it has gone inactive, then forgets them all. */
    public static void clearAllActive(EconConstants table, List<String> problems) {
        if (ACTIVE.isEmpty()) return;
        // The loop walks a copy, so it does not depend on ACTIVE staying unchanged while effects
        // run.
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(ACTIVE.entrySet())) {
            clear(table, e.getKey(), e.getValue(), problems);
        }
        // Rows whose onCleared threw are forgotten too.
        ACTIVE.clear();
    }

    /**
     * Compares the known rows of one pass with those present: a present row not yet active becomes
     * active, and an active row no longer present is cleared.
     */
    private static void reconcile(EconConstants table, Set<String> known, Set<String> present,
            String kind, List<String> problems) {
        for (String id : known) {
            if (present.contains(id)) {
                if (ACTIVE.containsKey(id)) {
                    continue;
                }
                // The class is looked up once, at activation, and kept so that clearing calls the
                // same class even if the row later names another.
                String plugin = pluginOf(table, id);
                // The row is recorded before apply runs, so a class that fails to build or throws
                // is not applied again on every later pass. The row stays active until it is
                // absent.
                ACTIVE.put(id, plugin);
                apply(table, id, plugin, kind, problems);
            } else {
                // remove returns null for a row that was never made active, so only rows that
                // received onApplied get onCleared.
                String plugin = ACTIVE.remove(id);
                if (plugin != null) {
                    clear(table, id, plugin, problems);
                }
            }
        }
    }

    /** The effect class named for the row, looked up in the Work rows first, then the item rows. */
    private static String pluginOf(EconConstants table, String id) {
        // Work rows win, so an id present in both tables resolves to its Work class.
        WorkRow work = table == null ? null : table.workPlugins.get(id);
        if (work != null) return work.plugin;
        ItemRow item = table == null ? null : table.itemPlugins.get(id);
        return item == null ? "" : item.plugin;
    }

    /** Calls onApplied, marking an effect that throws as broken. */
    private static void apply(EconConstants table, String id, String plugin, String kind,
            List<String> problems) {
        String mod = sourceModOf(table, id);
        // Any kind other than "Work" is treated as a colony item.
        if ("Work".equals(kind)) {
            NomadWorkEffect work = resolve(plugin, NomadWorkEffect.class, kind, id, mod, problems);
            if (work == null) return;
            try {
                work.onApplied(id);
            } catch (Throwable t) {
                broken(plugin, kind, id, mod, "threw on becoming active (" + t + ")", problems);
            }
            return;
        }
        NomadItemEffect item = resolve(plugin, NomadItemEffect.class, kind, id, mod, problems);
        if (item == null) return;
        try {
            item.onApplied(id);
        } catch (Throwable t) {
            broken(plugin, kind, id, mod, "threw on becoming active (" + t + ")", problems);
        }
    }

    /**
     * Calls onCleared on the class recorded when the row became active. A row with no class, or
     * whose class was never built, has nothing to call.
     */
    private static void clear(EconConstants table, String id, String plugin, List<String> problems) {
        // pluginOf returns "" for a row in neither table, so such a row has nothing to call.
        if (plugin == null || plugin.isEmpty()) return;
        String mod = sourceModOf(table, id);
        Object effect = PLUGINS.get(plugin);
        if (effect instanceof NomadWorkEffect) {
            try {
                ((NomadWorkEffect) effect).onCleared(id);
            } catch (Throwable t) {
                broken(plugin, "Work", id, mod, "threw on going inactive (" + t + ")", problems);
            }
        } else if (effect instanceof NomadItemEffect) {
            try {
                ((NomadItemEffect) effect).onCleared(id);
            } catch (Throwable t) {
                broken(plugin, "colony item", id, mod, "threw on going inactive (" + t + ")", problems);
            }
        }
    }

    /** The mod that declared the row, from the Work rows first, then the item rows. */
    private static String sourceModOf(EconConstants table, String id) {
        WorkRow work = table == null ? null : table.workPlugins.get(id);
        if (work != null) return work.sourceMod;
        ItemRow item = table == null ? null : table.itemPlugins.get(id);
        return item == null ? "" : item.sourceMod;
    }

    /** A read-only copy of the ids whose effects are active. */
    public static Set<String> activeIds() {
        // The copy does not change when later passes make rows active or inactive.
        return Collections.unmodifiableSet(new LinkedHashSet<String>(ACTIVE.keySet()));
    }

    /** What the named effects asked for this tick: credits, commodities and fleet stats. */
    public static final class Payload {
        /** row id → credits asked. */
        public final Map<String, Float> credits = new LinkedHashMap<String, Float>();
        /** commodity id → amount asked. */
        public final Map<String, Float> commodities = new LinkedHashMap<String, Float>();
        /** row id → fleet stat → amount asked. */
        public final Map<String, Map<NomadFleetStat, Float>> fleetStats =
                new LinkedHashMap<String, Map<NomadFleetStat, Float>>();

        public boolean isEmpty() {
            return credits.isEmpty() && commodities.isEmpty() && fleetStats.isEmpty();
        }

        /** What the row has asked for this stat — zero if nothing. */
        public float fleetStat(String rowId, NomadFleetStat stat) {
            Map<NomadFleetStat, Float> byStat = fleetStats.get(rowId);
            Float value = byStat == null ? null : byStat.get(stat);
            // A row or stat with nothing recorded reads as zero.
            return value == null ? 0f : value;
        }
    }

    /**
     * Reconciles the Work rows against those active, then runs the effect of each active row.
     *
     * @param active the active Work ids
     * @param totalSpace the total space that each row's percentage share is taken of
     * @param efficiency the production efficiency passed to the effects
     * @param detached whether the colony is detached
     * @param needsMet whether the colony's needs are met
     */
    public static Payload runWorkTick(EconConstants table, List<String> active, float totalSpace,
            float efficiency, float monthFraction, float residents, boolean detached, boolean needsMet,
            List<String> problems) {
        Payload payload = new Payload();
        // Returning here skips reconcile, so effects already active stay active and are not
        // cleared.
        if (table == null || active == null || table.workPlugins.isEmpty()) return payload;

        Set<String> present = new LinkedHashSet<String>(active);
        // Only rows that name an effect class can become active.
        present.retainAll(table.workPlugins.keySet());
        reconcile(table, table.workPlugins.keySet(), present, "Work", problems);

        for (Map.Entry<String, WorkRow> e : table.workPlugins.entrySet()) {
            String rowId = e.getKey();
            if (!active.contains(rowId)) continue;

            WorkRow row = e.getValue();
            NomadWorkEffect effect = resolve(row.plugin, NomadWorkEffect.class, "Work", rowId,
                    row.sourceMod, problems);
            // A row whose class is broken still counts as active but gets no tick.
            if (effect == null) continue;

            EconConstants.WorkSpec spec = table.works.get(rowId);
            // A missing spec gives zero space and staff. Example: space 10, pctOfTotal 0.05,
            // totalSpace 200 gives 10 + 0.05 × 200 = 20; a negative total counts as 0.
            float space = spec == null ? 0f
                    : spec.space + spec.pctOfTotal * Math.max(0f, totalSpace);
            float staff = spec == null ? 0f : spec.staff;

            NomadWorkTick ctx = new WorkTick(rowId, space, staff, efficiency, monthFraction,
                    residents, detached, needsMet, payload, problems);
            try {
                effect.applyTick(ctx);
            } catch (Throwable t) {
                broken(row.plugin, "Work", rowId, row.sourceMod, "threw " + t, problems);
            }
        }
        return payload;
    }

    /**
     * Reconciles the colony item rows against those active, then runs the effect of each active row.
     *
     * @param active the active item ids
     */
    public static Payload runItemTick(EconConstants table, List<String> active, float efficiency,
            float monthFraction, float residents, boolean detached, boolean needsMet,
            List<String> problems) {
        Payload payload = new Payload();
        if (table == null || active == null || table.itemPlugins.isEmpty()) return payload;

        Set<String> present = new LinkedHashSet<String>(active);
        present.retainAll(table.itemPlugins.keySet());
        reconcile(table, table.itemPlugins.keySet(), present, "colony item", problems);

        for (Map.Entry<String, ItemRow> e : table.itemPlugins.entrySet()) {
            String rowId = e.getKey();
            if (!active.contains(rowId)) continue;

            ItemRow row = e.getValue();
            NomadItemEffect effect = resolve(row.plugin, NomadItemEffect.class, "colony item", rowId,
                    row.sourceMod, problems);
            if (effect == null) continue;

            NomadItemTick ctx = new ItemTick(rowId, efficiency, monthFraction, residents,
                    detached, needsMet, payload, problems);
            try {
                effect.applyTick(ctx);
            } catch (Throwable t) {
                broken(row.plugin, "colony item", rowId, row.sourceMod, "threw " + t, problems);
            }
        }
        return payload;
    }

    /** The ids of all Work and colony item rows that name an effect class. */
    public static Set<String> pluginRowIds(EconConstants table) {
        if (table == null) return Collections.emptySet();
        // An id present in both tables appears once, in its Work position.
        Set<String> ids = new LinkedHashSet<String>(table.workPlugins.keySet());
        ids.addAll(table.itemPlugins.keySet());
        return ids;
    }

    /**
     * Builds the effect class once and returns it only if it is of the wanted type. A class that
     * fails is broken for the session: reported once, then skipped.
     */
    @SuppressWarnings("unchecked")
    public static <T> T resolve(String plugin, Class<T> wanted, String source, String rowId,
            String mod, List<String> problems) {
        if (plugin == null || plugin.isEmpty()) return null;
        Object cached = PLUGINS.get(plugin);
        // A cached instance is never broken, since broken() removes it from PLUGINS.
        if (cached != null) {
            if (wanted.isInstance(cached)) return (T) cached;
            // Wrong type for this caller marks the class broken for every caller. A class shared
            // by a Work row and a colony item row but implementing only one interface stops
            // working for both.
            broken(plugin, source, rowId, mod, "is not a " + wanted.getName(), problems);
            return null;
        }
        if (BROKEN.contains(plugin)) return null;
        // Only classes that were built count toward the cap. Once it is reached, each new class
        // name is marked broken on first use.
        if (PLUGINS.size() >= MAX_PLUGINS) {
            broken(plugin, source, rowId, mod,
                    "could not be built: this session has already loaded " + MAX_PLUGINS
                            + " effect classes, which is the cap", problems);
            return null;
        }
        try {
            // Passing true runs static initializers here, so their failures land in the catch
            // below as a build failure.
            Class<?> cls = Class.forName(plugin, true, TableEffects.class.getClassLoader());
            // The lookup has this class's access, so the no-argument constructor must be reachable
            // from here; invoke() passes no arguments.
            Object instance = MethodHandles.lookup()
                    .findConstructor(cls, MethodType.methodType(void.class)).invoke();
            if (wanted.isInstance(instance)) {
                PLUGINS.put(plugin, instance);
                return (T) instance;
            }
            broken(plugin, source, rowId, mod, "is not a " + wanted.getName(), problems);
        } catch (Throwable t) {
            broken(plugin, source, rowId, mod, "could not be built (" + t
                    + "); it needs one public no-argument constructor", problems);
        }
        return null;
    }

    static void broken(String plugin, String source, String rowId, String mod, String what,
            List<String> problems) {
        // Only the first row to break a class is reported; later rows naming the same class fail
        // silently until the next game load.
        if (!BROKEN.add(plugin)) return;
        // The instance is dropped so resolve never hands it out again and clear() skips it. A
        // class that threw in onApplied therefore never gets onCleared.
        PLUGINS.remove(plugin);
        problems.add("the " + source + " '" + rowId + "'"
                + (mod == null || mod.isEmpty() ? "" : " from " + mod)
                + " names effect class '" + plugin + "', which " + what
                + ". Its code does nothing this session.");
    }

    /**
     * Whether a commodity amount may be recorded: a positive, finite amount of a tracked
     * commodity. An untracked commodity is reported and ignored.
     */
    static boolean acceptsCommodity(String rowId, String commodity, float amount,
            List<String> problems) {
        // NaN fails the <= 0f test, so it needs its own check.
        if (commodity == null || amount <= 0f || Float.isNaN(amount) || Float.isInfinite(amount)) {
            return false;
        }
        if (Commod.TRACKED.contains(commodity)) return true;

        // Reported once per row and commodity.
        if (UNTRACKED_WARNED.add(rowId + "\n" + commodity)) {
            problems.add("'" + rowId + "' added '" + commodity + "', which the Flotilla does not"
                    + " track, so it was ignored. The tracked commodities are "
                    + Commod.TRACKED + ".");
        }
        return false;
    }

    /** The recording contract both rows' contexts share. */
    private abstract static class Recorder implements NomadTableTick {
        private final String rowId;
        private final float efficiency;
        private final float monthFraction;
        private final float residents;
        private final boolean detached;
        private final boolean needsMet;
        private final Payload payload;
        private final List<String> problems;

        Recorder(String rowId, float efficiency, float monthFraction, float residents,
                boolean detached, boolean needsMet, Payload payload, List<String> problems) {
            this.rowId = rowId;
            this.efficiency = efficiency;
            this.monthFraction = monthFraction;
            this.residents = residents;
            this.detached = detached;
            this.needsMet = needsMet;
            this.payload = payload;
            this.problems = problems;
        }

        @Override public float getProductionEfficiency() { return efficiency; }
        @Override public float getMonthFraction() { return monthFraction; }
        @Override public float getResidents() { return residents; }
        @Override public boolean isDetached() { return detached; }
        @Override public boolean areNeedsMet() { return needsMet; }

        @Override
        public void addCredits(float amount) {
            // Only positive, finite credits are kept; zero or negative amounts are dropped.
            if (amount <= 0f || Float.isNaN(amount) || Float.isInfinite(amount)) return;
            Float cur = payload.credits.get(rowId);
            payload.credits.put(rowId, (cur == null ? 0f : cur) + amount);
        }

        @Override
        public void addCommodity(String commodity, float amount) {
            // Commodities are summed per commodity across all rows, not per row.
            if (!acceptsCommodity(rowId, commodity, amount, problems)) return;
            Float cur = payload.commodities.get(commodity);
            payload.commodities.put(commodity, (cur == null ? 0f : cur) + amount);
        }

        @Override
        public void addFleetStat(NomadFleetStat stat, float amount) {
            // Negative amounts are kept so an effect can lower a stat; only zero and non-finite
            // amounts are dropped.
            if (stat == null || amount == 0f || Float.isNaN(amount) || Float.isInfinite(amount)) {
                return;
            }
            Map<NomadFleetStat, Float> byStat = payload.fleetStats.get(rowId);
            if (byStat == null) {
                byStat = new EnumMap<NomadFleetStat, Float>(NomadFleetStat.class);
                payload.fleetStats.put(rowId, byStat);
            }
            Float cur = byStat.get(stat);
            byStat.put(stat, (cur == null ? 0f : cur) + amount);
        }
    }

    /** One Work row's recording context. */
    private static final class WorkTick extends Recorder implements NomadWorkTick {
        private final String id;
        private final float space;
        private final float staff;

        WorkTick(String id, float space, float staff, float efficiency, float monthFraction,
                float residents, boolean detached, boolean needsMet,
                Payload payload, List<String> problems) {
            super(id, efficiency, monthFraction, residents, detached, needsMet, payload, problems);
            this.id = id;
            this.space = space;
            this.staff = staff;
        }

        @Override public String getWorkId() { return id; }
        @Override public float getSpace() { return space; }
        @Override public float getStaff() { return staff; }
    }

    /** One colony item row's recording context. */
    private static final class ItemTick extends Recorder implements NomadItemTick {
        private final String id;

        ItemTick(String id, float efficiency, float monthFraction, float residents,
                boolean detached, boolean needsMet, Payload payload, List<String> problems) {
            super(id, efficiency, monthFraction, residents, detached, needsMet, payload, problems);
            this.id = id;
        }

        @Override public String getItemId() { return id; }
    }

    /** A modifiable list copy of the row ids that name an effect class. */
    public static List<String> ids(EconConstants table) {
        // Unlike pluginRowIds, this always returns a new list the caller may change, even for a
        // null table.
        return table == null ? new ArrayList<String>() : new ArrayList<String>(pluginRowIds(table));
    }
}
