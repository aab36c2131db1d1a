package nomad.campaign.split;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.ids.Factions;
import com.fs.starfarer.api.impl.campaign.ids.FleetTypes;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadHistory;
import nomad.campaign.NomadManager;
import nomad.campaign.NomadMiningResolver;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.NomadCapacity;
import nomad.data.NomadFleetData;

import org.lwjgl.util.vector.Vector2f;

public final class NomadSplitter {

    /** Tag the detached flotilla fleet carries. */
    public static final String FLEET_TAG = "nomad_fleet";

    /**
     * Guard set on the detached fleet while it is despawned for re-merge, so the despawn listener can
     * tell a rejoin apart from a loss.
     */
    public static final String REJOINING_FLAG = "$nomad_rejoining";

    /** Reason used to mark the detached fleet as important. */
    private static final String IMPORTANT_REASON = "nomad_contingent";

    /** Spawn standoff from the anchor body (or from the player fleet when there is none). */
    private static final float SPAWN_GAP = 300f;
    /** Duration of the flotilla's hold-station assignment. */
    private static final float HOLD_DAYS = 1_000_000f;

    private NomadSplitter() {}

    // ───────────────────────────── gating ─────────────────────────────

    /**
     * Why the player can't split from here, or null if they can. Blocks when there is no Nomad data,
     * the flotilla is already detached, there is no player fleet, the player is in hyperspace, the
     * flagship is not with the player fleet or is player-piloted, or there is nothing to split off.
     */
    public static String canSplit() {
        // The checks run in a fixed order, which decides which reason is shown when several apply.
        if (!NomadFleetData.exists()) return NomadStrings.get("nomad_split", "split_none");
        if (NomadFleetData.getInstance().isDetached()) return NomadStrings.get("nomad_split", "split_already");
        SectorAPI sector = Global.getSector();
        CampaignFleetAPI player = sector != null ? sector.getPlayerFleet() : null;
        if (player == null) return NomadStrings.get("nomad_split", "split_no_fleet");
        LocationAPI loc = player.getContainingLocation();
        if (loc == null || loc.isHyperspace()) return NomadStrings.get("nomad_split", "split_hyperspace");
        NomadManager mgr = NomadManager.getInstance();
        FleetMemberAPI flagship = mgr != null ? mgr.getFlagshipMember() : null;
        // The membership check runs against a copy of the roster, so a flagship that sits in
        // another fleet fails here.
        if (flagship == null || !player.getFleetData().getMembersListCopy().contains(flagship))
            return NomadStrings.get("nomad_split", "split_flagship_away");
        if (isPlayerPiloted(flagship)) return NomadStrings.get("nomad_split", "split_piloted");
        // The flotilla (Nomad members that aren't player-piloted) must not be empty — nothing to split off.
        if (splitMembers(player).isEmpty()) return NomadStrings.get("nomad_split", "split_no_carriers");
        return null;
    }

    /** True while the flotilla is detached. */
    public static boolean isDetached() {
        return NomadFleetData.exists() && NomadFleetData.getInstance().isDetached();
    }

    /**
     * True only when detached and the detached fleet is found but {@link NomadMiningResolver#resolve}
     * reports it as not active.
     */
    public static boolean isDetachedOutOfMiningRange() {
        if (!isDetached()) return false;
        CampaignFleetAPI det = findDetachedFleet();
        // If the fleet can't be found, this reports false rather than out of range.
        return det != null && !NomadMiningResolver.resolve(det).active;
    }

    /**
     * One-line status of the detached flotilla: system, nearest body and ship count. Empty if not
     * detached / missing. Read-only.
     */
    public static String detachedSummary() {
        if (!isDetached()) return "";
        CampaignFleetAPI df = findDetachedFleet();
        if (df == null) return "";
        int n = df.getFleetData().getMembersListCopy().size();
        // A count of 1 takes the singular ship word.
        return "在 " + systemName(df) + nearestBodyPhrase(df) + "，" + n + (n == 1 ? " ship." : " ships.") + " 驻留";
    }

    /** System name plus the nearest-body phrase of the detached flotilla. Empty if not detached / missing. */
    public static String detachedLocation() {
        if (!isDetached()) return "";
        CampaignFleetAPI df = findDetachedFleet();
        return df == null ? "" : systemName(df) + nearestBodyPhrase(df);
    }

    /** Nearest non-star body's name and distance clause, or "" when none is available. */
    private static String nearestBodyPhrase(CampaignFleetAPI fleet) {
        LocationAPI loc = fleet.getContainingLocation();
        if (loc == null || loc.isHyperspace()) return "";
        PlanetAPI best = null;
        float bestD = Float.MAX_VALUE;
        for (PlanetAPI p : loc.getPlanets()) {
            // Stars are skipped. The distance is measured centre to centre with no radius
            // subtracted.
            if (p == null || p.isStar()) continue;
            float d = Misc.getDistance(fleet.getLocation(), p.getLocation());
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        if (best == null || best.getName() == null || best.getName().isEmpty()) return "";
        // The distance is rounded and digit-grouped. For example, 1234.6 becomes "1,235".
        return "在 " + best.getName() + " 附近（" + Misc.getWithDGS(Math.round(bestD)) + " 单位）";
    }

    /** Supplies per month generated by the flotilla's current members. */
    public static float suppliesPerMonth() {
        return NomadCapacityUtil.suppliesPerMonth(flotillaMembers());
    }

    // ───────────────────── split preview ─────────────────────

    /**
     * What splitting would do to the player fleet: capacity before and after removing the flotilla's
     * ships versus what the player fleet currently holds, plus the max-burn gain from leaving the
     * flotilla behind.
     */
    public static final class SplitPreview {
        public final int ships;
        /** Cargo capacity before / after the split vs cargo space currently used. */
        public final float cargoBefore, cargoAfter, cargoHeld;
        /** Fuel capacity before / after the split vs fuel currently held. */
        public final float fuelBefore, fuelAfter, fuelHeld;
        /** Personnel capacity before / after the split vs personnel currently aboard. */
        public final float crewBefore, crewAfter, crewHeld;
        /** Increase of the slowest ship's max burn once the flotilla leaves (≥ 0). */
        public final float burnGain;

        SplitPreview(int ships,
                     float cargoBefore, float cargoAfter, float cargoHeld,
                     float fuelBefore, float fuelAfter, float fuelHeld,
                     float crewBefore, float crewAfter, float crewHeld,
                     float burnGain) {
            this.ships = ships;
            this.cargoBefore = cargoBefore; this.cargoAfter = cargoAfter; this.cargoHeld = cargoHeld;
            this.fuelBefore = fuelBefore;   this.fuelAfter = fuelAfter;   this.fuelHeld = fuelHeld;
            this.crewBefore = crewBefore;   this.crewAfter = crewAfter;   this.crewHeld = crewHeld;
            this.burnGain = burnGain;
        }
        /** Cargo that won't fit after the split. 0 = fits. */
        public float cargoOver() { return Math.max(0f, cargoHeld - cargoAfter); }
        /** Fuel that won't fit after the split. */
        public float fuelOver() { return Math.max(0f, fuelHeld - fuelAfter); }
        /** Personnel that won't fit after the split. */
        public float crewOver() { return Math.max(0f, crewHeld - crewAfter); }
        /** True if anything would exceed capacity. */
        public boolean anyOver() { return cargoOver() > 0.5f || fuelOver() > 0.5f || crewOver() > 0.5f; }
    }

    /**
     * Preview of a split from the ships {@link #split} would detach, against the player fleet's current
     * cargo. Read-only; null if there is no player fleet or nothing to split off.
     */
    public static SplitPreview preview() {
        SectorAPI sector = Global.getSector();
        CampaignFleetAPI player = sector != null ? sector.getPlayerFleet() : null;
        List<FleetMemberAPI> flot = splitMembers(player);
        // splitMembers returns an empty list for a null fleet, so calling it before this null
        // check is harmless.
        if (player == null || flot.isEmpty()) return null;
        // A set gives constant-time membership checks in the burn loop below.
        java.util.Set<FleetMemberAPI> detachedMembers = new java.util.HashSet<FleetMemberAPI>(flot);
        float detCargo = 0f, detFuel = 0f, detCrew = 0f;
        for (FleetMemberAPI m : flot) {
            detCargo += m.getCargoCapacity();
            detFuel += m.getFuelCapacity();
            detCrew += m.getMaxCrew();
        }
        // Engine upgrade gained: weakest ship now vs the weakest remaining with the flotilla gone.
        float attachedBurn = Float.MAX_VALUE;
        float remainingBurn = Float.MAX_VALUE;
        for (FleetMemberAPI m : player.getFleetData().getMembersListCopy()) {
            if (m == null || m.getStats() == null || m.getStats().getMaxBurnLevel() == null) continue;
            float mb = m.getStats().getMaxBurnLevel().getModifiedValue();
            attachedBurn = Math.min(attachedBurn, mb);
            if (!detachedMembers.contains(m)) {
                remainingBurn = Math.min(remainingBurn, mb);
            }
        }
        // Float.MAX_VALUE is the "no ship seen" sentinel. If either side saw no ship, the gain is
        // 0. Example: slowest ship overall burns 7, slowest one left behind burns 9, so the gain
        // is 2.
        float burnGain = (attachedBurn == Float.MAX_VALUE || remainingBurn == Float.MAX_VALUE)
                ? 0f : Math.max(0f, remainingBurn - attachedBurn);
        CargoAPI pc = player.getCargo();
        return new SplitPreview(
                flot.size(),
                pc.getMaxCapacity(), Math.max(0f, pc.getMaxCapacity() - detCargo), pc.getSpaceUsed(),
                pc.getMaxFuel(), Math.max(0f, pc.getMaxFuel() - detFuel), pc.getFuel(),
                pc.getMaxPersonnel(), Math.max(0f, pc.getMaxPersonnel() - detCrew), pc.getTotalPersonnel(),
                burnGain);
    }

    /** Officers currently captaining flotilla ships. */
    public static int officersAtRisk() {
        int n = 0;
        for (FleetMemberAPI m : flotillaMembers()) if (isOfficer(m.getCaptain())) n++;
        return n;
    }

    // ───────────────────────────── split ─────────────────────────────

    /**
     * Split the flotilla: move the Nomad members that aren't player-piloted off the player fleet into a
     * separate AI-run, important fleet, place it near the nearest eligible body (or the player), set it
     * to hold station and mark NomadFleetData as detached. No-op if {@link #canSplit()} isn't null.
     */
    public static void split() {
        // Once canSplit passes, there is Nomad data, a player fleet in a non-hyperspace location,
        // and at least one ship to move, so the unguarded calls below rely on it.
        if (canSplit() != null) return;
        CampaignFleetAPI player = Global.getSector().getPlayerFleet();
        NomadFleetData data = NomadFleetData.getInstance();

        CampaignFleetAPI flotilla = FleetFactoryV3.createEmptyFleet(Factions.PLAYER, FleetTypes.TASK_FORCE, null);
        flotilla.setNoFactionInName(true);
        flotilla.setName("船队");
        flotilla.setAIMode(true);
        flotilla.setNoAutoDespawn(true);
        Misc.makeImportant(flotilla, IMPORTANT_REASON);
        flotilla.addTag(FLEET_TAG);
        // findDetachedFleet matches on this flag, so it must stay in step with matchNomadFleet.
        flotilla.getMemoryWithoutUpdate().set("$nomad_isNomadFleet", true);
        flotilla.setFreeTransfer(true);

        // Move every Nomad member that isn't player-piloted to the new fleet.
        List<FleetMemberAPI> detachedShips = splitMembers(player);
        // Capacity of the detached ships, frozen while the flotilla is away.
        NomadCapacity.Capacity frozenCap = NomadCapacityUtil.forMembers(detachedShips);
        // The highest-level detached officer becomes the flotilla's commander.
        PersonAPI seniorCaptain = null;
        int topLevel = -1;
        for (FleetMemberAPI m : detachedShips) {
            // Each member is added to the flotilla before it is removed from the player fleet.
            flotilla.getFleetData().addFleetMember(m);
            player.getFleetData().removeFleetMember(m);
            clearInflaterOrigin(m);
            PersonAPI capt = m.getCaptain();
            if (isOfficer(capt)) {
                int lvl = capt.getStats().getLevel();
                if (lvl > topLevel) {
                    topLevel = lvl;
                    seniorCaptain = capt;
                }
            }
        }
        // The flotilla starts empty with no flagship, and the player fleet may have lost its
        // flagship among the moved ships, so both are re-checked.
        flotilla.getFleetData().ensureHasFlagship();
        player.getFleetData().ensureHasFlagship();
        // When no detached ship has a real officer, a random person of the flotilla's faction
        // commands it.
        flotilla.setCommander(seniorCaptain != null ? seniorCaptain : flotilla.getFaction().createRandomPerson());

        // canSplit already ruled out hyperspace and a null location.
        player.getContainingLocation().addEntity(flotilla);

        // Spawn SPAWN_GAP off the nearest eligible body within range, or off the player fleet at a random
        // point when there is none.
        PlanetAPI flotillaAnchor = NomadMiningResolver.nearestEligibleBody(player,
                NomadSettings.getFloat("nomad_split_anchor_body_range", 2500f));
        Vector2f spawn = flotillaAnchor != null
                ? Misc.getPointAtRadius(flotillaAnchor.getLocation(), flotillaAnchor.getRadius() + SPAWN_GAP)
                : Misc.getPointAtRadius(player.getLocation(), SPAWN_GAP + flotilla.getRadius());
        flotilla.setLocation(spawn.x, spawn.y);
        flotilla.setFacing((float) (Math.random() * 360f));
        flotilla.setTransponderOn(true);
        // The flotilla gets no escape/stealth abilities.
        flotilla.removeAbility("emergency_burn");
        flotilla.removeAbility("go_dark");
        // These sync calls run after membership, location and abilities are set, so the fleet's
        // derived state reflects all of them.
        flotilla.forceSync();
        flotilla.getFleetData().setSyncNeeded();
        flotilla.getFleetData().syncIfNeeded();

        // Runs after the location is set, because holdStation picks its anchor or hold point from
        // the fleet's current position.
        holdStation(flotilla);

        flotilla.addEventListener(new NomadFleetEventListener(flotilla));
        data.setDetached(true);
        data.setDetachedFleetId(flotilla.getId());
        data.freezeCapacity(frozenCap.space, frozenCap.berths);

        NomadManager mgr = NomadManager.getInstance();
        // A rescan is needed because the Nomad members changed fleets.
        if (mgr != null) mgr.rescanForFlagship();

        int n = flotilla.getFleetData().getMembersListCopy().size();
        NomadHistory.add(data, NomadStrings.get("nomad_history", n == 1 ? "hist_detached_one" : "hist_detached_many",
                systemName(flotilla), n));
    }

    // ───────────────────────────── re-merge ─────────────────────────────

    /**
     * Re-merge: move every member of the detached fleet back into the player fleet, clear the detached
     * state and frozen capacity, and despawn the detached fleet. REJOINING_FLAG is set first so the
     * despawn is not treated as a loss.
     */
    public static void rejoin(CampaignFleetAPI detached) {
        if (detached == null) return;
        CampaignFleetAPI player = Global.getSector().getPlayerFleet();
        NomadFleetData data = NomadFleetData.getInstance();

        // Iterates over a copy of the roster, so removing members inside the loop does not disturb
        // the iteration.
        for (FleetMemberAPI m : detached.getFleetData().getMembersListCopy()) {
            player.getFleetData().addFleetMember(m);
            detached.getFleetData().removeFleetMember(m);
        }
        player.getFleetData().ensureHasFlagship();
        data.setDetached(false);
        data.setDetachedFleetId(null);
        data.clearFrozenCapacity();

        // Set only after every member has moved back and just before despawn, so the despawn
        // listener finds the flag and treats the now empty fleet as a rejoin, not a loss.
        detached.getMemoryWithoutUpdate().set(REJOINING_FLAG, true);
        detached.despawn();

        NomadManager mgr = NomadManager.getInstance();
        if (mgr != null) mgr.rescanForFlagship();
        NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_rejoined"));
    }

    // ───────────────────────────── lifecycle ─────────────────────────────

    /**
     * Re-assert runtime state on the detached flotilla after a save load: drop a stale frozen capacity
     * when no detached fleet exists, otherwise freeze it if missing, clear inflater origins, reattach
     * the event listener and reissue the hold-station assignment.
     */
    public static void onGameLoad() {
        NomadFleetData data = NomadFleetData.exists() ? NomadFleetData.getInstance() : null;
        CampaignFleetAPI detached = findDetachedFleet();

        // No flotilla found means nothing can hold a frozen capacity, so a leftover one is
        // dropped.
        if (detached == null) {
            // No detached flotilla found: discard any leftover frozen capacity.
            if (data != null && data.isCapacityFrozen()) data.clearFrozenCapacity();
            return;
        }
        // A detached flotilla without a frozen capacity: recompute it from the loaded fleet.
        if (data != null && !data.isCapacityFrozen()) {
            NomadCapacity.Capacity fc = NomadCapacityUtil.forFleetData(detached.getFleetData());
            data.freezeCapacity(fc.space, fc.berths);
        }
        for (FleetMemberAPI m : detached.getFleetData().getMembersListCopy()) {
            clearInflaterOrigin(m);
        }
        // This reuses an existing listener if there is one, so repeated loads do not attach
        // duplicates.
        reattachListener(detached);
        holdStation(detached);
    }

    // ───────────────────────────── private plumbing ─────────────────────────────

    /**
     * Total loss of the detached flotilla: retire its officers, spill the flotilla cargo and installed
     * items into cargo pods where possible, clear the Nomad state and the detached flag, then log and
     * announce the loss.
     */
    static void handleTotalLoss(CampaignFleetAPI fleet, List<FleetMemberAPI> lostMembers) {
        NomadFleetData data = NomadFleetData.getInstance();

        retireOfficers(lostMembers);

        // Captured before any clearing: spillWreckageToPods empties the hauled cargo, and the
        // installed items are cleared further down, so reading this later would always give false.
        boolean hasItems = !data.getInstalledItems().isEmpty();

        // Spill at the fleet's position, or at the last flagship location when there is no fleet.
        LocationAPI loc = fleet != null ? fleet.getContainingLocation() : null;
        Vector2f pos = fleet != null ? fleet.getLocation() : data.getLastFlagshipLoc();
        boolean podsSpawned = loc != null && pos != null && spillWreckageToPods(
                data.getFlotillaCargo(), data.getInstalledItems(), loc, pos);

        data.setResidents(0f);
        data.getAlloc().clear();
        data.bumpAllocSerial();
        // A null list is treated as empty here.
        for (FleetMemberAPI m : lostMembers != null ? lostMembers : new ArrayList<FleetMemberAPI>()) {
            if (m != null && m.getId() != null) data.getDedication().remove(m.getId());
        }
        data.getWorks().clear();
        data.getWorksBuildProgress().clear();
        data.getAutoforgeQueue().clear();
        data.getInstalledItems().clear();

        data.setDetached(false);
        data.setDetachedFleetId(null);
        data.setCapacitySnapshot(0f, 0f);
        data.clearFrozenCapacity();
        NomadManager mgr = NomadManager.getInstance();
        if (mgr != null) mgr.rescanForFlagship();

        // Precedence for the history entry is items first, then pods, then bare.
        if (hasItems) {
            NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_destroyed_with_items"));
        } else if (podsSpawned) {
            NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_destroyed"));
        } else {
            NomadHistory.add(data, NomadStrings.get("nomad_history", "hist_destroyed_bare"));
        }
        // systemName accepts a null fleet and falls back to a neutral name.
        lossMessage(podsSpawned ? "msg_destroyed" : "msg_destroyed_bare", "nomad_intel_paused", systemName(fleet));
    }

    /** Partial loss: retire the lost ships' officers, log and announce the loss, then rescan. */
    static void handlePartialLoss(CampaignFleetAPI fleet, List<FleetMemberAPI> deadCarriers) {
        NomadFleetData data = NomadFleetData.getInstance();
        int officers = retireOfficers(deadCarriers);
        // deadCarriers must be non-null. The same list is passed to retireOfficers, which iterates
        // it directly.
        int count = deadCarriers.size();
        StringBuilder h = new StringBuilder();
        h.append("船队损失了 ").append(count).append(count == 1 ? " ship" : " ships");
        h.append("在附近驻留 ").append(systemName(fleet));
        if (officers > 0) h.append(", and ").append(officers).append(officers == 1 ? " officer" : " officers");
        h.append('.');
        NomadHistory.add(data, h.toString());
        lossMessage(count == 1 ? "msg_lost_ships_one" : "msg_lost_ships_many", "nomad_intel_detached", count, systemName(fleet));
        NomadManager mgr = NomadManager.getInstance();
        if (mgr != null) mgr.rescanForFlagship();
    }

    /** Post a loss message on the campaign message feed; failures are ignored. */
    private static void lossMessage(String nodeKey, String iconKey, Object... args) {
        // Any failure building or posting the message is swallowed, so the loss handling that
        // called it has already completed and is not interrupted.
        try {
            com.fs.starfarer.api.impl.campaign.intel.MessageIntel msg =
                    new com.fs.starfarer.api.impl.campaign.intel.MessageIntel(
                            NomadStrings.get("nomad_messages", nodeKey, args),
                            Misc.getNegativeHighlightColor());
            msg.setIcon(Global.getSettings().getSpriteName("icons", iconKey));
            Global.getSector().getCampaignUI().addMessage(msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Set the flotilla to hold station: orbit the nearest eligible body from
     * {@link NomadMiningResolver#nearestEligibleBody} if one is in range, otherwise defend its current
     * position. Also sets memory flags that keep the fleet from jumping or avoiding other fleets.
     */
    static void holdStation(CampaignFleetAPI fleet) {
        LocationAPI loc = fleet.getContainingLocation();
        if (loc == null) return;
        // Old assignments are cleared so that repeat calls, including one on every load, do not
        // stack holds.
        fleet.clearAssignments();
        PlanetAPI anchor =
                NomadMiningResolver.nearestEligibleBody(fleet,
                        NomadSettings.getFloat("nomad_split_anchor_body_range", 2500f));
        if (anchor != null) {
            // HOLD_DAYS is long enough that the hold acts as indefinite, and it is reissued on
            // every load anyway.
            fleet.addAssignment(FleetAssignment.ORBIT_PASSIVE, anchor, HOLD_DAYS,
                    "工作中 " + anchor.getName());
        } else {
            Vector2f p = fleet.getLocation();
            // The token is pinned at the fleet's position at the time of the call.
            SectorEntityToken spot = loc.createToken(p.x, p.y);
            fleet.addAssignment(FleetAssignment.DEFEND_LOCATION, spot, HOLD_DAYS, "holding station");
        }
        MemoryAPI mem = fleet.getMemoryWithoutUpdate();
        mem.set("$cfai_holdVsStronger", true);
        mem.set("$cfai_noJump", true);
        mem.set("$cfai_neverAvoidPlayerSlowly", true);
        mem.set("$doNotTryToAvoidNearbyFleets", true);
    }

    /**
     * Locate the detached flotilla across all star systems and hyperspace, by its Nomad memory flag or
     * the stored detached fleet id; null if not found.
     */
    public static CampaignFleetAPI findDetachedFleet() {
        SectorAPI sector = Global.getSector();
        if (sector == null) return null;
        String detachedId = NomadFleetData.exists() ? NomadFleetData.getInstance().getDetachedFleetId() : null;
        // Star systems are searched before hyperspace, and the first match wins.
        for (StarSystemAPI sys : sector.getStarSystems()) {
            CampaignFleetAPI f = matchNomadFleet(sys.getFleets(), detachedId);
            if (f != null) return f;
        }
        return matchNomadFleet(sector.getHyperspace().getFleets(), detachedId);
    }

    private static CampaignFleetAPI matchNomadFleet(List<CampaignFleetAPI> fleets, String detachedId) {
        if (fleets == null) return null;
        for (CampaignFleetAPI f : fleets) {
            if (f == null) continue;
            // Either the memory flag or the stored id is enough to match. With no stored id, only
            // the flag counts, and the first flagged fleet found is returned.
            if (!f.getMemoryWithoutUpdate().getBoolean("$nomad_isNomadFleet")
                    && (detachedId == null || !detachedId.equals(f.getId()))) continue;
            return f;
        }
        return null;
    }

    /**
     * Give a stock or hull-sourced variant its own REFIT-sourced clone and drop the original-variant
     * link. Safe no-op on a member without a variant.
     */
    private static void clearInflaterOrigin(FleetMemberAPI member) {
        if (member == null || member.getVariant() == null) return;
        com.fs.starfarer.api.combat.ShipVariantAPI v = member.getVariant();
        // Stock and hull-sourced variants get a REFIT-sourced clone, and the later edits go to
        // that clone and not to the variant the member had before.
        if (v.isStockVariant() || v.getSource() == VariantSource.HULL) {
            v = v.clone();
            v.setSource(VariantSource.REFIT);
            member.setVariant(v, false, false);
        }
        if (v.getOriginalVariant() == null) return;
        v.setOriginalVariant(null);
        if (v.getOriginalVariant() != null) {
            v.setHullVariantId(v.getHullVariantId() + "_nomad_" + member.getId());
        }
    }

    /** Refresh the flotilla's existing NomadFleetEventListener, or add a new one if it has none. */
    private static void reattachListener(CampaignFleetAPI fleet) {
        for (FleetEventListener l : fleet.getEventListeners()) {
            // Only the first NomadFleetEventListener is refreshed, and no new one is added in that
            // case.
            if (l instanceof NomadFleetEventListener) {
                ((NomadFleetEventListener) l).refreshRoster(fleet);
                return;
            }
        }
        fleet.addEventListener(new NomadFleetEventListener(fleet));
    }

    /**
     * The ships {@link #split} detaches: every Nomad member of {@code fleet} that is not player-piloted.
     * Shared by {@link #split} and {@link #preview}.
     */
    private static List<FleetMemberAPI> splitMembers(CampaignFleetAPI fleet) {
        List<FleetMemberAPI> out = new ArrayList<FleetMemberAPI>();
        if (fleet == null) return out;
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) {
            if (isNomadMember(m) && !isPlayerPiloted(m)) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * The flotilla's current members: the detached fleet's members while detached (empty if it can't be
     * found), otherwise the split candidates in the player fleet.
     */
    private static List<FleetMemberAPI> flotillaMembers() {
        if (isDetached()) {
            CampaignFleetAPI df = findDetachedFleet();
            // While detached but not found, the list is empty, so officersAtRisk returns 0.
            return df != null ? df.getFleetData().getMembersListCopy() : java.util.Collections.<FleetMemberAPI>emptyList();
        }
        SectorAPI sector = Global.getSector();
        return splitMembers(sector != null ? sector.getPlayerFleet() : null);
    }

    /** Remove the officers captaining the given members from the player fleet. Returns the count retired. */
    private static int retireOfficers(List<FleetMemberAPI> members) {
        SectorAPI sector = Global.getSector();
        CampaignFleetAPI player = sector != null ? sector.getPlayerFleet() : null;
        int retired = 0;
        for (FleetMemberAPI m : members) {
            PersonAPI capt = m.getCaptain();
            if (!isOfficer(capt)) continue;
            if (player != null) player.getFleetData().removeOfficer(capt);
            // Officers are counted even when there is no player fleet to remove them from.
            retired++;
        }
        return retired;
    }

    /**
     * Put the hauled cargo and the installed special items into a cargo pod pile at `pos` in `loc`.
     * Returns false (nothing built) when there is nothing to spill.
     */
    private static boolean spillWreckageToPods(CargoAPI hauled, List<String> items,
                                               LocationAPI loc, Vector2f pos) {
        boolean anyCargo = hauled != null && !cargoIsEmpty(hauled);
        boolean anyItems = items != null && !items.isEmpty();
        // When there is nothing to spill, no pod entity is created.
        if (!anyCargo && !anyItems) return false;

        com.fs.starfarer.api.campaign.CustomCampaignEntityAPI pile = Misc.addCargoPods(loc, pos);
        CargoAPI pods = pile.getCargo();
        if (anyCargo) {
            pods.addAll(hauled);
            // The source cargo is cleared after copying, so the same goods do not exist in both
            // places.
            hauled.clear();
        }
        if (anyItems) {
            for (String itemId : items) {
                // Null or empty item ids are skipped rather than added as specials.
                if (itemId == null || itemId.isEmpty()) continue;
                pods.addSpecial(new com.fs.starfarer.api.campaign.SpecialItemData(itemId, null), 1f);
            }
        }
        // Keep the pods around for extra days.
        Object plugin = pile.getCustomPlugin();
        if (plugin instanceof com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin) {
            ((com.fs.starfarer.api.impl.campaign.CargoPodsEntityPlugin) plugin).setExtraDays(100f);
        }
        com.fs.starfarer.api.impl.campaign.rulecmd.salvage.CargoPods.stabilizeOrbit(pile, false);
        return true;
    }

    /** True if no tracked commodity is aboard. */
    private static boolean cargoIsEmpty(CargoAPI cargo) {
        // Only tracked commodities count. Cargo holding nothing else is treated as empty and is
        // not spilled.
        for (String id : nomad.campaign.econ.Commod.TRACKED) {
            if (cargo.getCommodityQuantity(id) > PRESENT_EPSILON) return false;
        }
        return true;
    }

    /** Quantity above which a commodity counts as present. */
    private static final float PRESENT_EPSILON = 0.001f;

    /** True iff the member's variant carries any of the Nomad hullmods. */
    static boolean isNomadMember(FleetMemberAPI member) {
        if (member == null || member.getVariant() == null) return false;
        for (String hm : NomadManager.ALL_HULLMOD_IDS) {
            if (member.getVariant().hasHullMod(hm)) return true;
        }
        return false;
    }

    /** True iff the member is captained by the player. */
    private static boolean isPlayerPiloted(FleetMemberAPI member) {
        PersonAPI cap = member.getCaptain();
        // The member must be non-null. All callers pass roster members or an already null-checked
        // flagship.
        return cap != null && cap.isPlayer();
    }

    private static boolean isOfficer(PersonAPI person) {
        // Default persons, meaning unassigned captain slots, and the player are not officers.
        return person != null && !person.isDefault() && !person.isPlayer();
    }

    /** The fleet's location name for history text, or a neutral fallback. */
    private static String systemName(CampaignFleetAPI fleet) {
        LocationAPI loc = fleet != null ? fleet.getContainingLocation() : null;
        if (loc == null) return "深空";
        if (loc.isHyperspace()) return "超空间";
        String n = loc.getName();
        return n != null && !n.isEmpty() ? n : "未知空域";
    }
}
