package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

import nomad.data.NomadFleetData;

/**
 * Session manager for the Nomad flagship. Caches the live FleetMemberAPI carrying
 * {@link #FLAGSHIP_HULLMOD_ID} and the fleet holding it; the references are transient.
 *
 * When the cache is empty, {@link #rescanForFlagship()} walks the player fleet, then fleets in
 * star systems and hyperspace, then mothballed ships in market storage, and picks the first
 * member whose variant carries the flagship hullmod.
 *
 * {@link #eagerUpdate(FleetMemberAPI, boolean)} lets callers update the cache directly.
 */
public class NomadManager {

    /** Sector memory key the manager is stored under. */
    public static final String KEY = "$nomad_manager";

    /** Hullmod that marks the flagship. */
    public static final String FLAGSHIP_HULLMOD_ID     = "nomad_flagship";
    /** Hullmod that marks a member ship. */
    public static final String MEMBER_HULLMOD_ID       = "nomad_member";
    public static final String MEMBER_HOLD_HULLMOD_ID  = "nomad_member_hold";
    public static final String MEMBER_QUARTERS_HULLMOD_ID = "nomad_member_quarters";
    public static final String MEMBER_FULL_HULLMOD_ID  = "nomad_member_full";

    /** Every member hullmod id. */
    public static final String[] MEMBER_VARIANT_IDS = {
            MEMBER_HULLMOD_ID,
            MEMBER_HOLD_HULLMOD_ID,
            MEMBER_QUARTERS_HULLMOD_ID,
            MEMBER_FULL_HULLMOD_ID
    };

    /** Every Nomad hullmod id, flagship included. */
    public static final String[] ALL_HULLMOD_IDS = {
            FLAGSHIP_HULLMOD_ID,
            MEMBER_HULLMOD_ID,
            MEMBER_HOLD_HULLMOD_ID,
            MEMBER_QUARTERS_HULLMOD_ID,
            MEMBER_FULL_HULLMOD_ID
    };

    /** Fleet memory flag marking a Nomad fleet. */
    public static final String NOMAD_FLEET_FLAG = "$nomad_isNomadFleet";

    /** Live references (transient); this is a cache. */
    private transient FleetMemberAPI flagship;
    /**
     * After a load both fields start null until rescanForFlagship or eagerUpdate fills them.
     */
    private transient CampaignFleetAPI flagshipFleet;

    public static NomadManager getInstance() {
        SectorAPI s = Global.getSector();
        if (s == null) return null;
        Object o = s.getMemoryWithoutUpdate().get(KEY);
        // An object of any other type under KEY is replaced by a new manager.
        if (o instanceof NomadManager) return (NomadManager) o;
        NomadManager m = new NomadManager();
        // Created and stored on first access, so a non-null sector always yields a manager.
        s.getMemoryWithoutUpdate().set(KEY, m);
        return m;
    }

    public boolean flagshipExists() {
        // Validation only clears the cache and does not rescan, so this stays false until a rescan
        // or eager update.
        validateFlagship();
        return flagship != null;
    }

    public FleetMemberAPI getFlagshipMember() {
        validateFlagship();
        return flagship;
    }

    public CampaignFleetAPI getFlagshipFleet() {
        validateFlagship();
        return flagshipFleet;
    }

    /**
     * Ensure cached refs are still in sync with reality. If the cached FleetMemberAPI loses the
     * nomad_flagship hullmod, clear cache so caller path can re-acquire.
     */
    private void validateFlagship() {
        // Both fields are cleared together, so the fleet is never kept without its flagship.
        if (flagship != null && (flagship.getVariant() == null
                || !flagship.getVariant().hasHullMod(FLAGSHIP_HULLMOD_ID))) {
            flagship = null;
            flagshipFleet = null;
        }
    }

    /**
     * Re-acquires the flagship: first from the cached Nomad fleet if it is still in the world, then
     * the player fleet, then eligible fleets in star systems and hyperspace, then mothballed ships in
     * any market's submarkets.
     */
    public void rescanForFlagship() {
        SectorAPI sector = Global.getSector();
        if (sector == null) {
            flagship = null;
            flagshipFleet = null;
            return;
        }

        // A cached Nomad fleet other than the player's, still in the world, is checked first.
        if (flagshipFleet != null && flagshipFleet != sector.getPlayerFleet()
                && flagshipFleet.getContainingLocation() != null
                && flagshipFleet.getMemoryWithoutUpdate().getBoolean(NOMAD_FLEET_FLAG)) {
            FleetMemberAPI fm = findFlagshipIn(flagshipFleet.getFleetData());
            // On a hit the cached fleet is kept and only the member is refreshed.
            if (fm != null) { flagship = fm; return; }
        }
        // From here the walk starts over, so a scan that finds nothing leaves the cache empty.
        flagship = null;
        flagshipFleet = null;

        // Tier 1: the player fleet.
        CampaignFleetAPI playerFleet = sector.getPlayerFleet();
        if (playerFleet != null) {
            FleetMemberAPI fm = findFlagshipIn(playerFleet.getFleetData());
            if (fm != null) { flagship = fm; flagshipFleet = playerFleet; return; }
        }

        // Tier 2: player, player-faction or Nomad fleets in star systems and hyperspace.
        for (StarSystemAPI sys : sector.getStarSystems()) {
            // scanFleets sets both fields on a hit; star systems are searched before hyperspace.
            if (scanFleets(sys.getFleets())) return;
        }
        if (scanFleets(sector.getHyperspace().getFleets())) return;

        // Tier 3: mothballed ships in market submarkets.
        if (sector.getEconomy() != null) outer:
            for (MarketAPI market : sector.getEconomy().getMarketsCopy()) {
                // Every submarket is searched here, not just storage, and the first match in
                // market order wins.
                for (SubmarketAPI sub : market.getSubmarketsCopy()) {
                    CargoAPI cargo = sub.getCargo();
                    if (cargo == null) continue;
                    FleetMemberAPI fm = findFlagshipIn(cargo.getMothballedShips());
                    // A mothballed flagship belongs to no fleet, so the fleet stays null.
                    if (fm != null) { flagship = fm; flagshipFleet = null; break outer; }
                }
            }

    }

    private boolean scanFleets(List<CampaignFleetAPI> fleets) {
        if (fleets == null) return false;
        SectorAPI sector = Global.getSector();
        for (CampaignFleetAPI fleet : fleets) {
            if (fleet == null) continue;
            // Other factions' fleets are skipped even when one holds a ship with the flagship
            // hullmod.
            boolean eligible = fleet.isPlayerFleet()
                    || fleet.getFaction() == sector.getPlayerFaction()
                    || fleet.getMemoryWithoutUpdate().getBoolean(NOMAD_FLEET_FLAG);
            if (!eligible) continue;
            FleetMemberAPI fm = findFlagshipIn(fleet.getFleetData());
            if (fm != null) { flagship = fm; flagshipFleet = fleet; return true; }
        }
        return false;
    }

    /**
     * Eager cache update. When {@code active} and {@code member} carries nomad_flagship, caches it
     * and, once its fleet is known, caches the fleet and unpauses the Nomad data. Otherwise clears
     * the cache if {@code member} is the cached flagship, so the next read re-walks.
     */
    public void eagerUpdate(FleetMemberAPI member, boolean active) {
        if (member == null) return;
        if (active) {
            if (member.getVariant() != null
                    && member.getVariant().hasHullMod(FLAGSHIP_HULLMOD_ID)) {
                // Switching to a different member drops the old fleet, so it is never paired with
                // the wrong flagship.
                if (member != flagship) flagshipFleet = null;
                flagship = member;
                com.fs.starfarer.api.campaign.FleetDataAPI fd = member.getFleetData();
                CampaignFleetAPI fleet = fd != null ? fd.getFleet() : null;
                // A member with no fleet yet leaves the fleet null until a later call supplies it.
                if (fleet != null) {
                    flagshipFleet = fleet;
                    // A flagship back in a fleet resumes a paused flotilla.
                    if (NomadFleetData.exists()) {
                        NomadFleetData data = NomadFleetData.getInstance();
                        // This path only ever unpauses and never pauses.
                        if (data.isPaused()) {
                            data.setPaused(false);
                        }
                    }
                }
            }
        } else if (member == flagship) {
            // Deactivating any member other than the cached flagship leaves the cache alone.
            flagship = null;
            flagshipFleet = null;
        }
    }

    private static FleetMemberAPI findFlagshipIn(com.fs.starfarer.api.campaign.FleetDataAPI fd) {
        if (fd == null) return null;
        for (FleetMemberAPI m : fd.getMembersListCopy()) {
            // When several members carry the hullmod, the first in list order wins.
            if (m != null && m.getVariant() != null && m.getVariant().hasHullMod(FLAGSHIP_HULLMOD_ID)) {
                return m;
            }
        }
        return null;
    }
}
