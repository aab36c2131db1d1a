package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nomad.campaign.econ.Commod;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

// The Overview's one-level undo: allocation, storage caps, held stock and automation flags return to the last
// snapshot, and credits charged since the snapshot are refunded. A snapshot is only valid for the clock
// timestamp it was taken at.
final class NomadOverviewRevert {

   /**
    * Tolerance for every float comparison against the snapshot.
    */
   private static final float EPS = 0.001f;

   private final Map<String, Float> alloc;
   private final Map<String, Float> storeMax;
   // Stock held at snapshot time: a revert restores any shortfall, clamped to current headroom.
   private final Map<String, Float> held;
   // Automation flags at snapshot time.
   private final Map<String, Boolean> autoOut, autoIn, autoSell;
   /**
    * Sector clock timestamp at capture; it is 0 when no sector or clock exists.
    */
   private final long stamp;
   // Credits charged since the snapshot — what a revert hands back.
   private float charged;

   private NomadOverviewRevert(Map<String, Float> alloc, Map<String, Float> storeMax,
                               Map<String, Float> held, Map<String, Boolean> autoOut,
                               Map<String, Boolean> autoIn, Map<String, Boolean> autoSell, long stamp) {
      this.alloc = alloc;
      this.storeMax = storeMax;
      this.held = held;
      this.autoOut = autoOut;
      this.autoIn = autoIn;
      this.autoSell = autoSell;
      this.stamp = stamp;
   }

   static NomadOverviewRevert live() {
      NomadIntel intel = NomadIntel.get();
      Object s = intel == null ? null : intel.getRevertSnapshot();
      // Anything stored under the snapshot slot that is not one of these reads as no snapshot.
      return s instanceof NomadOverviewRevert ? (NomadOverviewRevert) s : null;
   }

   static void ensure(NomadFleetData data) {
      NomadIntel intel = NomadIntel.get();
      if (intel == null || data == null) return;
      NomadOverviewRevert r = live();
      // A fresh snapshot is kept rather than retaken, so charges keep accruing against the same
      // baseline until the clock moves.
      if (r == null || r.isStale()) intel.setRevertSnapshot(take(data));
   }

   static void drop() {
      NomadIntel intel = NomadIntel.get();
      if (intel != null) intel.setRevertSnapshot(null);
   }

   private static NomadOverviewRevert take(NomadFleetData data) {
      Map<String, Float> alloc = new LinkedHashMap<>();
      // Copied into a new map, so later edits to the live allocation do not alter the snapshot.
      if (data.getAlloc() != null) alloc.putAll(data.getAlloc());
      Map<String, Float> max = new LinkedHashMap<>();
      Map<String, Float> held = new LinkedHashMap<>();
      Map<String, Boolean> autoOut = new LinkedHashMap<>();
      Map<String, Boolean> autoIn = new LinkedHashMap<>();
      Map<String, Boolean> autoSell = new LinkedHashMap<>();
      CargoAPI cargo = data.getFlotillaCargo();
      for (String c : Commod.TRACKED) {
         max.put(c, data.getStoreMax(c));
         // With no flotilla cargo, held stock is recorded as 0, so a revert restores nothing for
         // it.
         held.put(c, cargo == null ? 0f : cargo.getCommodityQuantity(c));
         autoOut.put(c, data.isAutoOut(c));
         autoIn.put(c, data.isAutoIn(c));
         autoSell.put(c, data.isAutoSell(c));
      }
      return new NomadOverviewRevert(alloc, max, held, autoOut, autoIn, autoSell, stampNow());
   }

   private static long stampNow() {
      return Global.getSector() != null && Global.getSector().getClock() != null
            ? Global.getSector().getClock().getTimestamp() : 0L;
   }

   // Only positive payments accrue to the refund.
   static void charge(float amount) {
      NomadOverviewRevert r = live();
      // Charges made while no snapshot exists are not recorded and cannot be refunded.
      if (r != null && amount > 0f) r.charged += amount;
   }

   boolean isStale() {
      return stampNow() != stamp;
   }

   float refund() {
      return charged;
   }

   // True iff credits were charged or some tracked value differs from the snapshot (allocation, cap,
   // held stock below the snapshot, or an automation flag).
   boolean hasChanges(NomadFleetData data) {
      if (data == null) return false;
      if (charged > 0f) return true;
      Map<String, Float> now = data.getAlloc();
      // The union of keys means an entry added or removed since the snapshot counts as a change,
      // because a missing key reads as 0.
      for (String id : union(alloc, now)) if (Math.abs(get(alloc, id) - get(now, id)) > EPS) return true;
      CargoAPI cargo = data.getFlotillaCargo();
      for (String c : Commod.TRACKED) {
         if (Math.abs(data.getStoreMax(c) - get(storeMax, c)) > EPS) return true;
         // Only a drop in held stock counts; stock gained since the snapshot is neither a change
         // nor taken away.
         if (cargo != null && cargo.getCommodityQuantity(c) < get(held, c) - EPS) return true;
         if (data.isAutoOut(c) != flag(autoOut, c) || data.isAutoIn(c) != flag(autoIn, c)
               || data.isAutoSell(c) != flag(autoSell, c)) return true;
      }
      return false;
   }

   // Returns true when something was actually restored (the stale/unchanged paths are no-ops).
   static boolean revert(NomadFleetData data) {
      NomadOverviewRevert r = live();
      // A stale snapshot reverts nothing and refunds nothing.
      if (r == null || data == null || r.isStale() || !r.hasChanges(data)) return false;

      // Allocation: replace the live map content wholesale, then bump the allocation serial.
      Map<String, Float> now = data.getAlloc();
      if (now != null) {
         now.clear();
         now.putAll(r.alloc);
      }
      // The serial is bumped even when there is no live map to refill.
      data.bumpAllocSerial();

      // Caps and automation flags: restore whatever differs.
      for (String c : Commod.TRACKED) {
         if (Math.abs(data.getStoreMax(c) - get(r.storeMax, c)) > EPS) data.setStoreMax(c, get(r.storeMax, c));
         if (data.isAutoOut(c) != flag(r.autoOut, c)) data.setAutoOut(c, flag(r.autoOut, c));
         if (data.isAutoIn(c) != flag(r.autoIn, c)) data.setAutoIn(c, flag(r.autoIn, c));
         if (data.isAutoSell(c) != flag(r.autoSell, c)) data.setAutoSell(c, flag(r.autoSell, c));
      }

      // Held stock: only the shortfall vs the snapshot comes back, clamped to current headroom.
      CargoAPI cargo = data.getFlotillaCargo();
      if (cargo != null) for (String c : Commod.TRACKED) {
         float delta = get(r.held, c) - cargo.getCommodityQuantity(c);
         if (delta <= EPS) continue;
         // Headroom is computed per commodity inside the loop, after any earlier additions in the
         // same pass.
         float add = Math.min(delta, get(NomadEconView.compute(data).headroom, c));
         if (add > EPS) cargo.addCommodity(c, add);
      }

      // Refund the credits charged since the snapshot.
      if (r.charged > 0f) {
         CargoAPI pc = Global.getSector() != null
               && Global.getSector().getPlayerFleet() != null ? Global.getSector().getPlayerFleet().getCargo() : null;
         // Without a player fleet no credits are paid back, yet the re-arm below still starts the
         // charged total from zero.
         if (pc != null) pc.getCredits().add(r.charged);
      }

      // Re-arm on the reverted state.
      NomadIntel intel = NomadIntel.get();
      // The new snapshot starts with nothing charged, so a second revert cannot refund the same
      // credits twice.
      if (intel != null) intel.setRevertSnapshot(take(data));
      return true;
   }

   /**
    * A missing map or key reads as 0.
    */
   private static float get(Map<String, Float> m, String id) {
      Float v = m == null ? null : m.get(id);
      return v == null ? 0f : v;
   }

   /**
    * A commodity absent from the snapshot has its flag restored to on.
    */
   private static boolean flag(Map<String, Boolean> m, String id) {
      Boolean v = m == null ? null : m.get(id);
      return v == null || v; // default ON
   }

   private static Set<String> union(Map<String, Float> a, Map<String, Float> b) {
      Set<String> s = new LinkedHashSet<>();
      if (a != null) s.addAll(a.keySet());
      if (b != null) s.addAll(b.keySet());
      return s;
   }
}
