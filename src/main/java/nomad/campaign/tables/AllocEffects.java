package nomad.campaign.tables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nomad.api.NomadAllocationEffect;
import nomad.api.NomadAllocationTick;
import nomad.campaign.econ.AllocRow;
import nomad.campaign.econ.EconConstants;

/**
 * Runs the orbit-allocation table's behavior hooks and collects what they asked
 * to have applied.
 *
 * <p>This class does not write to a colony's ledger or inventory and has no
 * reference to any game object. What a hook may do is ask for credits and
 * commodity units; those are gathered into a {@link Payload} for the caller.
 *
 * <p>{@link TableEffects} resolves each hook and reports one that throws.
 */
public final class AllocEffects {

    private AllocEffects() {}

    /**
     * Delegates to TableEffects so this table's hook state is reset along with the other tables.
     */
    public static List<String> onGameLoad() {
        return TableEffects.onGameLoad();
    }

    /** What hooks asked for, per allocation id and per commodity id. */
    public static final class Payload {
        public final Map<String, Float> credits = new LinkedHashMap<String, Float>();
        public final Map<String, Float> commodities = new LinkedHashMap<String, Float>();
        /** True when no hook asked for anything. */
        public boolean isEmpty() { return credits.isEmpty() && commodities.isEmpty(); }
    }

    /**
     * Runs the hook of every orbit allocation in {@code amounts} that has units
     * assigned and whose row resolves to a hook, and returns what they asked for.
     *
     * @param amounts orbit-allocation id → units assigned
     */
    public static Payload runTick(EconConstants k,
                                  Map<String, Float> amounts,
                                  float productionEfficiency,
                                  float monthFraction,
                                  float residents,
                                  boolean detached,
                                  List<String> problems) {
        Payload out = new Payload();
        // A null table or amount map, or an empty table, gives an empty payload and runs no hook.
        if (k == null || amounts == null || k.allocRows.isEmpty()) return out;
        // Hooks run in table row order, not in the order of amounts; an id in amounts with no
        // table row is ignored.
        for (Map.Entry<String, AllocRow> e : k.allocRows.entrySet()) {
            Float assigned = amounts.get(e.getKey());
            // A missing, zero or negative assignment runs no hook.
            if (assigned == null || assigned <= 0f) continue;
            AllocRow r = e.getValue();
            NomadAllocationEffect fx = TableEffects.resolve(r.plugin,
                    NomadAllocationEffect.class, "allocation", r.id, r.sourceMod, problems);
            if (fx == null) continue;
            // Staff is the assigned units times the table's per-unit staff for that id: 4 units at
            // 2.5 give 10.
            Tick tick = new Tick(e.getKey(), assigned, assigned * k.staff(e.getKey()),
                    productionEfficiency, monthFraction, residents, detached, out, problems);
            try {
                fx.applyTick(tick);
            } catch (Throwable t) {
                TableEffects.broken(r.plugin, "allocation", r.id, r.sourceMod, "threw " + t, problems);
            }
        }
        return out;
    }

    /** What one allocation's hook sees and asks for. */
    private static final class Tick implements NomadAllocationTick {
        private final String id;
        private final float space, staff, productionEfficiency, monthFraction, residents;
        private final boolean detached;
        private final Payload out;
        private final List<String> problems;

        Tick(String id, float space, float staff, float productionEfficiency,
             float monthFraction, float residents, boolean detached, Payload out,
             List<String> problems) {
            this.id = id;
            this.space = space;
            this.staff = staff;
            this.productionEfficiency = productionEfficiency;
            this.monthFraction = monthFraction;
            this.residents = residents;
            this.detached = detached;
            this.out = out;
            this.problems = problems;
        }

        @Override public String getAllocationId() { return id; }
        @Override public float getSpace() { return space; }
        @Override public float getStaff() { return staff; }
        @Override public float getProductionEfficiency() { return productionEfficiency; }
        @Override public float getMonthFraction() { return monthFraction; }
        @Override public float getResidents() { return residents; }
        @Override public boolean isDetached() { return detached; }

        @Override public void addCredits(float amount) {
            // The NaN test is needed because NaN <= 0 is false. Zero, negative, NaN and infinite
            // amounts are dropped without a report.
            if (amount <= 0f || Float.isNaN(amount) || Float.isInfinite(amount)) return;
            Float cur = out.credits.get(id);
            // Credits are summed per allocation id: calls of 5 and 3 give 8.
            out.credits.put(id, (cur == null ? 0f : cur) + amount);
        }

        @Override public void addCommodity(String commodityId, float units) {
            // Checking and reporting the commodity id and units is left to TableEffects.
            if (!TableEffects.acceptsCommodity(id, commodityId, units, problems)) return;
            Float cur = out.commodities.get(commodityId);
            // Commodities are keyed by commodity id alone, so units from different allocations add
            // into one total.
            out.commodities.put(commodityId, (cur == null ? 0f : cur) + units);
        }
    }

    /** The loaded orbit-allocation ids, in row order. */
    public static List<String> ids(EconConstants k) {
        // Always a fresh copy; a null table gives an empty list.
        return k == null ? new ArrayList<String>() : new ArrayList<String>(k.allocRows.keySet());
    }
}
