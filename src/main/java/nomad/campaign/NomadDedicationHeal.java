package nomad.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.listeners.CoreUITabListener;
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.VariantSource;

import java.util.LinkedHashSet;
import java.util.Set;

import nomad.data.NomadFleetData;
import nomad.ui.NomadUi;

/**
 * Keeps each Nomad ship's dedication tag in sync with the dedication stored in {@link NomadFleetData}.
 * Runs whenever a core UI tab is about to open and whenever the refit screen saves a variant.
 */
public class NomadDedicationHeal implements CoreUITabListener, RefitScreenListener {

    @Override
    public void reportAboutToOpenCoreTab(CoreUITabId tab, Object param) {
        heal();
    }

    @Override
    public void reportFleetMemberVariantSaved(FleetMemberAPI member, MarketAPI market) {
        heal();
    }

    public static void heal() {
        SectorAPI sector = Global.getSector();
        // Listeners can fire before a sector or the Nomad data exists, and healing then does
        // nothing.
        if (sector == null || NomadFleetData.getOrNull() == null) return;

        healFleet(sector.getPlayerFleet());
        // The flotilla may be a separate fleet from the player's.
        CampaignFleetAPI flotilla = NomadUi.flotillaFleet();
        // This check keeps a flotilla that is the player fleet from being healed a second time.
        if (flotilla != null && flotilla != sector.getPlayerFleet()) healFleet(flotilla);
        // This covers mothballed ships in every submarket of the docked market. A null market is
        // ignored.
        healMarket(NomadUi.dockedMarket());
    }

    /**
     * Collects the ids of every member still present in the sector (fleets in star systems and hyperspace,
     * plus mothballed ships in player-held submarkets), heals the current ships, then drops stored
     * dedications whose ships no longer exist.
     */
    public static void reconcileOnLoad() {
        SectorAPI sector = Global.getSector();
        NomadFleetData data = NomadFleetData.getOrNull();
        if (sector == null || data == null) return;

        // A set, so a member reached through more than one fleet list counts once.
        Set<String> liveIds = new LinkedHashSet<String>();
        collect(liveIds, sector.getPlayerFleet());
        for (StarSystemAPI system : sector.getStarSystems()) {
            collectFleets(liveIds, system.getFleets());
        }
        collectFleets(liveIds, sector.getHyperspace().getFleets());
        if (sector.getEconomy() != null) {
            for (MarketAPI market : sector.getEconomy().getMarketsCopy()) {
                collectMarket(liveIds, market);
            }
        }

        // Healing runs before pruning, so the tags of current ships are adopted or rewritten
        // first. Only ids missing from liveIds are then pruned.
        heal();
        int pruned = data.reconcileDedication(liveIds);
        if (pruned > 0) {
            Global.getLogger(NomadDedicationHeal.class).warn("Nomad Flotilla: dropped " + pruned
                    + " stored ship dedication(s) for ships that no longer exist (most likely lost in battle);"
                    + " every ship still in the fleet keeps its own percentages.");
        }
    }

    /** Collects the ids of mothballed ships in the player-held submarkets of {@code market}. */
    private static void collectMarket(Set<String> liveIds,
                                      MarketAPI market) {
        if (market == null) return;
        for (SubmarketAPI submarket : market.getSubmarketsCopy()) {
            // Ships in submarkets that are not player-held are not counted as live, so their
            // stored dedications can be pruned.
            if (!playerHeld(market, submarket)) continue;
            CargoAPI cargo = submarket.getCargo();
            if (cargo == null || cargo.getMothballedShips() == null) continue;
            for (FleetMemberAPI mem : cargo.getMothballedShips().getMembersListCopy()) {
                collectMember(liveIds, mem);
            }
        }
    }

    /** True for a storage submarket, or for any submarket of a player-owned market. */
    private static boolean playerHeld(MarketAPI market, SubmarketAPI submarket) {
        if (submarket == null || submarket.getSpecId() == null) return false;
        // A player-owned market makes every one of its submarkets count, not only storage.
        return "storage".equals(submarket.getSpecId()) || market.isPlayerOwned();
    }

    private static void collectFleets(Set<String> liveIds,
                                      java.util.List<CampaignFleetAPI> fleets) {
        if (fleets == null) return;
        for (CampaignFleetAPI fleet : fleets) collect(liveIds, fleet);
    }

    private static void collect(Set<String> liveIds, CampaignFleetAPI fleet) {
        if (fleet == null || fleet.getFleetData() == null) return;
        for (FleetMemberAPI mem : fleet.getFleetData().getMembersListCopy()) {
            collectMember(liveIds, mem);
        }
    }

    private static void collectMember(Set<String> liveIds, FleetMemberAPI member) {
        if (member == null || member.getId() == null) return;
        liveIds.add(member.getId());
    }

    private static void healFleet(CampaignFleetAPI fleet) {
        if (fleet == null || fleet.getFleetData() == null) return;
        for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
            healMember(member);
        }
    }

    private static void healMarket(MarketAPI market) {
        if (market == null) return;
        for (SubmarketAPI sub : market.getSubmarketsCopy()) {
            CargoAPI cargo = sub.getCargo();
            if (cargo == null || cargo.getMothballedShips() == null) continue;
            for (FleetMemberAPI member : cargo.getMothballedShips().getMembersListCopy()) {
                healMember(member);
            }
        }
    }

    /**
     * Heals one Nomad member: records the variant's dedication tag when nothing is stored yet, otherwise
     * rewrites the tag onto an owned variant whenever it differs from the stored dedication.
     */
    public static void healMember(FleetMemberAPI member) {
        if (member == null || member.getId() == null || member.getVariant() == null) return;
        ShipVariantAPI variant = member.getVariant();
        // Only the flagship hullmod and the base member hullmod are checked here.
        if (!variant.hasHullMod(NomadManager.FLAGSHIP_HULLMOD_ID) && !variant.hasHullMod(NomadManager.MEMBER_HULLMOD_ID)) return;

        String stored = NomadDedication.stored(member);
        float[] tag = NomadDedication.parse(tagOf(variant));
        if (stored == null) {
            // Nothing stored yet: adopt the tag's percentages as the stored record.
            if (tag != null) NomadFleetData.getInstance().getDedication().put(member.getId(), (int) tag[0] + ":" + (int) tag[1]);
            return;
        }

        float[] storedPct = NomadDedication.parseValue(stored);
        // A stored value that cannot be parsed leaves the variant untouched.
        if (storedPct == null) return;

        // The tag already matches the stored record.
        if (tag != null && (int) tag[0] == (int) storedPct[0] && (int) tag[1] == (int) storedPct[1]) return;

        // The tag is written onto a variant owned by this member, never onto a stock or
        // other-sourced one.
        ShipVariantAPI owned = ownedVariant(member);
        NomadDedication.write(member, owned, storedPct[0], storedPct[1]);
        // Refreshes the member's stats after its variant has changed.
        member.updateStats();
    }

    /**
     * Returns a REFIT-sourced variant owned by the member, first cloning a stock or otherwise sourced
     * variant and setting the clone on the member.
     */
    private static ShipVariantAPI ownedVariant(FleetMemberAPI member) {
        ShipVariantAPI variant = member.getVariant();
        if (!variant.isStockVariant() && variant.getSource() == VariantSource.REFIT) return variant; // already owned
        variant = variant.clone();
        variant.setSource(VariantSource.REFIT);
        member.setVariant(variant, false, false);
        return variant;
    }

    /** The member's {@code "nomad_dedication:<parent>:<children>"} tag, or null. */
    private static String tagOf(ShipVariantAPI variant) {
        if (variant.getTags() == null) return null;
        for (String tag : variant.getTags()) {
            // Only the first matching tag is used when a variant carries several.
            if (tag != null && tag.startsWith("nomad_dedication:")) return tag;
        }
        return null;
    }
}
