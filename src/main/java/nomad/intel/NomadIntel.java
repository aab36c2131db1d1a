/*
 * Keeps one intel entry for a founded fleet: a short card in the intel list and a tabbed
 * management screen as its large description. ensureExists adds the entry and, when a founding
 * dialog is pending and the UI is free, opens it on the Manual tab. createLargeDescription picks
 * the active tab, draws the tab bar and that tab's body, then restores the tab's saved scroll.
 * buttonPressConfirmed saves the scroll, then either switches tab or offers the press to the tab
 * handlers in turn and repaints. Tab code reads and writes the transient fields (autoforge
 * filters, scroll positions, revert snapshot) through the accessors below.
 */
package nomad.intel;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nomad.NomadStrings;
import nomad.campaign.split.NomadSplitter;
import nomad.data.NomadFleetData;
import nomad.topbar.NomadMgmtInjector;
import nomad.ui.NomadAutoforgeTab;
import nomad.ui.NomadConfirm;
import nomad.ui.NomadEconView;
import nomad.ui.NomadHistoryTab;
import nomad.ui.NomadItemsTab;
import nomad.ui.NomadManualTab;
import nomad.ui.NomadOverviewTab;
import nomad.ui.NomadTabbedPanels;
import nomad.ui.NomadUi;
import nomad.ui.NomadWorksTab;

/**
 * The fleet's Intel entry: a minimal list card plus the tabbed management screen.
 */
public class NomadIntel extends BaseIntelPlugin {

    /**
     * getIntelTags adds this tag, so the entry shows under this tag filter in the intel screen.
     */
    public static final String TAG = "Flotilla";

    // Tabs
    public static final String TAB_OVERVIEW  = "overview";
    public static final String TAB_WORKS     = "works";
    public static final String TAB_ITEMS     = "items";
    public static final String TAB_AUTOFORGE = "autoforge";
    public static final String TAB_HISTORY   = "history";
    /**
     * tabLabels gives the Manual label to any id it does not match, and createLargeDescription
     * draws the Overview body for any id it does not match.
     */
    public static final String TAB_MANUAL    = "manual";

    /**
     * Key in the sector's persistent data; markManualSeen stores Boolean.TRUE under it and
     * seenManual reads it to choose the opening tab.
     */
    private static final String SEEN_MANUAL_KEY = "nomad_seen_manual";

    /**
     * Not transient, unlike the fields below; it stays null until activeTab or setCurrentTab first
     * sets it.
     */
    private String currentTab;

    /**
     * Autoforge browse state, read and written only through the accessors below; a new instance
     * starts with nulls and page 0.
     */
    private transient String   autoforgeBrowse;
    private transient String   autoforgeSize;
    private transient String   autoforgeType;
    private transient String   autoforgeClass;
    private transient String   autoforgeRole;
    private transient String   autoforgeDesign;
    private transient String   autoforgeSearch;   // search filter text
    private transient int      autoforgePage;     // page within the listing
    /**
     * Body element from the last build; saveScroll reads its scroll position before a rebuild
     * replaces it.
     */
    private transient TooltipMakerAPI activeBody;
    /**
     * routeToHost sends presses to this panel's plugin.
     */
    private transient CustomPanelAPI hostPanel;   // the intel screen's panel this was last drawn into
    /**
     * Created on first use by scrollByTab(), because a transient field can be null.
     */
    private transient Map<String, Float> scrollByTab;

    // Pending revert state, cleared when leaving Overview.
    private transient Object   revertSnapshot;

    /**
     * Returns null when no sector is loaded or no entry of this class has been added.
     */
    public static NomadIntel get() {
        if (Global.getSector() == null) return null;
        return (NomadIntel) Global.getSector().getIntelManager()
                .getFirstIntel(NomadIntel.class);
    }

    // Adds the Intel if it is missing and opens a pending founding dialog when the UI is free.
    public static void ensureExists(NomadFleetData data) {
        // Does nothing until the fleet is founded.
        if (Global.getSector() == null || data == null || !data.isFounded()) return;
        IntelManagerAPI intel = Global.getSector().getIntelManager();
        NomadIntel ni = get();
        if (ni == null) { ni = new NomadIntel(); intel.addIntel(ni, true); }

        if (data.isNeedsFoundingDialog()) {
            CampaignUIAPI ui = Global.getSector().getCampaignUI();
            // The entry is opened only when no dialog, menu or core tab is showing; otherwise the
            // flag stays set and a later call tries again.
            if (ui != null && !ui.isShowingDialog() && !ui.isShowingMenu()
                    && ui.getCurrentCoreTab() == null) {
                // Open on the Manual tab.
                ni.currentTab = TAB_MANUAL;
                // While the injector is alive, isHidden keeps the entry out of the vanilla list,
                // so the management screen is opened through the injector instead.
                if (NomadMgmtInjector.isAlive()) {
                    NomadMgmtInjector.requestSelect();
                    NomadMgmtInjector.openManagementScreen();
                } else {
                    ui.showCoreUITab(CoreUITabId.INTEL, ni);
                }
                // Cleared only after an open was attempted, so the founding dialog opens once.
                data.setNeedsFoundingDialog(false);
            }
        }
    }

    /**
     * Ignores its argument and returns the same six ids; this order is the order of the tab bar.
     */
    private List<String> tabIds(NomadFleetData d) {
        List<String> l = new ArrayList<String>();
        l.add(TAB_OVERVIEW);
        l.add(TAB_WORKS);
        l.add(TAB_ITEMS);
        l.add(TAB_AUTOFORGE);
        l.add(TAB_HISTORY);
        l.add(TAB_MANUAL);
        return l;
    }

    /**
     * Returns labels in the same order as the ids, so index i labels ids.get(i).
     */
    private List<String> tabLabels(List<String> ids) {
        List<String> out = new ArrayList<String>();
        for (String id : ids) {
            if (TAB_OVERVIEW.equals(id))       out.add("概览");
            else if (TAB_WORKS.equals(id))     out.add("设施");
            else if (TAB_ITEMS.equals(id))     out.add("物品");
            else if (TAB_AUTOFORGE.equals(id)) out.add("锻造炉");
            else if (TAB_HISTORY.equals(id))   out.add("历史");
            else                               out.add("手册");
        }
        return out;
    }

    // Minimal card in the vanilla intel list
    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        // The title is added first; without fleet data the card shows nothing else.
        info.addPara(getName(), getTitleColor(mode), 0f);
        if (!NomadFleetData.exists()) return;
        NomadFleetData data = NomadFleetData.getInstance();
        NomadEconView v = NomadEconView.compute(data);

        // While assembling, the card shows only the days left and skips residents and status.
        if (v.assembling) {
            info.addPara(NomadStrings.get("nomad_intel", "intel_assembling"), 3f, NomadUi.warn(),
                    NomadUi.days(v.assemblyDaysLeft));
            return;
        }
        // Residents are shown against the cached berth count.
        info.addPara(NomadStrings.get("nomad_intel", "intel_residents"), 3f, NomadUi.hl(),
                NomadUi.i(data.getResidents()), NomadUi.i(data.getCachedBerths()));
        // Example: status DETACHED gives the detached line in the warn colour, followed by the
        // holding-station line below.
        info.addPara(statusLine(v.status), statusColor(v.status), 3f);
        if (v.status == NomadEconView.Status.DETACHED) {
            String loc = NomadSplitter.detachedLocation();
            // The holding-station line is added only when the location string is not empty.
            if (!loc.isEmpty()) {
                info.addPara(NomadStrings.get("nomad_intel", "intel_holding_station", loc), NomadUi.gray(), 3f);
            }
        }
    }

    /**
     * Returning true makes the intel screen call createLargeDescription for this entry.
     */
    @Override
    public boolean hasLargeDescription() { return true; }

    @Override
    public boolean hasSmallDescription() { return false; }

    @Override
    public boolean isHidden() {
        // Hidden from the vanilla intel list while the management screen injector is alive.
        return NomadMgmtInjector.isAlive();
    }

    // Tab bar plus the active tab's body; restores that tab's saved scroll
    @Override
    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
        // Without fleet data the panel shows one gray message and no tab bar.
        if (!NomadFleetData.exists()) {
            TooltipMakerAPI e = panel.createUIElement(width, height, false);
            e.addPara(NomadStrings.get("nomad_intel", "intel_not_founded"), NomadUi.gray(), 0f);
            panel.addUIElement(e).inTL(0, 0);
            return;
        }
        // The host panel is not replaced during a console live rebuild, so routeToHost keeps
        // pointing at the intel screen's panel.
        if (!nomad.ui.NomadConsolePanel.isLiveRebuild()) hostPanel = panel;
        NomadFleetData data = NomadFleetData.getInstance();
        List<String> ids = tabIds(data);
        String tab = activeTab(data);

        NomadTabbedPanels.buildTabBar(panel, width, ids, tabLabels(ids), tab);

        // The body gets the space under the tab bar: with height 600, the body height is 600 minus
        // BAR_HEIGHT.
        float bodyHeight = height - NomadTabbedPanels.BAR_HEIGHT;
        if (TAB_WORKS.equals(tab))           activeBody = NomadWorksTab.build(panel, width, bodyHeight, this, data);
        else if (TAB_ITEMS.equals(tab))      activeBody = NomadItemsTab.build(panel, width, bodyHeight, this, data);
        else if (TAB_AUTOFORGE.equals(tab))  activeBody = NomadAutoforgeTab.build(panel, width, bodyHeight, this, data);
        else if (TAB_HISTORY.equals(tab))    activeBody = NomadHistoryTab.build(panel, width, bodyHeight, this, data);
        else if (TAB_MANUAL.equals(tab)) {
            activeBody = NomadManualTab.build(panel, width, bodyHeight, this, data);
            // Drawing the Manual records it as seen; a later instance whose currentTab is null
            // then opens on Overview.
            markManualSeen();
        }
        else                                 activeBody = NomadOverviewTab.build(panel, width, bodyHeight, this, data);

        // Scroll is restored only for a tab that has a saved position.
        Float s = scrollByTab().get(tab);
        if (s != null) NomadTabbedPanels.applyScroll(activeBody, s);
    }

    /** A press from a row panel with no console open: hand it to the intel screen's panel, as a press on the body. */
    public static void routeToHost(Object buttonId) {
        // Does nothing if there is no entry, nothing has been drawn yet, or the panel has no
        // plugin.
        NomadIntel ni = get();
        if (ni != null && ni.hostPanel != null && ni.hostPanel.getPlugin() != null) ni.hostPanel.getPlugin().buttonPressed(buttonId);
    }

    // Each tab owns its own buttons; Intel just routes, then repaints
    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
        if (!NomadFleetData.exists()) return;
        NomadFleetData data = NomadFleetData.getInstance();
        // Runs before setCurrentTab, so the scroll is saved under the tab being left.
        saveScroll();   // keep the current tab's scroll across the rebuild

        // A tab press only changes the tab; updateUIForItem rebuilds the description on the new
        // tab.
        if (NomadTabbedPanels.isTabButton(buttonId)) {
            setCurrentTab(NomadTabbedPanels.tabIdOf(buttonId));
            ui.updateUIForItem(this);
            return;
        }
        // The || stops at the first handler that returns true, so later handlers do not see that
        // press; History has no handler here.
        boolean repaint =
                NomadOverviewTab.handle(buttonId, this, data, ui)
             || NomadWorksTab.handle(buttonId, this, data, ui)
             || NomadItemsTab.handle(buttonId, this, data, ui)
             || NomadAutoforgeTab.handle(buttonId, this, data, ui);
        // When every handler returns false, nothing is repainted.
        if (repaint) ui.updateUIForItem(this);
    }

    // NomadConfirm decides which buttons need a confirm dialog
    @Override
    public boolean doesButtonHaveConfirmDialog(Object buttonId) {
        return NomadConfirm.needed(buttonId);
    }

    @Override
    public void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt) {
        // Calls getInstance without the exists() check used elsewhere.
        NomadConfirm.prompt(buttonId, prompt, NomadFleetData.getInstance());
    }

    @Override
    public String getConfirmText(Object buttonId) {
        return NomadConfirm.acceptLabel(buttonId);
    }

    /**
     * Example: on a first open with the key absent, seenManual is false and the tab is Manual;
     * once the Manual has been drawn, a fresh instance opens on Overview.
     */
    private String activeTab(NomadFleetData data) {
        // Opens on the Manual until it has been seen, then on Overview.
        if (currentTab == null) currentTab = seenManual() ? TAB_OVERVIEW : TAB_MANUAL;
        // A stored id that is not in tabIds falls back to Overview.
        if (!tabIds(data).contains(currentTab)) currentTab = TAB_OVERVIEW;
        return currentTab;
    }

    // -- shared state / navigation (called by tab code) --

    public void setCurrentTab(String tab) {
        // Leaving Overview drops any pending revert.
        if (!TAB_OVERVIEW.equals(tab)) revertSnapshot = null;
        // Tab code must change tabs through this setter so that the revert snapshot is dropped
        // when leaving Overview.
        this.currentTab = tab;
    }

    /**
     * Opaque snapshot kept for tab code; this class only stores it and clears it on a tab change.
     */
    public Object getRevertSnapshot() { return revertSnapshot; }
    public void setRevertSnapshot(Object s) { this.revertSnapshot = s; }

    /**
     * Plain accessors with no checks; a null filter is stored as null.
     */
    public String  getAutoforgeBrowse()        { return autoforgeBrowse; }
    public void    setAutoforgeBrowse(String b){ this.autoforgeBrowse = b; }
    public String  getAutoforgeSize()          { return autoforgeSize; }
    public void    setAutoforgeSize(String s)  { this.autoforgeSize = s; }
    public String  getAutoforgeType()          { return autoforgeType; }
    public void    setAutoforgeType(String s)  { this.autoforgeType = s; }
    public String  getAutoforgeClass()         { return autoforgeClass; }
    public void    setAutoforgeClass(String s) { this.autoforgeClass = s; }
    public String  getAutoforgeRole()          { return autoforgeRole; }
    public void    setAutoforgeRole(String s)  { this.autoforgeRole = s; }
    public String  getAutoforgeDesign()        { return autoforgeDesign; }
    public void    setAutoforgeDesign(String s){ this.autoforgeDesign = s; }
    public String  getAutoforgeSearch()        { return autoforgeSearch; }
    public void    setAutoforgeSearch(String s){ this.autoforgeSearch = s; }
    public int     getAutoforgePage()          { return autoforgePage; }
    public void    setAutoforgePage(int p)     { this.autoforgePage = p; }

    private Map<String, Float> scrollByTab() {
        // LinkedHashMap keeps keys in the order tabs were first saved, one entry per tab id.
        if (scrollByTab == null) scrollByTab = new LinkedHashMap<String, Float>();
        return scrollByTab;
    }

    private void saveScroll() {
        // Skipped until a body has been drawn and a tab chosen.
        if (activeBody != null && currentTab != null) {
            scrollByTab().put(currentTab, NomadTabbedPanels.scrollOf(activeBody));
        }
    }

    // Lets tab code store the current tab's scroll position.
    public void saveConsoleScroll() { saveScroll(); }

    // -- manual self-teaching --
    private static boolean seenManual() {
        // Boolean.TRUE.equals returns false when the key is absent, so a missing entry counts as
        // not seen.
        return Boolean.TRUE.equals(Global.getSector().getPersistentData().get(SEEN_MANUAL_KEY));
    }
    private static void markManualSeen() {
        Global.getSector().getPersistentData().put(SEEN_MANUAL_KEY, Boolean.TRUE);
    }

    // -- status, derived from NomadEconView --

    private static NomadEconView.Status statusFor(NomadFleetData d) {
        // Recomputes the full economic view and keeps only its status; getIcon uses it.
        return NomadEconView.compute(d).status;
    }

    /**
     * Any status not listed, including the normal one, gets the OK text.
     */
    private static String statusLine(NomadEconView.Status s) {
        switch (s) {
            case PAUSED:     return NomadStrings.get("nomad_intel", "intel_status_paused");
            case DETACHED:   return NomadStrings.get("nomad_intel", "intel_status_detached");
            case SHORT:      return NomadStrings.get("nomad_intel", "intel_status_short");
            case ASSEMBLING: return NomadStrings.get("nomad_intel", "intel_status_assembling");
            default:         return NomadStrings.get("nomad_intel", "intel_status_ok");
        }
    }

    /**
     * Only PAUSED uses the bad colour; DETACHED, SHORT and ASSEMBLING share warn, and any other
     * status gets good.
     */
    private static Color statusColor(NomadEconView.Status s) {
        switch (s) {
            case PAUSED:     return NomadUi.bad();
            case DETACHED:   return NomadUi.warn();
            case SHORT:      return NomadUi.warn();
            case ASSEMBLING: return NomadUi.warn();
            default:         return NomadUi.good();
        }
    }

    @Override public String getName()                 { return "船队"; }
    @Override public String getSmallDescriptionTitle(){ return getName(); }

    @Override
    public String getIcon() {
        // This default icon is used when no fleet data exists.
        String variant = "nomad_intel_ok";
        if (NomadFleetData.exists()) {
            switch (statusFor(NomadFleetData.getInstance())) {
                case PAUSED:     variant = "nomad_intel_paused"; break;
                case DETACHED:   variant = "nomad_intel_detached"; break;
                case SHORT:      variant = "nomad_intel_short"; break;
                // ASSEMBLING uses the base sprite name with no suffix.
                case ASSEMBLING: variant = "nomad_intel"; break;
                default:         variant = "nomad_intel_ok"; break;
            }
        }
        // Resolves the chosen sprite key in the "icons" settings category.
        return Global.getSettings().getSpriteName("icons", variant);
    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        // Keeps the tags from the base class and adds TAG to that set.
        Set<String> tags = super.getIntelTags(map);
        tags.add(TAG);
        return tags;
    }

    @Override public String getSortString()        { return getName(); }
    /**
     * Returning false keeps the entry in the intel list.
     */
    @Override public boolean shouldRemoveIntel()   { return false; }
    /**
     * Sorting uses tier 2, and getSortString orders by the fixed name.
     */
    @Override public IntelSortTier getSortTier()   { return IntelSortTier.TIER_2; }
}
