package nomad.topbar;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nomad.data.NomadFleetData;
import nomad.ui.NomadConsolePanel;
import nomad.ui.NomadMgmtScreen;
import nomad.ui.NomadUi;
import org.lwjgl.input.Keyboard;

/**
 * The fleet manager's presentation on the core bottom bar: a Manage button added to the bar on both
 * the campaign and docked cores, plus the injector's tenancy registry. A small sprite plate is drawn
 * behind the button.
 *
 * <p>The first mod to inject publishes {@code $mgmt_bar} and hosts the shared management screen. A
 * mod that finds another host's handshake arrives as a tenant: it registers with the host's seam class
 * and forwards open and select requests there instead of adding its own button.
 *
 * <p>Bar discovery is structural: the panel holding a run of buttons at the bar's size that also has
 * an arity-4 {@code addButton}. Reflection goes by name and arity, so a changed member fails soft: the
 * injector disables itself for the session and the standalone Flotilla intel entry covers management.
 */
public class NomadMgmtInjector implements EveryFrameScript {

    // ---- Shared bar contract: the $mgmt_bar memo key and its map keys. -------------------------

    static final String HANDSHAKE_KEY = "$mgmt_bar";                        // the shared memo key
    /**
     * Arrivers decline any host that publishes a higher version; a host publishing this version or
     * lower is accepted.
     */
    static final int CONTRACT_VERSION = 2;                                  // handshake contract version
    private static final String DK_HOST = "host";                           // key: winning content id
    private static final String DK_VERSION = "version";                     // key: Integer contract version
    /**
     * The class named here must expose static isAlive(), registerTenant with 7 arguments,
     * openManagementScreen() and requestTabSelect(id); arrivers look them up by name and arity.
     */
    private static final String DK_SEAM = "seam";                           // key: host seam class FQCN

    // ---- Nomad's own identity constants --------------------------------------------------------

    /** This mod's contentId, the value published as the memo {@code host} when it hosts the bar. */
    private static final String MOD_ID = "nomadic_fleet";
    /** The seam class FQCN arriving mods reflect on. */
    private static final String SEAM_CLASS = "nomad.topbar.NomadMgmtInjector";
    /** The shell panel this injector constructs reflectively, from a (float width, float height) constructor. */
    private static final String SHELL_CLASS = "nomad.ui.NomadMgmtTabShell";

    /** The button's label: the manage verb plus its Y keyboard shortcut. */
    private static final String BUTTON_LABEL = "管理 (Y)";
    /** The shortcut-free label, shown when the player's keymap binds Y to a conflicting control. */
    private static final String BUTTON_LABEL_NO_KEY = "管理";
    /** The tab id the Manage button is registered under on the bar. */
    private static final Object BUTTON_TAB_ID = "nomad_mgmt_button";
    /** Nomad registers no attention flag. */
    private static final String ATTENTION_KEY = null;
    /** Memory flag requesting that Nomad's tab be selected; consumed (unset) on the next tick. */
    private static final String SELECT_TAB_KEY = "$nomad_select_tab";

    // ---- Shape detection: a bar is a panel holding enough buttons of the bar's size. -------------

    /** A control counts as a bar button when its width sits in this band. */
    private static final float BAR_BTN_W_MIN = 110f;
    private static final float BAR_BTN_W_MAX = 134f;
    /** ... and its height in this band. */
    private static final float BAR_BTN_H_MIN = 17f;
    private static final float BAR_BTN_H_MAX = 25f;
    /** At least this many band-matching buttons make the panel our bottom bar. */
    private static final int MIN_BAR_BUTTONS = 5;
    /** Bar discovery search depth, started at the core UI. */
    private static final int SEARCH_DEPTH = 8;
    /** Consecutive in-context locate failures before the injector disables itself for the session. */
    private static final int MAX_LOCATE_FAILS = 60;
    /** The button's left gap past the last bar button's right edge. */
    private static final float BUTTON_PAD = 6f;

    // ---- The plate drawn behind the button: the 128f interior pattern of the "tripad_button_holder"
    //      sprite followed by its 11f right end. ---------------------------------------------------
    private static final float PLATE_PERIOD_W = 128f;  // interior pattern width
    private static final float PLATE_EDGE_W = 11f;     // right end fill width
    /**
     * Must equal PLATE_PERIOD_W + PLATE_EDGE_W (128 + 11 = 139), so the two rendered regions
     * exactly fill the plate.
     */
    private static final float PLATE_W = 139f;                 // plate width: interior + end
    private static final float PLATE_H = 35f;
    private static final float PLATE_SRC_W = 914f;             // expected sprite width
    private static final float PLATE_SRC_H = 35f;
    /**
     * 775 + 128 = 903, so the interior pattern ends exactly where PLATE_SRC_EDGE_X begins.
     */
    private static final float PLATE_SRC_PATTERN_X = 775f;     // source x where the interior pattern starts
    /**
     * 903 + 11 = 914 = PLATE_SRC_W, so the end fill runs to the sprite's right edge.
     */
    private static final float PLATE_SRC_EDGE_X = 903f;        // source x where the end fill starts

    /**
     * Keymap controls that conflict with a Y shortcut on the Manage button. When any of them is bound
     * to Y, the button is added without its shortcut.
     */
    private static final Set<String> MGMT_SCOPE_BINDINGS = new HashSet<>(Arrays.asList(
            "GENERAL_PAUSE", "GENERAL_SCREENSHOT", "GENERAL_ZOOM_IN", "GENERAL_ZOOM_OUT", "GENERAL_TOGGLE_UI",
            "GENERAL_EXPAND_TOOLTIP", "GENERAL_CODEX", "QUICK_SAVE", "QUICK_LOAD", "FAST_FORWARD", "GO_SLOW", "EXIT",
            "CORE_ABILITY_1", "CORE_ABILITY_2", "CORE_ABILITY_3", "CORE_ABILITY_4", "CORE_ABILITY_5", "CORE_ABILITY_6",
            "CORE_ABILITY_7", "CORE_ABILITY_8", "CORE_ABILITY_9", "CORE_ABILITY_10", "CORE_ABILITY_BAR_1",
            "CORE_ABILITY_BAR_2", "CORE_ABILITY_BAR_3", "CORE_ABILITY_BAR_4", "CORE_ABILITY_BAR_5",
            "CORE_CHARACTER", "CORE_FLEET", "CORE_REFIT", "CORE_CARGO", "CORE_INTEL", "CORE_OUTPOSTS",
            "CORE_OFFICERS", "CORE_MAP", "CORE_REPAIR", "CORE_CONFIRM", "CORE_RESET", "CORE_TAKEALL",
            "CORE_BUY_ACTION", "CORE_SELL_ACTION", "CORE_MOTHBALL_ACTION", "CORE_SCUTTLE_ACTION",
            "CORE_SUSPEND_ACTION", "CORE_LOGISTICS_ACTION", "CORE_MORE_INFO_ACTION", "CORE_REFIT_ACTION",
            "REFIT_ADD_MOD", "REFIT_MANAGE_VARIANTS", "REFIT_NEXT_UNSPENT", "REFIT_RESTORE", "REFIT_RUNSIM",
            "REFIT_SAVE", "REFIT_STRIP", "REFIT_UNDO", "REFIT_WEAPON_GROUPS", "SUBTAB_1", "SUBTAB_2", "SUBTAB_3",
            "SUBTAB_4", "TAB_0", "TAB_1", "TAB_2", "TAB_3", "TAB_4", "TAB_5", "TAB_6", "TAB_7", "TAB_8", "TAB_9",
            "TRADE_TAB_MARKET_INFO", "MV_SAVE", "MISSION_REFIT"
    ));

    /**
     * One registered tenant of the shared management screen: a mod's content id, its tab label, the
     * class whose static {@code buildMgmtConsole(w, h)} builds its console, its attention memo key and
     * its tint.
     */
    public static final class Tenant {
        public final String modId;          // the tenant's content id, the registration handle
        public final String label;          // tab label
        /**
         * Must provide a static buildMgmtConsole taking 2 arguments; a static releaseMgmtConsole
         * with no arguments is used when present.
         */
        public final String factoryClass;   // Class.forName target for the tenant's console builder
        public final String attentionKey;   // sector memo key flagging attention, or null
        public final Color color;           // the tenant's tint

        Tenant(String modId, String label, String factoryClass, String attentionKey, Color color) {
            this.modId = modId;
            this.label = label;
            this.factoryClass = factoryClass;
            this.attentionKey = attentionKey;
            this.color = color;
        }
    }

    /** The tenant registry, in registration order. */
    private static final Map<String, Tenant> TENANTS = new LinkedHashMap<String, Tenant>();

    // ---- The tenant registry seam (other mods reflect on these). ------------------------------

    /**
     * Register a mod with the shared management screen. Re-registering an id is a no-op, as is a null
     * id, label or factory class; {@link #resetStaticsForLoad()} clears the registry.
     *
     * @param modId the tenant's content id
     * @param label the tab label
     * @param factoryClass the class providing the tenant's static console builder
     * @param attentionKey the sector memo key flagging attention, or null
     * @param r red component of the tenant's tint
     * @param g green component of the tenant's tint
     * @param b blue component of the tenant's tint
     */
    public static synchronized void registerTenant(String modId, String label, String factoryClass,
                                                   String attentionKey, int r, int g, int b) {
        // The first registration of an id wins. A later call with a different label or tint is
        // ignored until resetStaticsForLoad clears the registry.
        if (modId == null || label == null || factoryClass == null || TENANTS.containsKey(modId)) return;
        // java.awt.Color throws IllegalArgumentException for a component outside 0 to 255, so such
        // a call registers nothing and throws to the caller. Alpha is always opaque.
        TENANTS.put(modId, new Tenant(modId, label, factoryClass, attentionKey, new Color(r, g, b, 255)));
    }

    /** Snapshot of the registered tenants, in registration order. */
    public static synchronized List<Tenant> tenants() {
        // A copy is returned so callers can iterate without holding the class lock while
        // registrations continue.
        return new ArrayList<Tenant>(TENANTS.values());
    }

    /** Snapshot of the registered tenant ids, in registration order. */
    public static synchronized List<String> presentTenantIds() {
        return new ArrayList<String>(TENANTS.keySet());
    }

    /** This mod's live manager console, or null when none is built. */
    private static NomadConsolePanel nomadConsole;

    /** Builds this mod's manager console at the given size, releasing any previous one. */
    public static CustomPanelAPI buildMgmtConsole(float w, float h) {
        // Any earlier console is released first, so at most one Nomad console is live.
        releaseMgmtConsole();
        nomadConsole = new NomadConsolePanel(w, h);
        return nomadConsole.getPanel();
    }

    /** Drops this mod's manager console. */
    public static void releaseMgmtConsole() {
        if (nomadConsole != null) {
            NomadConsolePanel.dropLive(nomadConsole);
            nomadConsole = null;
        }
    }

    // ---- Tenant consoles: Nomad's own in-process, other tenants' through their factory class's static
    //      buildMgmtConsole / releaseMgmtConsole. ---------------------------------------------------

    /** Build a tenant's console: the nomad console in-process, another tenant's via one reflective hop
     *  on its registered factory class. */
    public static CustomPanelAPI buildTenantConsole(String modId, float w, float h) throws Exception {
        if (MOD_ID.equals(modId)) return buildMgmtConsole(w, h);
        final Tenant tenant;
        synchronized (NomadMgmtInjector.class) {
            tenant = TENANTS.get(modId);
        }
        if (tenant == null) {
            throw new IllegalStateException("nomad: no registered tenant " + modId);
        }
        // The lookup happens under the lock and the reflective build runs outside it. Unlike
        // release, any failure here propagates to the caller.
        Class<?> factory = Class.forName(tenant.factoryClass);
        // Methods are matched by name and argument count, so any static buildMgmtConsole taking
        // two arguments is invoked with a null receiver.
        Object m = NomadCoreReflect.methodNamed(factory, "buildMgmtConsole", 2);
        if (m == null) throw new NoSuchMethodException("nomad: no buildMgmtConsole(w, h) on " + tenant.factoryClass);
        return (CustomPanelAPI) NomadCoreReflect.invokeMethod(m, null, w, h);
    }

    /** Drop a tenant's console by reflectively releasing it on its factory class. */
    public static void releaseTenantConsole(String modId) {
        try {
            if (MOD_ID.equals(modId)) {
                releaseMgmtConsole();
                return;
            }
            final Tenant tenant;
            synchronized (NomadMgmtInjector.class) {
                tenant = TENANTS.get(modId);
            }
            if (tenant == null) return;
            Class<?> factory = Class.forName(tenant.factoryClass);
            Object m = NomadCoreReflect.methodNamed(factory, "releaseMgmtConsole", 0);
            if (m != null) NomadCoreReflect.invokeMethod(m, null);
        } catch (Throwable ignored) {
            // best effort
        }
    }

    /** Whether a tenant's attention memo flag is set; false on any miss. */
    public static boolean attentionActive(String modId) {
        try {
            final Tenant tenant;
            synchronized (NomadMgmtInjector.class) {
                tenant = TENANTS.get(modId);
            }
            if (tenant == null || tenant.attentionKey == null || Global.getSector() == null) return false;
            // Only Boolean.TRUE counts. The FALSE written by noteTabSelected, or any other value,
            // reads as no attention.
            return Boolean.TRUE.equals(Global.getSector().getMemoryWithoutUpdate().get(tenant.attentionKey));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Clears a tenant's attention flag once its tab is selected. */
    public static void noteTabSelected(String modId) {
        try {
            final Tenant tenant;
            synchronized (NomadMgmtInjector.class) {
                tenant = TENANTS.get(modId);
            }
            MemoryAPI mem = Global.getSector() == null ? null : Global.getSector().getMemoryWithoutUpdate();
            if (mem == null) return;
            // Writes FALSE rather than unsetting the key, which attentionActive treats the same as
            // absent.
            if (tenant != null && tenant.attentionKey != null) mem.set(tenant.attentionKey, Boolean.FALSE);
        } catch (Throwable ignored) {
            // a missed clear leaves the flag set
        }
    }

    // ---- Presence (other mods reflect on this; all fail soft) ----------------------------------

    /** Whether this session's injector is alive and either hosts the bar or sees a live host. */
    public static boolean isAlive() {
        // live is read once into a local because resetStaticsForLoad can null it between checks.
        final NomadMgmtInjector self = live;
        // An arriver counts as alive only while the host seam answers alive. Having registered
        // alone is not enough.
        return self != null && !self.dead && (self.hosting || self.hostSeamAlive);
    }

    /** The current injector instance. */
    private static NomadMgmtInjector live;

    /** True once this instance injected its button and published the handshake as host. */
    private boolean hosting;

    /** A newer contract version published the handshake, so this session declined to attach; logged once. */
    private transient boolean declinedLogged;

    /** Total bar-button injections this session. */
    public static volatile int injectCount;

    /** Injection state for one surface: the campaign core or the docked dialog core. */
    private static final class BarSlot {
        UIPanelAPI hostCore;    // the core UI the button was injected under
        UIPanelAPI bar;         // the located bottom bar
        ButtonAPI button;       // the injected Manage button
        CustomPanelAPI plate;   // the decorative plate panel attached to the bar
        boolean proxyFailed;    // the click proxy could not be built: the button is polled instead
        boolean flashOn;        // the flash state we last set, so we only switch it on transitions
    }

    private final BarSlot campaignSlot = new BarSlot();
    private final BarSlot dockedSlot = new BarSlot();

    private final IntervalUtil interval = new IntervalUtil(0.15f, 0.25f);
    private boolean dead;

    // ---- Arriver state (another mod hosts the bar) -------------------------------------------

    /** We registered with the host's seam. */
    private boolean registeredWithHost;

    /** The host seam's isAlive() on the most recent arriver tick. */
    private boolean hostSeamAlive;

    /** Consecutive in-context locate failures. */
    private int locateFails;

    public NomadMgmtInjector() {
        // Clearing the saved handshake makes the first successful host tick publish a fresh one.
        // Without this, a handshake saved by an earlier host would turn this instance into an
        // arriver.
        live = this;
        queuedSelectModId = null;
        if (Global.getSector() != null) {
            // Drops a select request saved with the game, so it does not fire on the first tick of
            // this session.
            Global.getSector().getMemoryWithoutUpdate().unset(SELECT_TAB_KEY);
            // Drop any handshake left in the save so the host role is re-resolved this session.
            Global.getSector().getMemoryWithoutUpdate().unset(HANDSHAKE_KEY);
        }
    }

    /** True when this instance hosts the bar and the active surface has its button. */
    public static boolean isInjected() {
        final NomadMgmtInjector self = live;
        if (self == null || self.dead || !self.hosting) return false;
        final BarSlot slot = self.activeSlotQuiet();
        return slot != null && slot.bar != null && slot.button != null;
    }

    /** True when the management screen is open with Nomad's tab selected. */
    public static boolean isSelected() {
        return NomadMgmtScreen.isOpen()
                && MOD_ID.equals(NomadMgmtScreen.selectedTenant());
    }

    /** True when this session's live injector hosts the bar. */
    public static boolean isHost() {
        final NomadMgmtInjector self = live;
        return self != null && !self.dead && self.hosting;
    }

    /** True when the live injector either hosts the bar or has registered with a host. */
    public static boolean isAttached() {
        final NomadMgmtInjector self = live;
        return self != null && !self.dead && (self.hosting || self.registeredWithHost);
    }

    /** Requests selection of Nomad's own tab. */
    public static void requestSelect() {
        requestTabSelect(MOD_ID);
    }

    /** Requests selection of a tenant's tab by content id. An arriver relays the request to the host's
     *  seam; otherwise, or when the relay fails, the request is queued for the screen to consume. */
    public static void requestTabSelect(String modId) {
        final NomadMgmtInjector self = live;
        // Requests are queued with no live instance, when hosting, or when no other host's
        // handshake is present. Only an arriver relays to the host's seam.
        if (self == null || self.hosting || !handshakePresentQuiet()) {
            queuedSelectModId = modId;
            return;
        }
        try {
            // A handshake or seam entry of the wrong shape throws a ClassCastException or
            // NullPointerException, which is caught and falls back to queuing.
            Class<?> seam = Class.forName((String) ((Map<?, ?>) Global.getSector().getMemoryWithoutUpdate()
                    .get(HANDSHAKE_KEY)).get(DK_SEAM));
            Object m = NomadCoreReflect.methodNamed(seam, "requestTabSelect", 1);
            if (m != null) {
                NomadCoreReflect.invokeMethod(m, null, modId);
            } else {
                queuedSelectModId = modId;
            }
        } catch (Throwable ignored) {
            queuedSelectModId = modId;
        }
    }

    /** A queued tab selection (content id), or null when none. */
    private static volatile String queuedSelectModId;

    public static String consumeQueuedSelectTab() {
        // The queued id is read and then cleared, so each request is handed out once; null means
        // none is pending.
        final String id = queuedSelectModId;
        queuedSelectModId = null;
        return id;
    }

    /** TEST-ONLY hook: make the next tick throw, driving the failure path once. */
    public static void injectReflectionFailureForTest() { forceFailForTest = true; }
    private static volatile boolean forceFailForTest;

    /** TEST-ONLY hook: make bar discovery find nothing. Pass {@code false} to clear. */
    public static void injectNoMatchForTest(boolean on) { forceNoMatchForTest = on; }
    private static volatile boolean forceNoMatchForTest;

    /** The most recent recorded error, or null when none. */
    private static volatile Throwable lastErrorForTest;

    /** TEST-ONLY probe: the most recent recorded error with one stack frame, or "none". */
    public static String lastErrorForTest() {
        final Throwable t = lastErrorForTest;
        if (t == null) return "none";
        final StackTraceElement[] st = t.getStackTrace();
        return t + (st.length > 0 ? " @ " + st[0] : "");
    }

    /** TEST-ONLY probe: the active surface's plate rect {x, y, w, h}, or null. */
    public static float[] plateExtRect() {
        final NomadMgmtInjector self = live;
        final BarSlot slot = self == null ? null : self.activeSlotQuiet();
        if (slot == null || slot.plate == null || slot.plate.getPosition() == null) return null;
        final PositionAPI p = slot.plate.getPosition();
        return new float[]{p.getX(), p.getY(), p.getWidth(), p.getHeight()};
    }

    /** TEST-ONLY probe: the active surface's Manage button rect {x, y, w, h}, or null when not injected.
     *  Same space as {@link #plateExtRect()}. */
    public static float[] buttonRect() {
        final NomadMgmtInjector self = live;
        final BarSlot slot = self == null ? null : self.activeSlotQuiet();
        if (slot == null || slot.button == null || slot.button.getPosition() == null) return null;
        final PositionAPI p = slot.button.getPosition();
        return new float[]{p.getX(), p.getY(), p.getWidth(), p.getHeight()};
    }

    /** TEST-ONLY probe: whether the active surface's button flash is switched on. */
    public static boolean isButtonFlashing() {
        final NomadMgmtInjector self = live;
        final BarSlot slot = self == null ? null : self.activeSlotQuiet();
        return slot != null && slot.flashOn;
    }

    /** Count of management-screen open and close dispatches. */
    public static volatile int mgmtDispatchCount;

    /** Closes a core UI through its dismiss(int). */
    public static boolean dismissCore(Object core) {
        if (core == null) return false;
        try {
            final Object m = NomadCoreReflect.methodNamed(core.getClass(), "dismiss", 1);
            if (m == null) return false;
            // dismiss is called with 0 and returns true once the call completes, whatever the core
            // then does.
            NomadCoreReflect.invokeMethod(m, core, 0);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Click target for the injected button's proxy. Unchecks both buttons, then closes the management
     *  screen if this host's shell is already showing, otherwise opens it. */
    public static void onBarButtonClick(Object sender, Object payload) {
        try {
            final NomadMgmtInjector self = live;
            if (self != null) {
                if (self.campaignSlot.button != null) self.campaignSlot.button.setChecked(false);
                if (self.dockedSlot.button != null) self.dockedSlot.button.setChecked(false);
                // Only a host can toggle its screen shut. An arriver's click always goes through
                // openManagementScreen, which forwards to the host.
                if (!self.dead && self.hosting) {
                    final UIPanelAPI core = self.resolveActiveCoreQuiet();
                    final Object shell = NomadMgmtScreen.liveShell();   // only the shell we open may be toggled
                    // The check is by identity against the live shell, so only the shell this host
                    // opened is dismissed. Another tab on the core is left open.
                    if (core != null && shell != null && NomadCoreReflect.getCurrentTab(core) == shell) {
                        // Closes are counted here, and opens in openManagementScreen.
                        mgmtDispatchCount++;
                        dismissCore(core);
                        return;
                    }
                }
            }
            openManagementScreen();
        } catch (Throwable ignored) {
            // a click must never break the frame
        }
    }

    /** Opens the management shell on the active core UI as this session's host.
     *  @return false when it cannot be opened. */
    private static boolean openOwnScreen() {
        final NomadMgmtInjector self = live;
        if (self == null || self.dead) return false;
        try {
            final CampaignUIAPI ui = Global.getSector() == null ? null : Global.getSector().getCampaignUI();
            if (ui == null) return false;
            final boolean docked = ui.getCurrentInteractionDialog() != null;
            final UIPanelAPI core = docked ? self.dialogCore() : NomadCoreReflect.getCore();
            if (core == null) return false;
            final BarSlot slot = docked ? self.dockedSlot : self.campaignSlot;
            // showPanelAsDialog is handed slot.button, so the button must belong to the core being
            // opened on.
            if (slot.button == null || slot.hostCore != core) return false;
            final Object shell = NomadMgmtScreen.liveShell();
            if (shell != null && NomadCoreReflect.getCurrentTab(core) == shell) return true;
            if (ui.isShowingMenu()) return false;            // never replace a live escape menu
            // On the plain campaign core, an open dialog with no core tab and no shell of ours
            // blocks opening.
            if (!docked && ui.isShowingDialog() && ui.getCurrentCoreTab() == null
                    && NomadMgmtScreen.liveShell() == null)
                return false;
            // Nothing to manage without a registered tenant.
            if (tenants().isEmpty()) return false;
            final float computedW = ((Number) NomadCoreReflect.invokeOneArg("computePanelWidth", core, Boolean.TRUE)).floatValue();
            final float computedH = ((Number) NomadCoreReflect.invokeOneArg("computePanelHeight", core, Boolean.TRUE)).floatValue();
            // These are fallback maxima, used when the core class lacks the static MAX_INTEL_WIDTH
            // and MAX_INTEL_HEIGHT fields.
            float maxW = 1600f, maxH = 980f;
            try {
                maxW = (float) MethodHandles.lookup().findStaticGetter(core.getClass(), "MAX_INTEL_WIDTH", float.class).invoke();
                maxH = (float) MethodHandles.lookup().findStaticGetter(core.getClass(), "MAX_INTEL_HEIGHT", float.class).invoke();
            } catch (Throwable ignored) {
                maxW = 1600f;
                maxH = 980f;
            }
            // Example: a computed width of 1920 against a maximum of 1600 gives a 1600-wide shell.
            // A smaller computed size is used as it is.
            final float panelW = Math.min(computedW, maxW);   // clamp to the core's intel max size
            final float panelH = Math.min(computedH, maxH);
            final Object shellTab = MethodHandles.lookup().findConstructor(Class.forName(SHELL_CLASS),
                    MethodType.methodType(void.class, float.class, float.class)).invoke(panelW, panelH);
            final Object m = NomadCoreReflect.methodNamed(core.getClass(), "showPanelAsDialog", 4);
            if (m == null) throw new NoSuchMethodException("nomad: no showPanelAsDialog(button, panel, bl, bl) on the active core UI");
            NomadCoreReflect.invokeMethod(m, core, slot.button, shellTab, Boolean.TRUE, Boolean.FALSE);
            // Staged shell state is promoted only when the core actually switched to this shell;
            // otherwise it is discarded.
            if (NomadCoreReflect.getCurrentTab(core) == shellTab) {
                NomadMgmtScreen.promoteStaged(shellTab, core);
                return true;
            }
            NomadMgmtScreen.discardStaged(shellTab);
            return false;
        } catch (Throwable t) {
            // Any throw while opening disables the whole injector for the session, not only this
            // attempt.
            self.fail(t);
            return false;
        }
    }

    /** Opens the management screen: an arriver forwards to the host's seam, the host opens its own.
     *  @return whether the screen was opened. */
    public static boolean openManagementScreen() {
        mgmtDispatchCount++;
        final NomadMgmtInjector self = live;
        if (self != null && !self.hosting && handshakePresentQuiet()) {
            try {
                final Class<?> seam = Class.forName((String) ((Map<?, ?>) Global.getSector().getMemoryWithoutUpdate()
                        .get(HANDSHAKE_KEY)).get(DK_SEAM));
                final Object m = NomadCoreReflect.methodNamed(seam, "openManagementScreen", 0);
                // A host seam without openManagementScreen yields false. An arriver never falls
                // back to opening its own screen.
                if (m == null) return false;
                return Boolean.TRUE.equals(NomadCoreReflect.invokeMethod(m, null));
            } catch (Throwable ignored) {
                return false;
            }
        }
        return openOwnScreen();
    }

    /** Hides the live buttons and clears all static state ahead of a load. */
    public static void resetStaticsForLoad() {
        final NomadMgmtInjector self = live;
        if (self != null) {
            hideSlot(self.campaignSlot);
            hideSlot(self.dockedSlot);
        }
        synchronized (NomadMgmtInjector.class) {
            // The registry is emptied here. Nomad re-registers itself on its next host tick.
            TENANTS.clear();
        }
        releaseMgmtConsole();
        queuedSelectModId = null;
        mgmtDispatchCount = 0;
        // With live null, every static seam query reports detached until a new instance is
        // constructed.
        live = null;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        // Runs while paused, so attaching, polling and flash updates continue when the campaign is
        // paused.
        return true;
    }

    @Override
    public void advance(float amount) {
        if (dead) return;
        // Buttons without a click proxy are polled every frame so a click is handled promptly.
        pollDegradedButton(campaignSlot);
        pollDegradedButton(dockedSlot);
        // Re-checked because polling can reach fail() and disable the injector within this frame.
        if (dead) return;
        interval.advance(amount);
        if (!interval.intervalElapsed()) return;
        try {
            tick();
        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * When a surface's button has no click proxy, a click only checks it: uncheck it here and open the
     * management screen instead.
     */
    private void pollDegradedButton(BarSlot slot) {
        // Without a proxy, a click only leaves the button checked. Unchecking it first means one
        // click opens the screen once.
        if (!slot.proxyFailed || slot.button == null) return;
        try {
            if (!slot.button.isChecked()) return;
            slot.button.setChecked(false);
            openManagementScreen();
        } catch (Throwable t) {
            fail(t);
        }
    }

    private void tick() throws Exception {
        if (forceFailForTest) {
            // The hook is cleared before throwing, so it drives the failure path only once.
            forceFailForTest = false;
            throw new RuntimeException("nomad: injected management-bar reflection failure (test hook)");
        }
        // No fleet data: nothing to attach to.
        if (!NomadFleetData.exists()) {
            // Without fleet data nothing is counted as a failure.
            locateFails = 0;
            return;
        }

        final MemoryAPI mem = Global.getSector().getMemoryWithoutUpdate();
        final Object handshake = mem.get(HANDSHAKE_KEY);
        // A handshake naming a different host makes this instance an arriving tenant; re-checked every tick.
        if (handshake instanceof Map && !MOD_ID.equals(((Map<?, ?>) handshake).get(DK_HOST))) {
            arriveTick((Map<?, ?>) handshake);
            return;
        }

        hostTick(mem);
    }

    private void hostTick(MemoryAPI mem) throws Exception {
        // A docked dialog has its own core UI and bottom bar; resolve the active one every tick.
        final CampaignUIAPI ui = Global.getSector().getCampaignUI();
        final boolean docked = ui != null && ui.getCurrentInteractionDialog() != null;
        final UIPanelAPI core = docked ? dialogCore() : NomadCoreReflect.getCore();
        if (core == null) {
            locateFails = 0;
            return;
        }

        // Re-registration is an idempotent no-op.
        registerTenant(MOD_ID, "Flotilla", SEAM_CLASS,
                ATTENTION_KEY, NomadUi.bright().getRed(), NomadUi.bright().getGreen(), NomadUi.bright().getBlue());

        final BarSlot slot = docked ? dockedSlot : campaignSlot;

        // The core we last injected under was replaced: forget it and re-inject.
        if (slot.hostCore != null && slot.hostCore != core) {
            // A button bound to an old core is forgotten rather than reused, because openOwnScreen
            // requires slot.hostCore to match the active core.
            clearSlot(slot);
        }
        // isChild catches a button that was removed from the bar while the slot still holds it; a
        // button gone from the bar is re-injected.
        final boolean present = slot.bar != null && slot.button != null && slot.hostCore == core
                && NomadCoreReflect.isChild(slot.bar, slot.button);
        if (!present) {
            clearSlot(slot);
            final UIPanelAPI bar = locateBar(core);
            if (bar == null) {
                giveUpIfStuck();
                return;
            }
            inject(slot, core, bar);
            if (slot.button == null) {
                giveUpIfStuck();
                return;
            }
            // hosting is set only once a button is confirmed. The handshake is republished on
            // every re-inject, so a host that lost and regained its button announces itself again.
            hosting = true;
            publishHandshake(mem);
        }

        // Reached only with the button present, so any successful tick restarts the failure count
        // from zero.
        locateFails = 0;

        // Consume a pending tab-select request.
        if (mem.get(SELECT_TAB_KEY) != null) {
            mem.unset(SELECT_TAB_KEY);
            requestSelect();
        }

        updateButtonFlash(slot);
    }

    /** Arriver role: another mod hosts the bar. Declines a newer contract version, tracks the host's
     *  isAlive(), registers with the host once, and forwards a pending tab-select request. */
    private void arriveTick(Map<?, ?> handshake) {
        // Reset on every arriver tick, so an instance that finds another host's handshake stops
        // answering as host.
        hosting = false;
        final Object ver = handshake.get(DK_VERSION);
        // A missing or non-Integer version reads as -1 and is treated as compatible. Only a
        // version above CONTRACT_VERSION is declined.
        final int hostVersion = ver instanceof Integer ? (Integer) ver : -1;
        if (hostVersion > CONTRACT_VERSION) {
            if (!declinedLogged) {
                declinedLogged = true;
                Global.getLogger(NomadMgmtInjector.class).warn(
                        "Nomad Flotilla: the management-bar host publishes contract version " + hostVersion
                + " (this mod knows " + CONTRACT_VERSION + "); not attaching. The standalone Flotilla intel entry covers management.");
            }
            hostSeamAlive = false;
            return;
        }
        final Object hostSeam = handshake.get(DK_SEAM);
        if (!(hostSeam instanceof String)) {
            hostSeamAlive = false;
            giveUpIfStuck();
            return;
        }
        try {
            final Class<?> seam = Class.forName((String) hostSeam);
            final Object aliveMethod = NomadCoreReflect.methodNamed(seam, "isAlive", 0);
            // Refreshed on every arriver tick, so isAlive follows the host's own isAlive rather
            // than a cached answer.
            hostSeamAlive = aliveMethod != null
                    && Boolean.TRUE.equals(NomadCoreReflect.invokeMethod(aliveMethod, null));
            // Registration with the host happens once per instance. A host seam without a
            // 7-argument registerTenant throws into the catch, which counts toward giving up.
            if (!registeredWithHost) {
                final Object m = NomadCoreReflect.methodNamed(seam, "registerTenant", 7);
                if (m == null) throw new NoSuchMethodException("nomad: no registerTenant(..) on " + hostSeam);
                NomadCoreReflect.invokeMethod(m, null, MOD_ID, "Flotilla",
                        SEAM_CLASS, ATTENTION_KEY,
                        NomadUi.bright().getRed(), NomadUi.bright().getGreen(), NomadUi.bright().getBlue());
                registeredWithHost = true;
            }
            final MemoryAPI memSelect = Global.getSector().getMemoryWithoutUpdate();
            if (memSelect.get(SELECT_TAB_KEY) != null) {
                memSelect.unset(SELECT_TAB_KEY);
                requestSelect();
            }
            locateFails = 0;
        } catch (Throwable t) {
            hostSeamAlive = false;
            giveUpIfStuck();
        }
    }

    /** The active docked dialog's core UI, or null when no dialog is open. Reached reflectively through
     *  getEncounterDialog() and getCoreUI(). */
    private UIPanelAPI dialogCore() throws Exception {
        final CampaignUIAPI ui = Global.getSector() == null ? null : Global.getSector().getCampaignUI();
        if (ui == null || ui.getCurrentInteractionDialog() == null) return null;
        final Object getEnc = NomadCoreReflect.methodNamed(ui.getClass(), "getEncounterDialog", 0);
        final Object dialog = getEnc == null ? null : NomadCoreReflect.invokeMethod(getEnc, ui);
        // Each reflective hop yields null on a missing method or result, so a changed dialog class
        // reads as not docked rather than throwing.
        if (dialog == null) return null;
        final Object getCoreUI = NomadCoreReflect.methodNamed(dialog.getClass(), "getCoreUI", 0);
        final Object core = getCoreUI == null ? null : NomadCoreReflect.invokeMethod(getCoreUI, dialog);
        return core instanceof UIPanelAPI ? (UIPanelAPI) core : null;
    }

    /** The core UI of the active surface: the docked dialog's during a dialog, the plain core otherwise;
     *  null on any miss. */
    private UIPanelAPI resolveActiveCoreQuiet() {
        try {
            final CampaignUIAPI ui = Global.getSector() == null ? null : Global.getSector().getCampaignUI();
            if (ui == null) return null;
            return ui.getCurrentInteractionDialog() != null ? dialogCore() : NomadCoreReflect.getCore();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** True when the active surface's core UI is reachable. */
    private boolean activeContextLive() {
        return resolveActiveCoreQuiet() != null;
    }

    /** The slot for the current surface, or null when the campaign UI is unavailable. */
    private BarSlot activeSlotQuiet() {
        try {
            final CampaignUIAPI ui = Global.getSector() == null ? null : Global.getSector().getCampaignUI();
            if (ui == null) return null;
            return ui.getCurrentInteractionDialog() != null ? dockedSlot : campaignSlot;
        } catch (Throwable x) {
            return null;
        }
    }

    /** Finds the bottom bar under the core: a panel holding enough bar-sized buttons that also has an
     *  arity-4 addButton. Searched afresh every time. */
    private UIPanelAPI locateBar(UIPanelAPI core) throws Exception {
        // Test hook: when set, bar discovery always finds nothing.
        if (forceNoMatchForTest) return null;                    // test hook: force the no-match branch
        if (core == null) return null;
        return searchBar(core, SEARCH_DEPTH);
    }

    private UIPanelAPI searchBar(UIPanelAPI panel, int depth) throws Exception {
        // Starting at SEARCH_DEPTH 8 on the core, panels up to eight levels below it are tested;
        // their children arrive at -1 and are rejected. The search is depth-first and the first
        // match wins.
        if (panel == null || depth < 0) return null;
        if (looksLikeBar(panel)
                && NomadCoreReflect.methodNamed(panel.getClass(), "addButton", 4) != null) return panel;
        for (Object child : NomadCoreReflect.childrenList(panel)) {
            if (child instanceof UIPanelAPI) {
                final UIPanelAPI found = searchBar((UIPanelAPI) child, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean looksLikeBar(UIPanelAPI panel) throws Exception {
        int matches = 0;
        for (Object child : NomadCoreReflect.childrenList(panel)) {
            if (!(child instanceof ButtonAPI) || !(child instanceof UIComponentAPI)) continue;
            final PositionAPI pos = ((UIComponentAPI) child).getPosition();
            if (pos == null) continue;
            final float w = pos.getWidth();
            final float h = pos.getHeight();
            // Both bands are inclusive. A 120x20 button counts, while a 135-wide or 16-high one
            // does not.
            if (w >= BAR_BTN_W_MIN && w <= BAR_BTN_W_MAX && h >= BAR_BTN_H_MIN && h <= BAR_BTN_H_MAX) {
                matches++;
            }
        }
        // Five or more band-sized buttons are needed, so a panel holding only a few similar
        // buttons is not taken for the bar.
        return matches >= MIN_BAR_BUTTONS;
    }

    /** Right edge of the rightmost bar-sized button, relative to the bar; throws when none is left. */
    private static float rightmostButtonRightLocal(UIPanelAPI bar) throws Exception {
        final PositionAPI barPos = bar.getPosition();
        float best = -1f;
        for (Object child : NomadCoreReflect.childrenList(bar)) {
            if (!(child instanceof ButtonAPI) || !(child instanceof UIComponentAPI)) continue;
            final PositionAPI pos = ((UIComponentAPI) child).getPosition();
            if (pos == null) continue;
            final float w = pos.getWidth();
            final float h = pos.getHeight();
            if (!(w >= BAR_BTN_W_MIN && w <= BAR_BTN_W_MAX && h >= BAR_BTN_H_MIN && h <= BAR_BTN_H_MAX)) continue;
            best = Math.max(best, pos.getX() + w);
        }
        // The plate and button were just matched by looksLikeBar, so no band-sized button here
        // means the bar changed underneath. Throwing sends this through fail() and disables the
        // injector.
        if (best < 0f || barPos == null) {
            throw new IllegalStateException("nomad: the bar lost its buttons between match and inject");
        }
        return best - barPos.getX();
    }

    private void inject(BarSlot slot, UIPanelAPI core, UIPanelAPI bar) throws Exception {
        injectCount++;
        // Measured before the Manage button is added, so the new button can never count as the
        // rightmost bar button. Example: bar at x 200 with the rightmost button at x 700 and width
        // 120 gives 820 - 200 = 620 bar-local. The plate then goes at 620 and the button at 626.
        final float rightEdge = rightmostButtonRightLocal(bar);

        // The plate sits right after the last bar button, behind the Manage button.
        slot.plate = Global.getSettings().createCustom(PLATE_W, PLATE_H, new PlatePlugin());
        bar.addComponent(slot.plate).inBL(rightEdge, 0f);

        final Object addButton = NomadCoreReflect.methodNamed(bar.getClass(), "addButton", 4);
        if (addButton == null) throw new NoSuchMethodException("nomad: bar lost its addButton shape between match and inject");
        // Drop the Y shortcut when the player's keymap binds Y to a conflicting control.
        final boolean mgmtScopeKeyInUse = mgmtScopeKeyInUse(addButton, Keyboard.KEY_Y);
        final String label = mgmtScopeKeyInUse ? BUTTON_LABEL_NO_KEY : BUTTON_LABEL;

        // The click parameter gets a proxy over its single-method interface that calls onBarButtonClick.
        final Class<?>[] paramTypes = NomadCoreReflect.paramTypes(addButton);
        Object clickProxy = null;
        try {
            // paramTypes[3] is addButton's click parameter. If the proxy cannot be built,
            // proxyFailed routes clicks through pollDegradedButton on every frame.
            clickProxy = NomadCoreReflect.samProxy(paramTypes[3],
                    MethodHandles.lookup().findStatic(NomadMgmtInjector.class, "onBarButtonClick",
                            MethodType.methodType(void.class, Object.class, Object.class)));
            slot.proxyFailed = false;
        } catch (final Throwable ignored) {
            // No proxy: the button is added anyway and its clicks are handled by pollDegradedButton.
            slot.proxyFailed = true;
        }
        // The third argument, of the control type scanned by mgmtScopeKeyInUse, is passed null.
        // The shortcut is applied afterwards through setShortcut when it does not conflict. A null
        // clickProxy still adds the button.
        NomadCoreReflect.invokeMethod(addButton, bar, label, BUTTON_TAB_ID, null, clickProxy);
        // The button is fetched back by its tab id to confirm addButton actually registered it.
        // The slot is filled only after this check, so a failed add leaves the slot empty.
        final Object got = NomadCoreReflect.invokeOneArg("getButton", bar, BUTTON_TAB_ID);
        if (!(got instanceof ButtonAPI)) throw new IllegalStateException("nomad: the bar's addButton did not register the Manage button under its tab id");
        slot.button = (ButtonAPI) got;
        slot.bar = bar;
        slot.hostCore = core;

        if (mgmtScopeKeyInUse) {
            Global.getLogger(NomadMgmtInjector.class).info(
                    "Nomad Flotilla: the player keymap binds Y to a campaign- or core-screen-scope control, so the Manage button ships without its shortcut this session; the button stays fully clickable.");
        } else {
            slot.button.setShortcut(Keyboard.KEY_Y, false);
        }

        if (slot.button.getPosition() != null) {
            // Placed BUTTON_PAD (6) past the last bar button's right edge and 4 units up from the
            // bar's bottom, inside the 35-high plate.
            slot.button.getPosition().inBL(rightEdge + BUTTON_PAD, 4f);
        }
    }

    /** True when any control named in MGMT_SCOPE_BINDINGS, among the constants of addButton's third
     *  parameter type, carries {@code key} in one of its int fields; false on any miss. */
    private static boolean mgmtScopeKeyInUse(Object addButton, int key) {
        try {
            // Index 2 is addButton's third parameter. Its enum constants are the keymap controls;
            // when that type is not an enum, getEnumConstants gives null and the check reports no
            // conflict.
            final Object[] controls = NomadCoreReflect.paramTypes(addButton)[2].getEnumConstants();
            if (controls == null) return false;
            for (Object control : controls) {
                // Controls are matched by enum constant name against MGMT_SCOPE_BINDINGS. Any
                // other constant is ignored even when it is bound to Y.
                if (!(control instanceof Enum) || !MGMT_SCOPE_BINDINGS.contains(((Enum<?>) control).name())) continue;
                for (Object value : NomadCoreReflect.instanceIntFieldValues(control)) {
                    // Any int field equal to the key counts as a binding. A non-Integer value
                    // throws here and is caught, which reads as not in use.
                    if (value != null && ((Integer) value).intValue() == key) return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Draws the plate from the "tripad_button_holder" sprite: its 128f interior pattern, then its 11f
     *  right end. Stays blank when the sprite is missing or not the expected 914x35. */
    private static final class PlatePlugin extends BaseCustomUIPanelPlugin {
        private PositionAPI pos;
        private SpriteAPI sprite;

        private boolean spriteUnusable;

        @Override
        public void positionChanged(PositionAPI position) {
            this.pos = position;
        }

        @Override
        public void render(float alphaMult) {
            // A sprite that failed to load is marked once and never looked up again.
            if (pos == null || spriteUnusable) return;
            if (sprite == null) {
                try {
                    sprite = Global.getSettings().getSprite("ui", "tripad_button_holder");
                } catch (Throwable ignored) {
                    spriteUnusable = true;
                    return;
                }
                if (sprite == null) {
                    spriteUnusable = true;
                    return;
                }
            }
            // Draw only a sprite of the expected shape.
            if (Math.round(sprite.getWidth()) != (int) PLATE_SRC_W || Math.round(sprite.getHeight()) != (int) PLATE_SRC_H) return;
            sprite.setAlphaMult(alphaMult);
            final float x = pos.getX(), y = pos.getY();
            // The draw origin is shifted left by the pattern's source x so that source column 775
            // lands on the plate's x. The region starts at 775/914 ≈ 0.848 of the texture and is
            // 128/914 ≈ 0.140 wide, so exactly the 128 pattern columns fill the plate's first 128
            // units.
            sprite.renderRegion(x - PLATE_SRC_PATTERN_X, y, PLATE_SRC_PATTERN_X / PLATE_SRC_W, 0f,
                    PLATE_PERIOD_W / PLATE_SRC_W, 1f);
            // The origin is shifted by 128 - 903 = -775 so that source column 903 lands at plate x
            // + 128, right after the pattern. The region is 903/914 ≈ 0.988 to 914/914, the last
            // 11 columns, so the end fill closes the plate at 139 units.
            sprite.renderRegion(x + PLATE_PERIOD_W - PLATE_SRC_EDGE_X, y, PLATE_SRC_EDGE_X / PLATE_SRC_W, 0f,
                    PLATE_EDGE_W / PLATE_SRC_W, 1f);
        }
    }

    // ---- Attention flash ------------------------------------------------------------------------

    /** Flashes the button while any tenant's attention flag is set, switching only on transitions. */
    private void updateButtonFlash(BarSlot slot) {
        if (slot.button == null) return;
        boolean attention = false;
        // Nomad registers with no attention key, so only other tenants can start the flash.
        for (Tenant tenant : tenants()) {
            if (tenant.attentionKey != null && attentionActive(tenant.modId)) {
                attention = true;
                break;
            }
        }
        try {
            if (attention && !slot.flashOn) {
                // The flash is switched on only when attention appears. The bounce-up setting goes
                // on the fader reached reflectively.
                slot.button.flash(false, 0.25f, 0.25f);
                final Object fader = NomadCoreReflect.invokeNoArg("getFlashFader", slot.button);
                if (fader != null) NomadCoreReflect.invokeOneArg("setBounceUp", fader, Boolean.TRUE);
                slot.flashOn = true;
            } else if (!attention && slot.flashOn) {
                final Object fader = NomadCoreReflect.invokeNoArg("getFlashFader", slot.button);
                if (fader != null) NomadCoreReflect.invokeOneArg("setBounceUp", fader, Boolean.FALSE);
                slot.flashOn = false;
            }
        } catch (Throwable ignored) {
            // On a throw the recorded state follows the wanted state, so a failing transition is
            // not retried on every tick.
            slot.flashOn = attention;
        }
    }

    private void clearSlot(BarSlot slot) {
        slot.hostCore = null;
        slot.bar = null;
        slot.button = null;
        slot.plate = null;
        slot.proxyFailed = false;
        slot.flashOn = false;
    }

    /** Counts a failed attach while in context; after MAX_LOCATE_FAILS it logs and disables the injector. */
    private void giveUpIfStuck() {
        try {
            // Failures are counted only in context. A host needs a reachable core UI and an
            // arriver needs another host's handshake; outside those the call returns without
            // counting, so time spent away from the bar never runs the counter toward disabling.
            if (hostingRoleActive() ? !activeContextLive() : !handshakePresent()) return;
        } catch (Throwable ignored) {
            return;
        }
        // The counter is pre-incremented and compared with >, so the 61st counted failure disables
        // the injector. At one tick per 0.15 to 0.25 s interval, that is roughly 9 to 15 seconds
        // spent in context without attaching.
        if (++locateFails > MAX_LOCATE_FAILS) {
            String context;
            try {
                final CampaignUIAPI ui = Global.getSector().getCampaignUI();
                context = "tab " + String.valueOf(ui.getCurrentCoreTab()) + ", docked "
                        + (ui.getCurrentInteractionDialog() != null) + ", role "
                        + (hostingRoleActive() ? "host" : "arriver");
            } catch (Throwable ignored) {
                context = "context unavailable";
            }
            Global.getLogger(NomadMgmtInjector.class).warn(
                    "Nomad Flotilla: could not attach the shared Manage button after 60 attempts (" + context
                    + "); giving up for this session. Likely cause: another mod restructured the campaign bottom bar, or a game update changed it. The standalone Flotilla intel entry appears in the intel list instead, so nothing is lost.");
            lastErrorForTest = new RuntimeException("nomad: management bar never attached after 60 in-context intervals; self-disabling so the fallback shows");
            disableForSession();
        }
    }

    private boolean hostingRoleActive() {
        // Without hosting, the host role applies only while no other host's handshake is present.
        if (hosting) return true;
        return !handshakePresentQuiet();
    }

    /** True when another mod's handshake is in sector memory. */
    private static boolean handshakePresent() {
        final Object handshake = Global.getSector().getMemoryWithoutUpdate().get(HANDSHAKE_KEY);
        return handshake instanceof Map && !MOD_ID.equals(((Map<?, ?>) handshake).get(DK_HOST));
    }

    private static boolean handshakePresentQuiet() {
        try {
            return handshakePresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Stored in sector memory, so the handshake is saved with the game; the constructor drops it
     * on the next load. It holds the host id, the Integer version and the seam class name.
     */
    private void publishHandshake(MemoryAPI mem) {
        final Map<String, Object> handshake = new HashMap<String, Object>();
        handshake.put(DK_HOST, MOD_ID);
        handshake.put(DK_VERSION, CONTRACT_VERSION);
        handshake.put(DK_SEAM, SEAM_CLASS);
        mem.set(HANDSHAKE_KEY, handshake);
    }

    /**
     * Any throw from a tick or a click poll disables the injector for the rest of the session.
     */
    private void fail(Throwable t) {
        lastErrorForTest = t;
        Global.getLogger(NomadMgmtInjector.class).warn(
                "Nomad Flotilla: the management-bar injector hit a reflection error (" + t
                + ") and disabled itself for the session. Likely cause: a game version change. The standalone Flotilla intel entry appears in the intel list instead, so nothing is lost.");
        disableForSession();
    }

    private void disableForSession() {
        dead = true;
        // Hiding must run before clearing, because hideSlot needs the slot's button and plate
        // references.
        hideSlot(campaignSlot);
        hideSlot(dockedSlot);
        clearSlot(campaignSlot);
        clearSlot(dockedSlot);
    }

    /** Makes a slot's button and plate invisible; the button also collapses to zero width. */
    private static void hideSlot(BarSlot slot) {
        // The button and the plate are hidden in separate try blocks, so a failure on the button
        // still lets the plate be hidden.
        try {
            if (slot.button != null) {
                slot.button.setOpacity(0f);
                if (slot.button.getPosition() != null) {
                    // Only the width collapses; the height is kept.
                    slot.button.getPosition().setSize(0f, slot.button.getPosition().getHeight());
                }
            }
        } catch (Throwable ignored) {}
        try {
            if (slot.plate != null) {
                slot.plate.setOpacity(0f);
            }
        } catch (Throwable ignored) {}
    }
}
