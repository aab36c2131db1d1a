package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.ItemRow;
import nomad.campaign.econ.Work;
import nomad.campaign.split.NomadSplitter;
import nomad.campaign.tables.ItemTable;
import nomad.data.NomadFleetData;

/**
 * The flotilla's colony items: which ones the player holds and where, installing one, and what each
 * one does.
 *
 * <p>The colony items are the rows of the items table ({@link ItemTable}); when no table could be read,
 * this mod's own roster ({@link Work#ITEMS}). AI cores are commodities, every other item a special item.
 */
public final class NomadItems {

    private static final String NS = "nomad_items";
    private static final String STORAGE_SUBMARKET = "storage";

    /** AI cores: commodities, installed and returned with the commodity calls. */
    private static final List<String> CORES = Arrays.asList(Work.ALPHA_CORE, Work.BETA_CORE, Work.GAMMA_CORE);

    /** Items whose effect the production rules apply by id. */
    private static final List<String> BUILT_IN = Arrays.asList(
            Work.SOIL_NANITES, Work.BIOFACTORY_EMBRYO, Work.SYNCHROTRON, Work.CATALYTIC_CORE,
            Work.CORRUPTED_NANOFORGE, Work.PRISTINE_NANOFORGE, Work.FULLERENE_SPOOL, Work.ORBITAL_FUSION_LAMP,
            Work.MANTLE_BORE, Work.PLASMA_DYNAMO, Work.CRYOARITHMETIC_ENGINE, Work.DEALMAKER_HOLOSUITE,
            Work.DRONE_REPLICATOR, Work.ALPHA_CORE, Work.BETA_CORE, Work.GAMMA_CORE);

    private NomadItems() {}

    /** Where an owned item is held. */
    public enum Where {
        /** The player fleet's cargo. */
        FLEET,
        /** The flotilla's own stores. */
        FLOTILLA,
        /** The cargo of the detached flotilla fleet. */
        DETACHED,
        /** A colony's storage. */
        STORAGE
    }

    /** One colony item held in one place. */
    public static final class Owned {
        /** The item id. */
        public final String id;
        /** True when installing it would change something. */
        public final boolean effective;
        /** Where it is held. */
        public final Where where;
        /** The colony's name when {@link #where} is {@link Where#STORAGE}, else null. */
        public final String marketName;

        Owned(String id, boolean effective, Where where, String marketName) {
            this.id = id;
            this.effective = effective;
            this.where = where;
            this.marketName = marketName;
        }
    }

    /** A cargo that holds items, and where it is. */
    private static final class Place {
        final CargoAPI cargo;
        final Where where;
        final String marketName;

        Place(CargoAPI cargo, Where where, String marketName) {
            this.cargo = cargo;
            this.where = where;
            this.marketName = marketName;
        }
    }

    /**
     * The colony items the player holds, one entry per item and place: the player fleet's cargo, the
     * flotilla's stores, the detached flotilla fleet and colony storage, in that order.
     */
    public static List<Owned> owned(NomadFleetData fd) {
        List<Owned> out = new ArrayList<Owned>();
        List<String> ids = universe();
        for (Place p : places(fd)) {
            for (String id : ids) {
                if (quantity(p.cargo, id) >= 1f) {
                    out.add(new Owned(id, wouldChange(fd, id), p.where, p.marketName));
                }
            }
        }
        return out;
    }

    /**
     * Installs one unit of {@code id}: takes it from the first place that holds it (in {@link #owned}
     * order) and adds it to the installed items.
     *
     * @return false when none is held or installing it would change nothing.
     */
    public static boolean install(NomadFleetData fd, String id) {
        if (fd == null || id == null || !wouldChange(fd, id)) return false;
        for (Place p : places(fd)) {
            if (quantity(p.cargo, id) < 1f) continue;
            if (isCore(id)) {
                p.cargo.removeCommodity(id, 1f);
            } else {
                p.cargo.removeItems(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData(id, null), 1f);
            }
            fd.getInstalledItems().add(id);
            return true;
        }
        return false;
    }

    /** True when {@code id} is installed in the flotilla. */
    public static boolean isInstalled(NomadFleetData fd, String id) {
        return fd != null && fd.getInstalledItems().contains(id);
    }

    /** True for an AI core (a commodity rather than a special item). */
    public static boolean isCore(String id) {
        return CORES.contains(id);
    }

    /** True when the game still has a spec for the item (commodity spec for a core, else special item). */
    public static boolean gameDefines(String id) {
        if (id == null) return false;
        try {
            if (isCore(id)) return Global.getSettings().getCommoditySpec(id) != null;
            return Global.getSettings().getSpecialItemSpec(id) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The game's name for the item; an id the game does not know reads as itself. */
    public static String displayName(String id) {
        if (id == null) return "";
        try {
            String name = isCore(id)
                    ? Global.getSettings().getCommoditySpec(id).getName()
                    : Global.getSettings().getSpecialItemSpec(id).getName();
            if (name != null && !name.isEmpty()) return name;
        } catch (RuntimeException e) {
            // No spec for it: fall through to the id.
        }
        return id;
    }

    /**
     * True for a colony-item id with a flotilla effect: a built-in item, or an items-table row with an
     * efficiency bonus or an effect class. False for commodity and Work ids.
     */
    public static boolean isEffective(String id) {
        if (id == null || !universe().contains(id)) return false;
        if (BUILT_IN.contains(id)) return true;
        ItemRow row = ItemTable.row(id);
        return row != null && (row.efficiency != 0f || !row.plugin.isEmpty());
    }

    /**
     * One line on what the item does, with its current numbers: the built-in items from the production
     * constants, otherwise the items table's effect text.
     */
    public static String effectLine(String id, EconConstants c) {
        String line = builtInLine(id, c);
        Float eff = c == null ? null : c.itemEfficiency.get(id);
        if (line == null) {
            ItemRow row = ItemTable.row(id);
            if (row != null && !row.effect.isEmpty()) return row.effect;
            if (eff != null && eff != 0f) return NomadStrings.get(NS, "it_effect_efficiency", signedPct(eff));
            return NomadStrings.get(NS, "it_effect_none");
        }
        if (eff != null && eff != 0f) {
            line = line + NomadStrings.get(NS, "it_effect_plus_efficiency", signedPct(eff));
        }
        return line;
    }

    // ---- internals ----------------------------------------------------------------------------

    /** The line for an item the production rules handle by id, or null for any other id. */
    private static String builtInLine(String id, EconConstants c) {
        if (c == null || id == null) return null;
        float im = c.itemEffectMult(NomadSettings.isStory());
        switch (id) {
            case Work.SOIL_NANITES:
                return NomadStrings.get(NS, "it_effect_soil_nanites", pct(c.itemSoilNanitesFood * im));
            case Work.BIOFACTORY_EMBRYO:
                return NomadStrings.get(NS, "it_effect_biofactory_embryo",
                        pct(c.itemBiofactoryFood * im), pct(c.itemBiofactoryLuxury * im));
            case Work.SYNCHROTRON:
                return NomadStrings.get(NS, "it_effect_synchrotron", pct(cut(c.itemSynchrotronFuelInput * im)));
            case Work.CATALYTIC_CORE:
                return NomadStrings.get(NS, "it_effect_catalytic_core", pct(cut(c.itemCatalyticCoreOreInput * im)));
            case Work.CORRUPTED_NANOFORGE:
                return NomadStrings.get(NS, "it_effect_corrupted_nanoforge",
                        pct(c.itemCorruptedNanoforgeSupplies * im), pct(c.itemCorruptedNanoforgeAutoforge * im),
                        NomadUi.i(c.autoforgeDmodCorrupted));
            case Work.PRISTINE_NANOFORGE:
                return NomadStrings.get(NS, "it_effect_pristine_nanoforge",
                        pct(c.itemPristineNanoforgeSupplies * im), pct(c.itemPristineNanoforgeAutoforge * im),
                        NomadUi.i(c.autoforgeDmodPristine));
            case Work.FULLERENE_SPOOL:
                return NomadStrings.get(NS, "it_effect_fullerene_spool", pct(c.itemFullereneSpoolStorage * im));
            case Work.ORBITAL_FUSION_LAMP:
                return NomadStrings.get(NS, "it_effect_orbital_fusion_lamp", pct(c.itemOrbitalFusionLampBerths));
            case Work.MANTLE_BORE:
                return NomadStrings.get(NS, "it_effect_mantle_bore", pct(c.itemMantleBoreMining * im));
            case Work.PLASMA_DYNAMO:
                return NomadStrings.get(NS, "it_effect_plasma_dynamo", pct(c.itemPlasmaDynamoVolatiles * im));
            case Work.CRYOARITHMETIC_ENGINE:
                return NomadStrings.get(NS, "it_effect_cryoarithmetic_engine",
                        pct(c.itemCryoarithmeticAutoforgeSpeed * im));
            case Work.DEALMAKER_HOLOSUITE:
                return NomadStrings.get(NS, "it_effect_dealmaker_holosuite",
                        pct(c.itemDealmakerCredits * im), pct(cut(c.itemDealmakerAutoforgeCost * im)));
            case Work.DRONE_REPLICATOR:
                return NomadStrings.get(NS, "it_effect_drone_replicator", pct(c.itemDroneReplicatorStaff));
            case Work.ALPHA_CORE:
                return NomadStrings.get(NS, "it_effect_core", pct(c.itemCoreStaffAlpha));
            case Work.BETA_CORE:
                return NomadStrings.get(NS, "it_effect_core", pct(c.itemCoreStaffBeta));
            case Work.GAMMA_CORE:
                return NomadStrings.get(NS, "it_effect_core", pct(c.itemCoreStaffGamma));
            default:
                return null;
        }
    }

    /** The colony-item ids: the items table's, or this mod's own roster when no table was read. */
    private static List<String> universe() {
        List<String> ids = ItemTable.ids();
        return ids.isEmpty() ? Work.ITEMS : ids;
    }

    /**
     * True when installing {@code id} would change something: it has an effect, is not installed
     * already, and is not a corrupted nanoforge beside a pristine one.
     */
    private static boolean wouldChange(NomadFleetData fd, String id) {
        if (!isEffective(id) || isInstalled(fd, id)) return false;
        return !(Work.CORRUPTED_NANOFORGE.equals(id) && isInstalled(fd, Work.PRISTINE_NANOFORGE));
    }

    /** Every cargo the player's items can be held in, in install order. */
    private static List<Place> places(NomadFleetData fd) {
        List<Place> out = new ArrayList<Place>();
        SectorAPI sector = Global.getSector();
        if (sector == null) return out;
        CampaignFleetAPI player = sector.getPlayerFleet();
        if (player != null && player.getCargo() != null) out.add(new Place(player.getCargo(), Where.FLEET, null));
        if (fd != null && fd.getFlotillaCargo() != null) out.add(new Place(fd.getFlotillaCargo(), Where.FLOTILLA, null));
        if (fd != null && fd.isDetached()) {
            CampaignFleetAPI detached = NomadSplitter.findDetachedFleet();
            if (detached != null && detached != player && detached.getCargo() != null) {
                out.add(new Place(detached.getCargo(), Where.DETACHED, null));
            }
        }
        if (sector.getEconomy() != null) {
            for (MarketAPI market : sector.getEconomy().getMarketsCopy()) {
                for (SubmarketAPI sub : market.getSubmarketsCopy()) {
                    if (!STORAGE_SUBMARKET.equals(sub.getSpecId()) || sub.getCargo() == null) continue;
                    out.add(new Place(sub.getCargo(), Where.STORAGE, market.getName()));
                }
            }
        }
        return out;
    }

    /** Units of the item in the cargo. */
    private static float quantity(CargoAPI cargo, String id) {
        if (isCore(id)) return cargo.getCommodityQuantity(id);
        return cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData(id, null));
    }

    private static float cut(float reduction) {
        return Math.min(1f, reduction);
    }

    private static String pct(float v) {
        return NomadUi.pct(v);
    }

    private static String signedPct(float v) {
        return (v >= 0f ? "+" : "") + NomadUi.pct(v);
    }
}
