package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.input.Keyboard;

import nomad.topbar.NomadMgmtInjector;

/**
 * Nomad Flotilla: the Fleet Management screen — a top TAB BAR over one content area.
 * Each registered tenant gets a tab; its console is built into the content area when
 * the tab is selected, and released when another tab takes its place.
 *
 * Lifecycle: stageForShell builds the root while the shell is still being constructed,
 * promoteStaged makes it the live screen once the shell has its host handle, and
 * onTabClosed releases the screen statics when the shell's tab closes.
 */
public final class NomadMgmtScreen {

    /**
     * Tabs sit side by side TAB_W + ROW_PAD = 136 apart, so the third tab (j = 2) starts at x =
     * 272.
     */
    private static final float TAB_W = 130f;
    private static final float TAB_H = 18f;
    private static final float ROW_PAD = 6f;

    /** The single live screen (null = closed). */
    private static NomadMgmtScreen live;
    /**
     * A screen built by stageForShell whose shell hasn't been promoted yet. Promotion
     * only succeeds for the matching shell, so a superseded staging is never made live.
     */
    private static NomadMgmtScreen staged;

    public static boolean isOpen() { return live != null; }

    /** Which tenant modId is selected, or null. */
    public static String selectedTenant() {
        NomadMgmtScreen s = live;
        return s == null ? null : s.selectedModId;
    }

    /** The live content panel, or null if closed. */
    public static CustomPanelAPI contentPanel() {
        NomadMgmtScreen s = live;
        return s == null ? null : s.content;
    }

    /** The shell the live screen was promoted for, or null if closed. */
    public static Object liveShell() {
        NomadMgmtScreen s = live;
        return s == null ? null : s.shell;
    }

    /** Close the screen through the injector's dismiss hook. */
    public static boolean close() {
        NomadMgmtScreen s = live;
        // Returns false when nothing is open. Otherwise the result comes from the injector's
        // dismiss hook for the promoted host handle.
        if (s == null) return false;
        return NomadMgmtInjector.dismissCore(s.hostCore);
    }

    /** Drop both the live and the staged screen (e.g. on a save load). */
    public static void resetStaticsForLoad() {
        live = null;
        staged = null;
    }

    /**
     * Build the screen's root for a shell that is still being constructed. The shell
     * keeps the returned panel as its child; promoteStaged applies the initial tab
     * selection once construction has returned.
     */
    public static CustomPanelAPI stageForShell(Object shell, float width, float height) {
        // Only the tab row is built here. No tenant console is built until promotion, so a
        // discarded or superseded staging has no console to release.
        NomadMgmtScreen s = new NomadMgmtScreen(shell, width, height);
        s.buildRoot();
        // Replaces any earlier staging. That one can then no longer be promoted or discarded,
        // since both of those look only at this field.
        staged = s;
        return s.root;
    }

    /** The shell finished construction: make its staged screen live. If the staged
        screen belongs to a different shell, nothing is promoted. */
    public static void promoteStaged(Object shell, Object hostCore) {
        NomadMgmtScreen s = staged;
        // Identity comparison: only the shell that staged this screen can promote it.
        if (s == null || s.shell != shell) return;
        staged = null;
        // The host handle is set before the screen goes live, so close() never sees a live screen
        // without one.
        s.hostCore = hostCore;
        live = s;
        s.applyInitialSelect();
    }

    /** Construction never completed for this shell: drop its staged screen. */
    public static void discardStaged(Object shell) {
        NomadMgmtScreen s = staged;
        if (s != null && s.shell == shell) staged = null;
    }

    /** Called from the shell's tabClosed() hook: release the selected console and the statics. */
    public static void onTabClosed(Object shell) {
        NomadMgmtScreen s = live;
        if (s != null && s.shell == shell) {
            // Cleared before the release so the plugin goes inert even if releasing the console
            // throws.
            live = null;
            try {
                // A release failure is swallowed so that the rest of the teardown still runs.
                NomadMgmtInjector.releaseTenantConsole(s.selectedModId);
            } catch (Throwable ignored) { }
            s.content = null;
            s.tabButtons.clear();
            return;
        }
        // A shell that closed before promotion: its staged screen must not linger.
        NomadMgmtScreen st = staged;
        if (st != null && st.shell == shell) staged = null;
    }

    /**
     * Compared by identity only, in promoteStaged, discardStaged and onTabClosed.
     */
    private final Object shell;            // identity only
    private final float width;
    private final float height;
    private Object hostCore;               // host handle, set at promote
    private CustomPanelAPI root;
    private CustomPanelAPI content;
    private final List<NomadMgmtInjector.Tenant> tenants; // consoles in tab order
    private final String firstArrivalModId; // last-resort landing: the first registered tenant
    private final Map<String, ButtonAPI> tabButtons = new LinkedHashMap<String, ButtonAPI>();
    private String selectedModId;
    private float flashTimer;

    private NomadMgmtScreen(Object shell, float width, float height) {
        this.shell = shell;
        this.width = width;
        this.height = height;
        this.tenants = NomadMgmtInjector.tenants();
        // Taken before the sort below, so it is the first tenant in registration order, not the
        // first tab.
        this.firstArrivalModId = tenants.isEmpty() ? null : tenants.get(0).modId;
        // Fixed precedence for the core consoles, then alphabetical by modId, so the
        // tab order doesn't depend on registration order.
        Collections.sort(tenants, new Comparator<NomadMgmtInjector.Tenant>() {
            @Override public int compare(NomadMgmtInjector.Tenant a, NomadMgmtInjector.Tenant b) {
                // Example: "zeta", "liminal" and "alpha" sort to liminal (rank 1), then alpha and
                // zeta (both rank 3, alphabetical).
                int c = Integer.compare(tenantRank(a.modId), tenantRank(b.modId));
                return c != 0 ? c : a.modId.compareTo(b.modId);
            }
        });
    }

    /** Sort rank of a tenant: the core consoles lead, everything else shares the last rank. */
    private static int tenantRank(String modId) {
        if ("nomadic_fleet".equals(modId)) return 0;
        if ("liminal".equals(modId)) return 1;
        if ("captains_quarters".equals(modId)) return 2;
        return 3;
    }

    /** The root panel's plugin: tab clicks and per-frame work. Inert once the screen
        is no longer live. */
    private final class Plugin extends BaseCustomUIPanelPlugin {

        @Override
        public void buttonPressed(Object buttonId) {
            // Tab button data is TAB_DATA_PREFIX + modId, and stripping the prefix gives the modId
            // that applySelect expects. Other button ids are ignored.
            if (buttonId instanceof String && ((String)buttonId).startsWith(TAB_DATA_PREFIX)) {
                applySelect(((String)buttonId).substring(TAB_DATA_PREFIX.length()));
            }
        }

        // Applies a queued tab selection, then periodically flashes unselected tabs
        // whose tenant asks for attention.
        @Override
        public void advance(float amount) {
            // The plugin of a staged or closed screen does nothing, so it never consumes a queued
            // selection meant for the live screen.
            if (NomadMgmtScreen.live != NomadMgmtScreen.this) return;
            // A queued tab is consumed even when it names no known tab. applySelect then ignores
            // it.
            String queued = NomadMgmtInjector.consumeQueuedSelectTab();
            if (queued != null) {
                applySelect(queued);
            }
            NomadMgmtScreen.this.flashTimer += amount;
            // With FLASH_RETRIGGER = 0.6, flashes restart every 0.6 seconds of advance time. The
            // timer resets to 0, so any overshoot is dropped.
            if (NomadMgmtScreen.this.flashTimer >= FLASH_RETRIGGER) {
                NomadMgmtScreen.this.flashTimer = 0f;
                for (Map.Entry<String, ButtonAPI> entry
                        : NomadMgmtScreen.this.tabButtons.entrySet()) {
                    String mod = entry.getKey();
                    // The selected tab never flashes.
                    if (mod.equals(NomadMgmtScreen.this.selectedModId)) continue;
                    if (!NomadMgmtInjector.attentionActive(mod)) {
                        continue;
                    }
                    entry.getValue().flash(false, 0.25f, 0.25f);
                }
            }
        }
    }

    // ── tab geometry + interaction ────────────────────────────────────────────

    private static final String TAB_DATA_PREFIX = "mgmt_tab_";
    /** Re-flash period for tabs that want attention. */
    private static final float FLASH_RETRIGGER = 0.6f;

    /** Sector memory key for the last selected tab, so a reopened screen lands where
        it was left. */
    private static final String LAST_TAB_KEY = "$mgmt_last_tab";
    /**
     * Any failure while reading sector memory yields null, which sends applyInitialSelect on to
     * its next fallback.
     */
    private static String lastSelectedTab() {
        try {
            if (Global.getSector() == null) return null;
            Object o = Global.getSector().getMemoryWithoutUpdate()
                    .get(LAST_TAB_KEY);
            return o instanceof String ? (String) o : null;
        } catch (Throwable t) {
            return null;
        }
    }
    private static void rememberSelectedTab(String modId) {
        try {
            if (Global.getSector() != null) {
                Global.getSector().getMemoryWithoutUpdate()
                        .set(LAST_TAB_KEY, modId);
            }
        } catch (Throwable ignored) { }
    }

    private void buildRoot() {
        // The tab row across the top; applySelect adds the content panel below it.
        root = Global.getSettings().createCustom(width, height, new Plugin());
        // The tab strip is 22 high. Tabs sit 2 down and are 18 high, which leaves a gap above the
        // content placed at y = 26.
        TooltipMakerAPI tb = root.createUIElement(width, 22f, false);
        for (int j = 0; j < tenants.size(); j++) {
            NomadMgmtInjector.Tenant t = tenants.get(j);
            // Only the first 9 tabs get number-key shortcuts.
            boolean hasKey = j <= 8;
            String label = hasKey ? "[" + (j + 1) + "] " + t.label : t.label;
            ButtonAPI b = tb.addButton(label, TAB_DATA_PREFIX + t.modId,
                    t.color != null ? t.color : NomadUi.bright(),
                    NomadUi.dark(), Alignment.MID, CutStyle.TOP, TAB_W, TAB_H, 0f);
            if (hasKey) {
                // LWJGL's KEY_1 through KEY_9 are consecutive codes, so KEY_1 + j covers j up to
                // 8. The code after KEY_9 is KEY_0, not a tenth digit.
                b.setShortcut(Keyboard.KEY_1 + j, false);
            }
            b.getPosition().inTL(j * (TAB_W + ROW_PAD), 2f);
            b.getPosition().setSize(TAB_W, TAB_H);
            tabButtons.put(t.modId, b);
        }
        root.addUIElement(tb).inTL(0f, 0f);
    }

    /** Pick the landing tab: a queued selection wins, then the remembered tab, then
        the first registered tenant. */
    private void applyInitialSelect() {
        String target = NomadMgmtInjector.consumeQueuedSelectTab();
        // A queued or remembered modId that no longer has a tab falls through to the next choice.
        if (target == null || !tabButtons.containsKey(target)) {
            target = lastSelectedTab();
        }
        if (target == null || !tabButtons.containsKey(target)) {
            target = firstArrivalModId;
        }
        // Null only when no tenants are registered. The screen then shows an empty tab row and no
        // content.
        if (target != null) applySelect(target);
    }

    /** Swap the content: release and remove the previous console, then build the
        selected one. Only acts on an actual change to a known tab. */
    private void applySelect(String modId) {
        // Reselecting the current tab is a no-op, so clicking it doesn't rebuild its console.
        if (modId == null || modId.equals(selectedModId)) return;
        if (!tabButtons.containsKey(modId)) return;
        try {
            // The previous console is removed and released before the new one is built. If the
            // build then throws, no content and no selection remain, so choosing any tab, even the
            // same one, tries again.
            if (content != null) {
                root.removeComponent(content);
                NomadMgmtInjector.releaseTenantConsole(selectedModId);
                content = null;
                selectedModId = null;
            }
            // Example: a height of 600 gives a content panel 572 high (600 − 18 − 10), placed at y
            // = 26 under the tab row.
            float contentH = height - TAB_H - 10f;
            content = NomadMgmtInjector.buildTenantConsole(modId, width, contentH);
            root.addComponent(content).inTL(0f, 26f);
            selectedModId = modId;
            // Checked + highlighted styling for the selected tab only.
            for (Map.Entry<String, ButtonAPI> e : tabButtons.entrySet()) {
                boolean on = e.getKey().equals(modId);
                e.getValue().setChecked(on);
                if (on) e.getValue().highlight(); else e.getValue().unhighlight();
            }
            // Reached only after the console was built. A failed build therefore neither notifies
            // the injector nor becomes the remembered tab.
            NomadMgmtInjector.noteTabSelected(modId);
            rememberSelectedTab(modId);
        } catch (Throwable th) {
            // A failing console must not break the tab row; its tab stays.
            Global.getLogger(NomadMgmtScreen.class).warn(
                    "Nomad Flotilla: tenant console " + modId + " failed to build ("
                    + th + "); its tab stays and its fallback intel entry covers it.");
        }
    }
}
