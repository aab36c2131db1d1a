// The driver: the host's part of the Starsector stand-in. It loads a mod folder as the game does,
// starts a new game, advances time and lets a caller do what a player does.
package driver;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.campaign.listeners.ColonyInteractionListener;
import com.fs.starfarer.api.campaign.listeners.EconomyTickListener;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.ui.UiHost;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** One running game: the mod loaded from its folder, a sector, and a clock that moves in frames. */
public final class Game {

    /** Game seconds per campaign day, as the game runs at normal speed. */
    public static final float SECONDS_PER_DAY = 10f;
    /** One frame, in seconds. */
    public static final float FRAME = 1f;

    public final SettingsAPI settings;
    public final BaseModPlugin plugin;
    public SectorAPI sector;
    public StarSystemAPI system;
    public PlanetAPI planet;
    public MarketAPI colony;
    public CampaignFleetAPI player;
    public boolean paused;

    private int ticksThisMonth;
    private float dayOfMonth;

    private Game(SettingsAPI settings, BaseModPlugin plugin) {
        this.settings = settings;
        this.plugin = plugin;
    }

    /**
     * Loads the mod in {@code modFolder} through its mod_info.json, with LunaLib and Captain's
     * Quarters on or off, and any {@code otherMods} folders installed and enabled after it,
     * creates its plugin and calls {@code onApplicationLoad}.
     */
    public static Game load(File modFolder, boolean lunaLib, boolean captainsQuarters, File... otherMods)
            throws Exception {
        SettingsAPI settings = new SettingsAPI(new File(modFolder, "stubs"));
        Global.setSettings(settings);
        Global.setSector(null);
        settings.addMod("lunalib", null, lunaLib);
        settings.addMod("captains_quarters", null, captainsQuarters);
        settings.addModFolder(modFolder, true);
        for (File other : otherMods) settings.addModFolder(other, true);
        JSONObject info = new JSONObject(Files.readString(new File(modFolder, "mod_info.json").toPath(),
                StandardCharsets.UTF_8));
        BaseModPlugin plugin = (BaseModPlugin) Class.forName(info.getString("modPlugin"))
                .getDeclaredConstructor().newInstance();
        plugin.onApplicationLoad();
        return new Game(settings, plugin);
    }

    /**
     * Starts a new game: a sector with a star system, a planet with a colony market and its storage,
     * hyperspace, and the player's fleet of one {@code hullId} ship beside the colony; then
     * {@code onNewGame} and {@code onGameLoad(true)}.
     */
    public void newGame(String hullId) {
        sector = new SectorAPI();
        Global.setSector(sector);
        system = sector.createStarSystem("corvus", "Corvus", 0f, 0f);
        system.initStar("corvus_star", "star_yellow", 500f);
        planet = system.addPlanet("jangala", "Jangala", "jungle", 150f, 3000f, 0f);
        colony = new MarketAPI("jangala_market", "Jangala", 5);
        colony.setPrimaryEntity(planet);
        colony.addSubmarket("storage");
        colony.addSubmarket("open_market");
        colony.setPlayerOwned(true);
        colony.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
        colony.addCondition("ore_moderate");
        sector.getEconomy().addMarket(colony);

        player = new CampaignFleetAPI("player_fleet", "Your fleet", "player");
        system.spawnFleet(planet, 200f, 0f, player);
        sector.setPlayerFleet(player);
        player.getCargo().getCredits().add(100000f);
        player.getCargo().addCrew(200);
        player.getCargo().addSupplies(100f);
        player.getCargo().addFuel(100f);
        addShip(hullId);

        plugin.onNewGame();
        plugin.onGameLoad(true);
    }

    /**
     * A reload of the same save: a fresh campaign UI, transient scripts, listeners and plugins
     * dropped, then {@code onGameLoad(false)}.
     */
    public void reload() {
        sector.setCampaignUI(new CampaignUIAPI());
        sector.dropTransient();
        plugin.onGameLoad(false);
    }

    /** The campaign UI. */
    public CampaignUIAPI ui() {
        return sector.getCampaignUI();
    }

    // ---- time ----

    /** Advances the game by {@code days}, one frame at a time. */
    public void advanceDays(float days) {
        int frames = Math.round(days * SECONDS_PER_DAY / FRAME);
        for (int i = 0; i < frames; i++) frame(new ArrayList<>());
    }

    /** Advances one frame with these input events: scripts, fleet members' hull mods, the UI, the economy. */
    public void frame(List<InputEventAPI> events) {
        float amount = FRAME;
        float days = paused ? 0f : amount / SECONDS_PER_DAY;
        if (days > 0f) {
            sector.getClock().advance(days);
        }
        for (EveryFrameScript s : new ArrayList<>(sector.getAllScripts())) {
            if (s.isDone() || (paused && !s.runWhilePaused())) continue;
            s.advance(paused ? 0f : amount);
        }
        sector.removeDoneScripts();
        if (!paused) {
            for (FleetMemberAPI m : player.getFleetData().getMembersListCopy()) {
                m.advanceInCampaign(amount);
                m.getBuffManager().advance(days);
            }
        }
        sector.getIntelManager().advance();
        ui().advanceUI(amount, events);
        if (days > 0f) economy(days);
    }

    private void economy(float days) {
        int iters = settings.getInt("economyIterPerMonth");
        float perTick = CampaignClockAPI.DAYS_PER_MONTH / (float) iters;
        dayOfMonth += days;
        while (ticksThisMonth < iters && dayOfMonth >= (ticksThisMonth + 1) * perTick - 1e-4f) {
            for (EconomyTickListener l : listeners().getListeners(EconomyTickListener.class)) {
                l.reportEconomyTick(ticksThisMonth);
            }
            ticksThisMonth++;
        }
        if (ticksThisMonth >= iters) {
            for (EconomyTickListener l : listeners().getListeners(EconomyTickListener.class)) {
                l.reportEconomyMonthEnd();
            }
            MonthlyReport report = SharedData.getData().rollOverReport();
            player.getCargo().getCredits().add(report.computeNet());
            ticksThisMonth = 0;
            dayOfMonth -= CampaignClockAPI.DAYS_PER_MONTH;
        }
    }

    private ListenerManagerAPI listeners() {
        return sector.getListenerManager();
    }

    // ---- what a player does ----

    /** Adds a ship of this hull (or variant) id to the player's fleet. */
    public FleetMemberAPI addShip(String hullId) {
        FleetMemberAPI m = Global.getFactory().createFleetMember(FleetMemberType.SHIP, hullId);
        player.getFleetData().addFleetMember(m);
        return m;
    }

    /** Fits a hull mod as the refit screen does; null when it went on, else the reason it was refused. */
    public String fit(FleetMemberAPI member, String hullModId) {
        String problem = member.getFitProblem(hullModId);
        if (problem != null) return problem;
        member.fitHullMod(hullModId);
        return null;
    }

    /** Opens the colony's market as the player docks there. */
    public void openMarket(MarketAPI market) {
        ui().dockAt(market.getPrimaryEntity());
        for (ColonyInteractionListener l : listeners().getListeners(ColonyInteractionListener.class)) {
            l.reportPlayerOpenedMarket(market);
        }
    }

    /** Closes the market screen and undocks. */
    public void closeMarket(MarketAPI market) {
        for (ColonyInteractionListener l : listeners().getListeners(ColonyInteractionListener.class)) {
            l.reportPlayerClosedMarket(market);
        }
        if (ui().getCurrentInteractionDialog() != null) ui().getCurrentInteractionDialog().dismiss();
    }

    /** Buys {@code qty} of a commodity from the colony's open market at its base price. */
    public void buy(String commodityId, float qty) {
        float cost = qty * settings.getCommoditySpec(commodityId).getBasePrice();
        player.getCargo().getCredits().subtract(cost);
        player.getCargo().addCommodity(commodityId, qty);
        PlayerMarketTransaction t = new PlayerMarketTransaction();
        t.getBought().addCommodity(commodityId, qty);
        t.setCreditValue(-cost);
        for (ColonyInteractionListener l : listeners().getListeners(ColonyInteractionListener.class)) {
            l.reportPlayerMarketTransaction(t);
        }
        for (CampaignEventListener l : sector.getAllListeners()) l.reportPlayerMarketTransaction(t);
    }

    /**
     * Flies up to {@code fleet} and talks to it: the registered campaign plugins pick the dialog
     * plugin, which opens; the open dialog, or null when no plugin offers one.
     */
    public InteractionDialogAPI talkTo(CampaignFleetAPI fleet) {
        InteractionDialogPlugin p = sector.pickInteractionDialogPlugin(fleet);
        if (p == null || !ui().showInteractionDialog(p, fleet)) return null;
        return ui().getCurrentInteractionDialog();
    }

    /**
     * A battle of {@code fleet} against {@code enemy} in which {@code fleet} loses {@code lost}:
     * the ships leave it, its listeners hear of the battle, and a fleet left empty is destroyed.
     */
    public void battle(CampaignFleetAPI fleet, CampaignFleetAPI enemy, List<FleetMemberAPI> lost) {
        for (FleetMemberAPI m : lost) fleet.getFleetData().removeFleetMember(m);
        BattleAPI battle = new BattleAPI();
        fleet.notifyBattleOccurred(enemy, battle);
        if (fleet.getFleetData().getMembersListCopy().isEmpty()) {
            fleet.despawn(CampaignEventListener.FleetDespawnReason.DESTROYED_BY_BATTLE, battle);
        }
    }

    /**
     * Right-clicks one special item of this id in the player's cargo, as the cargo screen does:
     * the item spec's plugin is made and bound to the item; if it offers a right-click action, it
     * is asked whether the click uses the item up, the action runs, and one item is removed if so.
     * False when the player holds no such item or it has no right-click action.
     */
    public boolean rightClick(String itemId) throws Exception {
        SpecialItemData item =
                new SpecialItemData(itemId, null);
        CargoAPI cargo = player.getCargo();
        if (cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, item) < 1f) return false;
        String cls = settings.getSpecialItemSpec(itemId).getPluginClass();
        if (cls == null || cls.isEmpty()) return false;
        BaseSpecialItemPlugin p =
                (BaseSpecialItemPlugin) Class.forName(cls)
                        .getDeclaredConstructor().newInstance();
        p.init(item);
        if (!p.hasRightClickAction()) return false;
        boolean usedUp = p.shouldRemoveOnRightClickAction();
        p.performRightClickAction();
        if (usedUp) cargo.removeItems(CargoAPI.CargoItemType.SPECIAL, item, 1f);
        return true;
    }

    /**
     * The refit screen's tooltip for a hull mod over this member's ship, as text: the spec's
     * description with the script's {@code getDescriptionParam} values, then the script's
     * {@code addPostDescriptionSection}.
     */
    public String hullModTooltip(FleetMemberAPI member, String hullModId) {
        HullModSpecAPI spec = settings.getHullModSpec(hullModId);
        ShipAPI ship = new ShipAPI(member);
        TooltipMakerAPI t = new TooltipMakerAPI(400f, 0f, false);
        t.addPara(spec.formatDescription(ship.getHullSize()), 0f);
        spec.getEffect().addPostDescriptionSection(t, ship.getHullSize(), ship, 400f, false);
        return UiHost.print(t);
    }

    /** Reports an encounter's loot to the sector's campaign listeners, as the game does after a battle. */
    public void reportEncounterLoot(FleetEncounterContextPlugin context,
            CargoAPI loot) {
        for (CampaignEventListener l : sector.getAllListeners()) l.reportEncounterLootGenerated(context, loot);
    }

    /** Moves a ship from the player's fleet into the colony's storage, as the cargo screen does. */
    public void storeShip(FleetMemberAPI member) {
        player.getFleetData().removeFleetMember(member);
        colony.getSubmarket("storage").getCargo().getMothballedShips().addFleetMember(member);
    }

    // ---- screens ----

    /** The screen the player sees now: the campaign core or the open dialog's. */
    public UIComponentAPI screen() {
        return ui().activeCore();
    }

    /** Presses the button with this label or data on the screen, then runs a frame; false when there is none. */
    public boolean press(String labelOrData) {
        ButtonAPI b = UiHost.findButton(screen(), labelOrData);
        if (b == null) return false;
        UiHost.press(b);
        frame(new ArrayList<>());
        return true;
    }

    /** The screen as indented text. */
    public String print() {
        return UiHost.print(screen());
    }
}
