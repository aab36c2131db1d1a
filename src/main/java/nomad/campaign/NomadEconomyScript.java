package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.campaign.listeners.EconomyTickListener;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.EconState;
import nomad.campaign.econ.NomadCapacity;
import nomad.campaign.econ.NomadEconomy;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.econ.TickEvent;
import nomad.campaign.tables.AllocEffects;
import nomad.campaign.tables.AllocInfo;
import nomad.campaign.tables.TableEffects;
import nomad.campaign.works.WorkInfo;
import nomad.campaign.works.WorkTable;
import nomad.campaign.works.WorksCampaign;
import nomad.campaign.works.WorksEffects;
import nomad.crossmod.NomadCqFurnishing;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;
import nomad.ui.NomadItems;
import nomad.ui.NomadProgress;

import org.lwjgl.util.vector.Vector2f;

public class NomadEconomyScript implements EconomyTickListener {

    /**
     * Default fuel reserve in light-years when the setting is absent.
     */
    private static final float FUEL_RESERVE_LY = 10f;

    // Nomad's own credit income rows in the monthly income report.
    private static final String NOMAD_CREDITS_NODE = "node_id_nomad_credits";
    private static final String NOMAD_CREDITS_ALLOC_NODE = "node_id_nomad_credits_alloc";
    private static final String NOMAD_SALE_NODE_PREFIX = "node_id_nomad_sale_";
    // Per-allocation credit rows, one per allocation that pays.
    private static final String NOMAD_ALLOC_NODE_PREFIX = "node_id_nomad_alloc_";
    // Per Work/Items credit rows so each shows its own name.
    private static final String NOMAD_TABLE_NODE_PREFIX = "node_id_nomad_row_";

    // The heal warnings fire once per session so the log isn't flooded on every tick.
    private boolean warnedWorkHeal;
    private boolean warnedAllocHeal;

    /**
     * Runs one economy tick for the flotilla: gathers its capacity and state, runs
     * {@link NomadEconomy#tick}, and writes the result back to the persisted data, the flotilla cargo,
     * the player's income report and the active effects. Without a flagship the flotilla is paused and
     * all active effects are cleared.
     */
    @Override
    public void reportEconomyTick(int iterIndex) {
        if (!NomadFleetData.exists()) return;
        NomadFleetData data = NomadFleetData.getInstance();
        NomadIntel.ensureExists(data);
        NomadManager manager = NomadManager.getInstance();
        CampaignFleetAPI flagship = manager != null ? manager.getFlagshipFleet() : null;
        boolean freeze = flagship == null; // no flagship: the flotilla is paused
        boolean playerOwned = flagship != null && flagship.isPlayerFleet();

        // The flotilla's space + berths come from its own ships.
        float space = 0f, berths = 0f;
        if (!freeze) {
            NomadCapacity.Capacity cap = NomadCapacityUtil.forFlotilla(data, flagship);
            space = cap.space;
            berths = cap.berths;
            rememberLocation(data, flagship);
        }
        // Paused without a flagship; detached when the flagship isn't the player's fleet.
        data.setPaused(freeze);
        // Detached and paused never both hold, because detached requires a flagship.
        data.setDetached(!freeze && !playerOwned);

        if (data.isAssembling()) {
            // Still assembling: the economy is frozen, but the capacity is published so the UI can
            // show space/berths.
            data.setCapacitySnapshot(space, berths);
            data.setResidents(0f);
            // Stamped here too, so the first tick after assembly doesn't count the assembly period
            // as elapsed time.
            data.setLastTickTimestamp(Global.getSector().getClock().getTimestamp());
            return;
        }

        // Finish a pending assembly: residents gather up to the founding count, capped by berths.
        boolean seededNow = false;
        // A non-zero start timestamp marks a pending assembly. It completes only with a flagship
        // and some berths. Example: 20 berths at frac 1 caps founding at 20 even though the
        // setting says 25. Residents are only ever added, never removed.
        if (data.getAssemblyStartTs() != 0L && !freeze && berths > 0f) {
            float founding = Math.max(0f, Math.min(
                    NomadSettings.getFloat("nomad_founding_residents", 25f),
                    NomadSettings.getFloat("nomad_founding_berth_frac", 1f) * berths));
            float gathered = Math.max(0f, founding - data.getResidents());
            data.setResidents(data.getResidents() + gathered);
            data.completeAssembly();
            seededNow = true;
            int gatheredNow = Math.round(gathered);
            NomadHistory.add(data, gatheredNow <= 0 ? NomadStrings.get("nomad_history", "hist_assembled")
                    : gatheredNow == 1 ? NomadStrings.get("nomad_history", "hist_assembled_one")
                    : NomadStrings.get("nomad_history", "hist_assembled_many", gatheredNow));
        }

        // Founding set: top residents up to the founding count and seed the opening stores exactly once.
        EconConstants C = NomadEcon.constants();
        boolean seedStores = seededNow
                || (!data.isFoundingStoresSeeded() && !freeze && berths > 0f);
        if (seedStores) {
            float capped = Math.min(NomadSettings.getFloat("nomad_founding_residents", 25f),
                    NomadSettings.getFloat("nomad_founding_berth_frac", 1f) * berths);
            // Tops residents up to the capped founding count. A flotilla already above it keeps
            // its residents.
            if (capped - data.getResidents() > 0f) {
                data.setResidents(data.getResidents() + (capped - data.getResidents()));
            }
            CargoAPI flotilla = data.getFlotillaCargo();
            Map<String, Float> foundingStores = NomadProduction.foundingSeed(space, data.getWorks(),
                    data.getInstalledItems(), NomadSettings.isStory(), C);
            for (Map.Entry<String, Float> e : foundingStores.entrySet()) {
                float have = flotilla.getCommodityQuantity(e.getKey());
                // Adds only the shortfall up to the founding amount. Existing cargo is never
                // removed. Example: seed 50, have 30, add 20.
                float add = e.getValue() - have;
                if (add > 0f) flotilla.addCommodity(e.getKey(), add);
            }
            data.setFoundingStoresSeeded(true);
        }
        // Let the furnishing cross-mod know the flotilla has been founded.
        if (data.isFoundingStoresSeeded()) NomadCqFurnishing.markFounded();

        EconState s = buildState(data, C, freeze, space, berths, flagship, seedStores);
        NomadEconomy.TickResult r = NomadEconomy.tick(s, C);

        // Write the tick result back onto the persisted data.
        data.setResidents(r.residents);
        data.addMonthGrown(r.residentsGrown);
        data.addMonthLost(r.residentsLostStarvation + r.residentsLostCapacity);
        // Stamped even while paused, so time spent without a flagship is never counted as elapsed
        // on the next running tick.
        data.setLastTickTimestamp(Global.getSector().getClock().getTimestamp());
        data.setLastPaused(freeze);
        // Updated only while running, so a pause keeps the shortage state from before it and
        // SHORTAGE_START isn't raised again on resume.
        if (!freeze) data.setLastShort(!r.needsMet);

        if (!freeze) {
            data.setCapacitySnapshot(space, r.effectiveBerths);
            // The allocation map is replaced wholesale by the tick result, then the serial is
            // bumped so readers can tell it changed.
            data.getAlloc().clear();
            data.getAlloc().putAll(r.alloc);
            data.bumpAllocSerial();
            data.getWorks().clear();
            data.getWorks().addAll(r.works); // active Works, then the suspended ones
            data.getWorks().addAll(r.suspendedWorks);
            // Must run before the allocation, Work and item payloads land. It sets each tracked
            // commodity to exactly the tick's storage, so running it later would undo those
            // additions.
            syncCargo(data, r.storage);
            // Runs after syncCargo. Overflow is whatever the tick couldn't keep, and only auto-out
            // goods reach the player's cargo.
            routeOverflow(data, r, playerOwned);
            // The flotilla's credit income (production + sales) goes into the player's monthly report.
            float income = r.creditsProduced + r.saleCredits;
            if (playerOwned && income > 0f) {
                MonthlyReport report = SharedData.getData().getCurrentReport();
                MonthlyReport.FDNode nomadNode = report.getNode(NOMAD_CREDITS_NODE);
                nomadNode.name = "\u8239\u961f\u6536\u5165";
                nomadNode.custom = NOMAD_CREDITS_NODE;
                nomadNode.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
                if (r.creditsProduced > 0f) {
                    MonthlyReport.FDNode n = report.getNode(nomadNode, NOMAD_CREDITS_ALLOC_NODE);
                    n.name = "\u661f\u5e01\u914d\u7ed9";
                    n.custom = NOMAD_CREDITS_ALLOC_NODE;
                    n.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
                    // Income is added, not assigned, so several ticks in one report month sum into
                    // the same row.
                    n.income += r.creditsProduced;
                }
                // One sale row per commodity; node.custom2 accumulates the units sold for the row label.
                if (r.saleCommodity != null && r.saleCredits > 0f) {
                    String saleKey = NOMAD_SALE_NODE_PREFIX + r.saleCommodity;
                    MonthlyReport.FDNode n = report.getNode(nomadNode, saleKey);
                    n.custom = saleKey;
                    // custom2 carries the running unit count for the label. A fresh node has no
                    // Float there and starts at 0. Example: 4 units then 2.5 units shows 6.5.
                    float qty = (n.custom2 instanceof Float ? (Float) n.custom2 : 0f) + r.saleUnits;
                    n.custom2 = qty;
                    n.name = saleRowName(r.saleCommodity, qty);
                    n.icon = saleRowIcon(r.saleCommodity);
                    n.income += r.saleCredits;
                }
            }
            // Allocation effects: commodities into the flotilla cargo, credits into the report.
            float monthFrac = s.elapsedDays / 30f;
            List<String> allocMsgs = new ArrayList<>();
            AllocEffects.Payload allocPayload = AllocEffects.runTick(C, data.getAlloc(),
                    r.productionEfficiency, monthFrac, r.residents, !playerOwned, allocMsgs);
            if (!allocPayload.isEmpty()) applyAllocPayload(data, allocPayload, playerOwned);

            // Top up auto-in goods from the player's cargo.
            if (playerOwned && data.isFoundingStoresSeeded()) autotransferIn(data, C, flagship, r.alloc, r.works, s.underConstructionSpace);

            // Work and installed-item effects, then the fleet effects.
            TableEffects.Payload payload = TableEffects.runWorkTick(C, r.works, space, r.productionEfficiency,
                    monthFrac, r.residents, !playerOwned, r.needsMet, allocMsgs);
            // Item effects are merged into the Work payload so credits, commodities and fleet
            // stats are applied once, and the fleet effects below see both sources.
            mergePayload(payload, TableEffects.runItemTick(C, data.getInstalledItems(), r.productionEfficiency,
                    monthFrac, r.residents, !playerOwned, r.needsMet, allocMsgs));
            if (!payload.isEmpty()) applyTablePayload(data, payload, playerOwned);
            warnEffectProblems(allocMsgs);
            WorksEffects.applyFleetEffects(flagship, r.needsMet, payload.fleetStats, C);

            WorksCampaign.onTick(flagship, data, s.elapsedDays / 30f);
        } else {
            // Paused: every active table and fleet effect is cleared rather than left from the
            // last running tick.
            ArrayList<String> clearMsgs = new ArrayList<>();
            TableEffects.clearAllActive(C, clearMsgs);
            warnEffectProblems(clearMsgs);
            WorksEffects.clearAllFleetEffects(C);
            WorksCampaign.clearHarbor(data);
        }

        // Record the tick events in the history; alert when a shortage starts.
        for (TickEvent ev : r.events) {
            NomadHistory.add(data, NomadHistory.describe(ev));
            // Only the start of a shortage raises a message. Continuing shortage ticks only add
            // history lines.
            if (ev.type == TickEvent.EventType.SHORTAGE_START) {
                String names = shortNeedNames(r.shortNeeds);
                String body = (names == null) ? NomadStrings.get("nomad_messages", "msg_short_generic")
                        : NomadStrings.get("nomad_messages", "msg_short_named", names);
                MessageIntel warn = new MessageIntel(body, Misc.getNegativeHighlightColor());
                warn.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel_short"));
                Global.getSector().getCampaignUI().addMessage(warn);
            }
        }

        NomadProgress.advance(data, s.elapsedDays, freeze);
    }

    /** End-of-month flavour + the monthly census/history line. */
    @Override
    public void reportEconomyMonthEnd() {
        if (!NomadFleetData.exists()) return;
        NomadFleetData data = NomadFleetData.getInstance();
        // Month-end Work flavour runs only while the flotilla isn't paused.
        if (!data.isPaused()) WorksCampaign.onMonthEnd(data);
        // Monthly reminder while paused with residents aboard.
        if (data.isPaused() && data.getResidents() >= 1f) {
            MessageIntel warn = new MessageIntel(
                    NomadStrings.get("nomad_messages", "msg_paused"),
                    Misc.getNegativeHighlightColor());
            warn.setIcon(Global.getSettings().getSpriteName("icons", "nomad_intel_paused"));
            Global.getSector().getCampaignUI().addMessage(warn);
        }
        // The history line only on months with real growth or loss.
        float grown = data.getMonthResidentsGrown(), lost = data.getMonthResidentsLost();
        // Growth or loss under one resident writes no line, though the counters are still reset
        // below.
        if (grown >= 1f || lost >= 1f) {
            CampaignClockAPI clock = Global.getSector().getClock();
            StringBuilder sb = new StringBuilder();
            sb.append("\u5468\u671f").append(clock.getCycle()).append(", ").append(clock.getMonthString())
              .append(": ").append(Math.round(data.getResidents())).append(" \u5c45\u6c11");
            if (grown >= 1f) sb.append("; ").append(Math.round(grown)).append(" \u51fa\u751f");
            if (lost >= 1f) sb.append("; ").append(Math.round(lost)).append(" \u635f\u5931");
            sb.append('.');
            NomadHistory.add(data, sb.toString());
        }
        // Counters reset every month, even when no history line was written.
        data.resetMonthCounters();
    }

    /** Joins the short needs' commodity names into one list, or null when there are none. */
    private static String shortNeedNames(List<String> needs) {
        if (needs == null || needs.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < needs.size(); i++) {
            // Items are separated by a comma, and the last one gets a different joiner.
            if (i > 0) sb.append(i == needs.size() - 1 ? " \u4e0e" : ", ");
            sb.append(commodityName(needs.get(i)));
        }
        return sb.toString();
    }

    private static String commodityName(String commodityId) {
        try { return Global.getSettings().getCommoditySpec(commodityId).getName().toLowerCase(Locale.ROOT); }
        catch (Exception e) { return commodityId.replace('_', ' '); }
    }

    /** The auto-sell report row label: the commodity's name with the accumulated sold quantity,
     *  rounded to at most one decimal. */
    private static String saleRowName(String commodityId, float qty) {
        String name;
        try { name = Global.getSettings().getCommoditySpec(commodityId).getName(); }
        catch (Exception e) { name = commodityId.replace('_', ' '); }
        return name + "\uFF08" + Misc.getRoundedValueMaxOneAfterDecimal(qty) + "\uFF09";
    }

    private static String saleRowIcon(String commodityId) {
        try { return Global.getSettings().getCommoditySpec(commodityId).getIconName(); }
        catch (Exception e) { return null; }
    }

    /** Lands a per-tick allocation effect payload: commodities into the flotilla cargo; credits as
     *  per-allocation rows in the player's income report (player-owned only). */
    private static void applyAllocPayload(NomadFleetData data, AllocEffects.Payload p, boolean playerOwned) {
        CargoAPI flotilla = data.getFlotillaCargo();
        if (flotilla != null) {
            for (Map.Entry<String, Float> e : p.commodities.entrySet())
                if (e.getValue() != null && e.getValue() > 0f) flotilla.addCommodity(e.getKey(), e.getValue());
        }
        // Commodities land whether or not the flotilla is player-owned. Credits go to the report
        // only when it is.
        if (!playerOwned || p.credits.isEmpty()) return;
        MonthlyReport report = SharedData.getData().getCurrentReport();
        MonthlyReport.FDNode nomadNode = report.getNode(NOMAD_CREDITS_NODE);
        nomadNode.name = "\u8239\u961f\u6536\u5165";
        nomadNode.custom = NOMAD_CREDITS_NODE;
        nomadNode.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
        for (Map.Entry<String, Float> e : p.credits.entrySet()) {
            // Zero, negative and null credit entries get no row.
            if (e.getValue() == null || e.getValue() <= 0f) continue;
            String key = NOMAD_ALLOC_NODE_PREFIX + e.getKey();
            MonthlyReport.FDNode n = report.getNode(nomadNode, key);
            n.custom = key;
            n.name = AllocInfo.name(e.getKey());
            n.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
            n.income += e.getValue();
        }
    }

    private static void mergePayload(TableEffects.Payload dst, TableEffects.Payload src) {
        for (Map.Entry<String, Float> e : src.credits.entrySet()) {
            Float cur = dst.credits.get(e.getKey());
            dst.credits.put(e.getKey(), (cur == null ? 0f : cur) + e.getValue());
        }
        for (Map.Entry<String, Float> e : src.commodities.entrySet()) {
            Float cur = dst.commodities.get(e.getKey());
            dst.commodities.put(e.getKey(), (cur == null ? 0f : cur) + e.getValue());
        }
        // Credits and commodities sum by key. Fleet stats don't sum: a key present in both keeps
        // the src value.
        dst.fleetStats.putAll(src.fleetStats);
    }

    /** Lands the Works/items per-tick payload: commodities into the flotilla cargo, credits into the
     *  player's income report (player-owned only). */
    private static void applyTablePayload(NomadFleetData data, TableEffects.Payload p, boolean playerOwned) {
        CargoAPI flotilla = data.getFlotillaCargo();
        if (flotilla != null) {
            for (Map.Entry<String, Float> e : p.commodities.entrySet())
                if (e.getValue() != null && e.getValue() > 0f) flotilla.addCommodity(e.getKey(), e.getValue());
        }
        if (!playerOwned || p.credits.isEmpty()) return;
        MonthlyReport report = SharedData.getData().getCurrentReport();
        MonthlyReport.FDNode nomadNode = report.getNode(NOMAD_CREDITS_NODE);
        nomadNode.name = "\u8239\u961f\u6536\u5165";
        nomadNode.custom = NOMAD_CREDITS_NODE;
        nomadNode.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
        for (Map.Entry<String, Float> e : p.credits.entrySet()) {
            if (e.getValue() == null || e.getValue() <= 0f) continue;
            String key = NOMAD_TABLE_NODE_PREFIX + e.getKey();
            MonthlyReport.FDNode n = report.getNode(nomadNode, key);
            n.custom = key;
            n.name = tableRowName(e.getKey());
            n.icon = Global.getSettings().getSpriteName("icons", "nomad_credits");
            n.income += e.getValue();
        }
    }

    /** Report row name: Work entry names, or the installed Item's display name for the item credit rows. */
    private static String tableRowName(String entryId) {
        // Ids the Work table knows are named as Works, and any other id as an installed item.
        if (WorkTable.row(entryId) != null) return WorkInfo.name(entryId);
        return NomadItems.displayName(entryId);
    }

    /** Logs each effect problem as a warning. */
    private static void warnEffectProblems(List<String> msgs) {
        for (String m : msgs) Global.getLogger(NomadEconomyScript.class).warn("Nomad Flotilla: " + m);
    }

    /** Builds the {@link EconState} for this tick from the flotilla's persisted state. */
    private EconState buildState(NomadFleetData data, EconConstants C, boolean freeze,
                                 float space, float berths, CampaignFleetAPI flagship, boolean seedStores) {
        EconState s = new EconState();
        s.residents = data.getResidents();
        s.story = NomadSettings.isStory();
        s.trivial = NomadSettings.isTrivial();
        s.paused = freeze;
        s.detached = data.isDetached();
        s.priorPaused = data.isLastPaused();
        s.priorShort = data.isLastShort();
        // Detached: upkeep follows the flagship fleet's monthly supply use.
        if (s.detached && flagship != null)
            s.detachedSuppliesPerMonth = NomadCapacityUtil.suppliesPerMonth(flagship.getFleetData());
        // Output is collected only when running and the flagship is the player's own fleet.
        s.collectingOutput = !freeze && flagship != null && flagship.isPlayerFleet();
        for (String c : Commod.TRACKED) {
            if (data.isAutoOut(c)) s.autoOut.add(c);
            if (data.isAutoSell(c)) s.autoSell.add(c);
        }
        s.space = space;
        s.berths = berths;
        // Clamped to at least 1 so elapsedDays never divides by zero.
        s.numIter = Math.max(1, (int) Global.getSettings().getFloat("economyIterPerMonth"));
        // A founding tick counts no elapsed time.
        s.elapsedDays = seedStores ? 0f : elapsedDays(data, s.numIter);
        // Allocation keys are healed against the current roster before they are copied into the
        // state. Each warning logs at most once per script instance.
        int pruned = data.healAllocKeys(new LinkedHashSet<String>(C.allocRoster));
        if (pruned > 0 && !warnedAllocHeal) {
            warnedAllocHeal = true;
            Global.getLogger(NomadEconomyScript.class).warn(
                    "Nomad Flotilla: dropped " + pruned + " allocation(s) no installed mod defines any more (most likely a mod that added one was removed); their space is free again. The rest of the Flotilla is intact.");
        }
        s.alloc.putAll(data.getAlloc());
        s.storeMax.putAll(data.getStoreMaxMap());

        // Drop persisted Works that no installed mod defines any more.
        int prunedWorks = data.healWorkIds(C.works.keySet());
        if (prunedWorks > 0 && !warnedWorkHeal) {
            warnedWorkHeal = true;
            Global.getLogger(NomadEconomyScript.class).warn("Nomad Flotilla: dropped " + prunedWorks
                    + " persisted Work entr(y/ies) no installed mod defines any more (most likely a mod that added Works was removed). The rest of the Flotilla is intact.");
        }
        s.works.addAll(data.getWorks());
        // Installed items enter the tick with the furnishing bonus applied.
        s.items.addAll(NomadCqFurnishing.withBonus(data.getInstalledItems()));
        // Works still under construction already claim their space.
        s.underConstructionSpace = NomadProduction.worksSpace(
                new ArrayList<>(data.getWorksBuildProgress().keySet()), space, C);

        // The flotilla's own cargo is the storage.
        CargoAPI flotilla = data.getFlotillaCargo();
        for (String c : Commod.TRACKED)
            s.storage.put(c, flotilla.getCommodityQuantity(c) + data.getStorageRemainder(c));

        // Mining is resolved only while running and only when a mining allocation exists.
        // Otherwise the state keeps its default deposit values.
        if (!freeze && data.getAlloc().containsKey("nomad_mining")) {
            resolveMining(flagship, s); // fold the deposit effect into s (+ active flag)
        }
        return s;
    }

    /** Folds the mining deposit multipliers into {@code s} when the resolver reports mining as active. */
    private void resolveMining(CampaignFleetAPI flagship, EconState s) {
        NomadMiningResolver.Result r = NomadMiningResolver.resolve(flagship);
        if (!r.active) return;
        // Deposits are replaced only when the resolver reports mining as active.
        s.depositMult.clear();
        s.depositMult.putAll(r.deposits);
        s.miningActive = true;
    }

    /**
     * Days since the previous tick, capped at two sub-tick intervals; zero when the clock hasn't moved
     * forward. Without a previous tick one sub-tick interval is assumed.
     */
    private float elapsedDays(NomadFleetData data, int numIter) {
        CampaignClockAPI clock = Global.getSector().getClock();
        long prev = data.getLastTickTimestamp();
        // Defaults to one sub-tick interval and caps at two. Example: numIter 3 gives 10 days by
        // default and at most 20 days, however long the gap.
        if (prev == 0L) return 30f / numIter; // no previous tick recorded
        float capDays = 60f / numIter;
        float days = clock.getElapsedDaysSince(prev);
        if (days <= 0f) return 0f;
        return Math.min(days, capDays);
    }

    /** Remembers the flagship's position and its star system (null while in hyperspace). */
    private void rememberLocation(NomadFleetData data, CampaignFleetAPI flagship) {
        LocationAPI loc = flagship.getContainingLocation();
        // With no containing location, the previously remembered position is kept.
        if (loc == null) return;
        // Copies the vector so the stored position doesn't follow the flagship's later movement.
        data.setLastFlagshipLoc(new Vector2f(flagship.getLocation()));
        data.setLastFlagshipLocSystemId(loc.isHyperspace() ? null : loc.getId());
    }

    /** Writes the resolved storage back to the flotilla cargo and refreshes the sub-unit remainders. */
    private void syncCargo(NomadFleetData data, Map<String, Float> finalStorage) {
        CargoAPI flotilla = data.getFlotillaCargo();
        for (String c : Commod.TRACKED) {
            float target = finalStorage.containsKey(c) ? finalStorage.get(c) : 0f;
            float current = flotilla.getCommodityQuantity(c);
            float delta = target - current;
            if (delta > 0.001f) flotilla.addCommodity(c, delta);
            else if (delta < -0.001f) flotilla.removeCommodity(c, -delta);
            // Keeps the gap between the resolved amount and the cargo as a remainder, which
            // buildState adds back next tick. Example: target 10.0005 with 10 in cargo is within
            // the 0.001 dead band, so the cargo stays at 10 and 0.0005 is kept.
            data.setStorageRemainder(c, target - flotilla.getCommodityQuantity(c)); // kept sub-unit amount
        }
    }

    /** Player-owned only: overflow of auto-out goods goes to the player's cargo; the rest isn't routed. */
    private void routeOverflow(NomadFleetData data, NomadEconomy.TickResult r, boolean playerOwned) {
        if (r.overflow.isEmpty() || !playerOwned) return;
        CargoAPI player = Global.getSector().getPlayerFleet().getCargo();
        for (Map.Entry<String, Float> e : r.overflow.entrySet()) {
            if (e.getValue() == null || e.getValue() <= 0f) continue;
            if (data.isAutoOut(e.getKey()))
                player.addCommodity(e.getKey(), e.getValue());
        }
    }

    /** Auto-transfer-in: each auto-in good that fell below its low fraction of the per-commodity cap
     *  is topped up from the player's spare cargo, up to the pull-to fraction. */
    private void autotransferIn(NomadFleetData data, EconConstants C, CampaignFleetAPI flagship,
                                Map<String, Float> alloc, List<String> works, float underConstructionSpace) {
        // Example with cap 100 and both fractions 0.5: stock 30 is below 50, so it wants 20. If
        // the player has 15 spare, 15 moves. With equal defaults, a good is pulled only back up to
        // the threshold.
        float low = NomadSettings.getFloat("nomad_autotransfer_pull_below_frac", 0.5f);
        float to = NomadSettings.getFloat("nomad_autotransfer_pull_to_frac", 0.5f);
        boolean story = NomadSettings.isStory(), trivial = NomadSettings.isTrivial();
        CargoAPI player = flagship.getCargo();
        CargoAPI flotilla = data.getFlotillaCargo();
        // Flotilla stocks, updated as goods are pulled in.
        Map<String, Float> freight = new LinkedHashMap<>();
        for (String c : Commod.TRACKED) freight.put(c, flotilla.getCommodityQuantity(c));
        float pool = NomadProduction.storagePool(data.getCachedSpace(), data.getWorks(), works,
                allocSum(alloc) + underConstructionSpace, data.getInstalledItems(), story, C);
        Map<String, Float> storeMax = data.getStoreMaxMap();
        for (String c : Commod.TRACKED) {
            if (!data.isAutoIn(c)) continue;
            float cap = NomadProduction.effectiveCap(c, freight, storeMax, pool, trivial, C);
            // A good with no capacity is never pulled.
            if (cap <= 0f) continue;
            float have = flotilla.getCommodityQuantity(c);
            if (have >= cap * low) continue; // only pull a good that actually fell below
            float want = cap * to - have;
            float spare = playerSpare(flagship, c);
            float move = Math.min(want, spare);
            // Tiny moves below 0.001 are skipped to avoid cargo churn.
            if (move > 0.001f) {
                player.removeCommodity(c, move);
                flotilla.addCommodity(c, move);
                // The running stock is updated because effectiveCap reads it, so later goods see
                // this good's new amount.
                freight.put(c, have + move);
            }
        }
    }

    /** The player's spare amount of {@code id} over a reserve kept back for the fleet (some days of
     *  supplies, some light-years of fuel, none otherwise) -- the source cap of auto-transfer-in. */
    private float playerSpare(CampaignFleetAPI flagship, String id) {
        float have = flagship.getCargo().getCommodityQuantity(id);
        if ("supplies".equals(id)) {
            float days = NomadSettings.getFloat("nomad_autotransfer_reserve_days_supplies", 30f);
            // Keeps some days of fleet supply use. Example: 2 per day for 30 days keeps 60, so 100
            // on hand gives 40 spare.
            return Math.max(0f, have - flagship.getLogistics().getTotalSuppliesPerDay() * days);
        } else if ("fuel".equals(id)) {
            float ly = NomadSettings.getFloat("nomad_autotransfer_reserve_ly_fuel", FUEL_RESERVE_LY);
            // Keeps fuel for a number of light-years at the fleet's current fuel cost.
            return Math.max(0f, have - flagship.getLogistics().getFuelCostPerLightYear() * ly);
        }
        return Math.max(0f, have); // no reserve for the rest
    }

    /** The given allocation, or 0 when it isn't set. */
    private static float alloc(NomadFleetData data, String id) {
        Float v = data.getAlloc().get(id);
        return v == null ? 0f : v;
    }

    private static float allocSum(Map<String, Float> alloc) {
        float s = 0f;
        // Only positive allocations count toward the space they claim.
        for (Float v : alloc.values()) if (v != null && v > 0f) s += v;
        return s;
    }

}
