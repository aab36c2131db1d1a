// Stand-in for Starsector's com.fs.starfarer.api.campaign.SectorAPI: the campaign world.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The campaign world: the player's fleet and person, star systems and hyperspace, clock,
 * memory, persistent data, economy, factions, intel, and what the mod registers (transient
 * scripts, listeners, plugins). Transient registrations are dropped by {@link #dropTransient()},
 * which is what a reload does.
 */
public class SectorAPI {

    private final CampaignClockAPI clock;
    private final LocationAPI hyperspace = new LocationAPI("hyperspace", "超空间", true);
    private final List<StarSystemAPI> starSystems = new ArrayList<StarSystemAPI>();
    private final MemoryAPI memory = new MemoryAPI();
    private final Map<String, Object> persistentData = new LinkedHashMap<String, Object>();
    private final List<EveryFrameScript> transientScripts = new ArrayList<EveryFrameScript>();
    private final Map<CampaignEventListener, Boolean> listeners = new LinkedHashMap<CampaignEventListener, Boolean>();
    private final ListenerManagerAPI listenerManager = new ListenerManagerAPI();
    private final List<CampaignPlugin> plugins = new ArrayList<CampaignPlugin>();
    private final IntelManagerAPI intelManager = new IntelManagerAPI();
    private final EconomyAPI economy = new EconomyAPI();
    private final Map<String, FactionAPI> factions = new LinkedHashMap<String, FactionAPI>();
    private CampaignFleetAPI playerFleet;
    private PersonAPI playerPerson;
    private CampaignUIAPI campaignUI;

    /** A new, empty sector with its clock at {@code clock}, and the player and neutral factions. */
    public SectorAPI(CampaignClockAPI clock) {
        this.clock = clock;
        addFaction(new FactionAPI("player"));
        addFaction(new FactionAPI("neutral"));
    }

    /** A new, empty sector with its clock at the default start date. */
    public SectorAPI() {
        this(new CampaignClockAPI());
    }

    // ---- the player ----

    /** The player's fleet, or null. */
    public CampaignFleetAPI getPlayerFleet() {
        return playerFleet;
    }

    /** Host hook: sets the player's fleet (marks it as such). */
    public void setPlayerFleet(CampaignFleetAPI fleet) {
        if (playerFleet != null && playerFleet != fleet) playerFleet.setPlayerFleet(false);
        playerFleet = fleet;
        if (fleet != null) fleet.setPlayerFleet(true);
    }

    /** The player's person (made by the factory on first use). */
    public PersonAPI getPlayerPerson() {
        if (playerPerson == null) playerPerson = Global.getFactory().createPerson();
        return playerPerson;
    }

    /** The player's character stats. */
    public MutableCharacterStatsAPI getPlayerStats() {
        return getPlayerPerson().getStats();
    }

    /** The player's faction. */
    public FactionAPI getPlayerFaction() {
        return getFaction("player");
    }

    // ---- places ----

    /** The star systems. */
    public List<StarSystemAPI> getStarSystems() {
        return new ArrayList<StarSystemAPI>(starSystems);
    }

    /** Creates a star system placed at ({@code hx}, {@code hy}) in hyperspace. */
    public StarSystemAPI createStarSystem(String id, String name, float hx, float hy) {
        StarSystemAPI s = new StarSystemAPI(id, name, hx, hy);
        starSystems.add(s);
        return s;
    }

    /** Hyperspace. */
    public LocationAPI getHyperspace() {
        return hyperspace;
    }

    // ---- time, memory, data ----

    /** The campaign clock. */
    public CampaignClockAPI getClock() {
        return clock;
    }

    /** The sector's global memory, without refreshing it first. */
    public MemoryAPI getMemoryWithoutUpdate() {
        return memory;
    }

    /** Data kept with the save (the live map). */
    public Map<String, Object> getPersistentData() {
        return persistentData;
    }

    // ---- economy, factions, intel, UI ----

    /** The economy. */
    public EconomyAPI getEconomy() {
        return economy;
    }

    /** The faction with this id, or null. */
    public FactionAPI getFaction(String id) {
        return factions.get(id);
    }

    /** Host hook: adds (or replaces) a faction. */
    public void addFaction(FactionAPI faction) {
        factions.put(faction.getId(), faction);
    }

    /** The player's intel. */
    public IntelManagerAPI getIntelManager() {
        return intelManager;
    }

    /** The campaign UI (created on first use unless the host set one). */
    public CampaignUIAPI getCampaignUI() {
        if (campaignUI == null) campaignUI = new CampaignUIAPI();
        return campaignUI;
    }

    /** Host hook: sets the campaign UI. */
    public void setCampaignUI(CampaignUIAPI ui) {
        this.campaignUI = ui;
    }

    // ---- scripts ----

    /** Adds a script dropped on reload. */
    public void addTransientScript(EveryFrameScript script) {
        if (script != null && !transientScripts.contains(script)) transientScripts.add(script);
    }

    /** True if a transient script of this class is running. */
    public boolean hasTransientScript(Class<?> c) {
        for (EveryFrameScript s : transientScripts) if (c.isInstance(s)) return true;
        return false;
    }

    /** Host hook: every script, for the host to advance. */
    public List<EveryFrameScript> getAllScripts() {
        return new ArrayList<EveryFrameScript>(transientScripts);
    }

    /** Host hook: drops the scripts that report they are done. */
    public void removeDoneScripts() {
        transientScripts.removeIf(EveryFrameScript::isDone);
    }

    // ---- campaign event listeners ----

    /** Adds a listener kept with the save. */
    public void addListener(CampaignEventListener listener) {
        if (listener != null && !listeners.containsKey(listener)) listeners.put(listener, false);
    }

    /** Adds a listener dropped on reload. */
    public void addTransientListener(CampaignEventListener listener) {
        if (listener != null && !listeners.containsKey(listener)) listeners.put(listener, true);
    }

    /** Every campaign event listener, kept and transient. */
    public List<CampaignEventListener> getAllListeners() {
        return new ArrayList<CampaignEventListener>(listeners.keySet());
    }

    /** The typed listener registry. */
    public ListenerManagerAPI getListenerManager() {
        return listenerManager;
    }

    // ---- campaign plugins ----

    /** Registers a campaign plugin; one with the same non-null id is replaced. */
    public void registerPlugin(CampaignPlugin plugin) {
        if (plugin == null) return;
        if (plugin.getId() != null) {
            plugins.removeIf(p -> plugin.getId().equals(p.getId()));
        }
        if (!plugins.contains(plugin)) plugins.add(plugin);
    }

    /** Host hook: the registered campaign plugins. */
    public List<CampaignPlugin> getPlugins() {
        return new ArrayList<CampaignPlugin>(plugins);
    }

    /** Host hook: the dialog plugin offered at the highest priority for {@code target}, or null. */
    public InteractionDialogPlugin pickInteractionDialogPlugin(SectorEntityToken target) {
        PluginPick<InteractionDialogPlugin> best = null;
        for (CampaignPlugin p : plugins) {
            PluginPick<InteractionDialogPlugin> pick = p.pickInteractionDialogPlugin(target);
            if (pick == null || pick.plugin == null) continue;
            if (best == null || pick.priority.ordinal() > best.priority.ordinal()) best = pick;
        }
        return best != null ? best.plugin : null;
    }

    // ---- host ----

    /**
     * Host hook: what a reload drops: transient scripts, transient listeners (here and in the
     * listener manager) and transient plugins.
     */
    public void dropTransient() {
        transientScripts.clear();
        listeners.values().removeIf(Boolean::booleanValue);
        listenerManager.removeTransient();
        plugins.removeIf(CampaignPlugin::isTransient);
    }
}
