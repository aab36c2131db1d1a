/*
 * Hosts the nomad console as a custom panel whose inner content is discarded and redrawn on every
 * state change. Each press, whether delivered directly or forwarded through the static live
 * instance, is first checked for a confirm step. It then goes to tab switching or to the four tab
 * handlers, and a handled press triggers a rebuild. A rebuild either draws a confirm screen for
 * the pending action or lets NomadIntel draw its large description into a fresh content panel. A
 * near-black backdrop is painted under the panel each frame.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.impl.campaign.intel.misc.MapMarkerIntel;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

import org.lwjgl.opengl.GL11;

/** State-change rebuild host. */
public final class NomadConsolePanel implements CustomUIPanelPlugin {

    private static final float CONTENT_PAD = 10f;

    public static final String CONFIRM_OK     = "nomad_confirm_ok";
    public static final String CONFIRM_CANCEL = "nomad_confirm_cancel";

    /**
     * Most recently constructed panel. routeButton and isLiveRebuild read it, and dropLive or
     * resetStaticsForLoad clears it.
     */
    private static NomadConsolePanel live;

    /**
     * Stays -1 until the first renderBelow call; lastAlphaOfLive also reports -1 when no panel is
     * live.
     */
    private float lastAlphaMult = -1f;
    public static float lastAlphaOfLive() { return live == null ? -1f : live.lastAlphaMult; }

    private final CustomPanelAPI root;
    private final float width;
    private final float height;
    private CustomPanelAPI content;
    private PositionAPI pos;
    private boolean rebuildingLive;
    /** Pending confirm action; rebuild renders the confirm panel while set. */
    private Object pendingConfirm;

    public NomadConsolePanel(float width, float height) {
        this.width = width;
        this.height = height;
        this.root = Global.getSettings().createCustom(width, height, this);
        // Set before the first rebuild, so that build already counts as the live one for
        // isLiveRebuild.
        live = this;
        // Console reopen = new session; drop any old-fleet revert baseline.
        NomadOverviewRevert.drop();
        rebuild();
    }

    /** Forward a button from some console panel to the live instance, if any. */
    public static void routeButton(Object arg) {
        // With no live panel, the press goes to NomadIntel instead of being dropped.
        if (live != null) live.handleButton(arg);
        else NomadIntel.routeToHost(arg);
    }

    /**
     * Drop the shared button route, but only if {@code panel} is the current
     * live instance, so tearing down a replaced panel leaves its successor live.
     */
    public static void dropLive(NomadConsolePanel panel) {
        // Identity check: tearing down a stale panel after a newer one was constructed leaves live
        // untouched.
        if (panel == null || live != panel) return;
        live = null;
        NomadAutoforgeTab.releaseSearchPoll();
    }

    /**
     * True while the live console's rebuild is running, i.e. the attached intel's
     * {@code createLargeDescription} is drawing the large pane right now. Lets
     * shared helpers emit console-only content.
     */
    public static boolean isLiveRebuild() {
        NomadConsolePanel p = live;
        return p != null && p.rebuildingLive;
    }

    /** On load: null the static live-panel and shared poll-job handles. */
    public static void resetStaticsForLoad() {
        live = null;
        NomadAutoforgeTab.releaseSearchPoll();
    }

    public CustomPanelAPI getPanel() {
        return root;
    }

    private void rebuild() {
        // Any rebuild, tab switch included, drops an open forge-search job
        // (its ui is the element detached below).
        NomadAutoforgeTab.releaseSearchPoll();
        // Removal failures are swallowed, so a stale content panel cannot stop the new one from
        // being attached.
        if (content != null) {
            try {
                root.removeComponent(content);
            } catch (Throwable ignored) {
            }
        }
        // Content is inset by CONTENT_PAD on every side, so an 800x600 panel gets a 780x580
        // content area.
        float inner = width - 2f * CONTENT_PAD;
        float innerH = height - 2f * CONTENT_PAD;
        content = root.createCustomPanel(inner, innerH, NomadUi.consoleRow());
        root.addComponent(content).inTL(CONTENT_PAD, CONTENT_PAD);

        NomadIntel intel = NomadIntel.get();
        // A pending confirm takes over the whole content area and skips the intel build. Without
        // fleet data both branches are skipped and the content stays empty.
        if (pendingConfirm != null && NomadFleetData.exists()) {
            buildConfirm(inner, innerH, pendingConfirm);
            return;
        }
        if (intel != null && NomadFleetData.exists()) {
            // Only the live panel sets the flag. The finally block clears it even when the intel
            // build throws, and that error is logged rather than propagated.
            rebuildingLive = live == this;
            try {
                intel.createLargeDescription(content, inner, innerH);
            } catch (Throwable t) {
                Global.getLogger(NomadConsolePanel.class).warn("Nomad Flotilla: the console failed to build.", t);
            } finally {
                rebuildingLive = false;
            }
        }
    }

    /**
     * Shows a heading, the prompt from the tab that owns the action, then accept and cancel
     * buttons whose ids are CONFIRM_OK and CONFIRM_CANCEL.
     */
    private void buildConfirm(float w, float h, Object data) {
        TooltipMakerAPI cf = content.createUIElement(w, h, false);
        cf.addSectionHeading("确认", NomadUi.base(), NomadUi.dark(), Alignment.MID, 6f);
        NomadConfirm.prompt(data, cf, NomadFleetData.getInstance());
        cf.addButton(NomadConfirm.acceptLabel(data), CONFIRM_OK,
                NomadUi.base(), NomadUi.dark(), 220f, 22f, 12f);
        cf.addButton(NomadConfirm.cancelLabel(), CONFIRM_CANCEL,
                NomadUi.base(), NomadUi.dark(), 220f, 22f, 6f);
        content.addUIElement(cf).inTL(0f, 0f);
    }

    @Override
    public void buttonPressed(Object arg) {
        handleButton(arg);
    }

    private void handleButton(Object arg) {
        // Presses are ignored without fleet data or intel, and any pending confirm stays set in
        // that case.
        if (!NomadFleetData.exists()) return;
        NomadIntel intel = NomadIntel.get();
        if (intel == null) return;
        NomadFleetData fd = NomadFleetData.getInstance();

        // While a confirm is showing, only its two buttons count. OK replays the stored action
        // through the normal path below; cancel clears the action and redraws.
        if (pendingConfirm != null) {
            if (!CONFIRM_OK.equals(arg) && !CONFIRM_CANCEL.equals(arg)) return;
            Object confirmed = pendingConfirm;
            pendingConfirm = null;
            if (CONFIRM_CANCEL.equals(arg)) {
                rebuild();
                return;
            }
            arg = confirmed;
        } else {
            // Confirm ids pressed with nothing pending do nothing. An action that needs
            // confirmation is parked, and the rebuild shows the confirm screen instead of running
            // the action.
            if (CONFIRM_OK.equals(arg) || CONFIRM_CANCEL.equals(arg)) return;
            if (NomadConfirm.needed(arg)) {
                pendingConfirm = arg;
                intel.saveConsoleScroll();
                rebuild();
                return;
            }
        }

        // Keep the scroll position across the rebuild.
        intel.saveConsoleScroll();

        // Tab buttons only change the current tab and redraw.
        if (NomadTabbedPanels.isTabButton(arg)) {
            intel.setCurrentTab(NomadTabbedPanels.tabIdOf(arg));
            rebuild();
            return;
        }

        // Handlers are tried in order, and the first one returning true stops the chain. Unhandled
        // presses leave the UI as it is.
        RefreshShim shim = new RefreshShim();
        boolean handled = NomadOverviewTab.handle(arg, intel, fd, shim)
                || NomadWorksTab.handle(arg, intel, fd, shim)
                || NomadItemsTab.handle(arg, intel, fd, shim)
                || NomadAutoforgeTab.handle(arg, intel, fd, shim);
        if (handled) rebuild();
    }

    @Override
    public void positionChanged(PositionAPI position) {
        this.pos = position;
    }

    @Override
    public void renderBelow(float alphaMult) {
        // Recorded before the position check, so lastAlphaOfLive reflects the latest frame even
        // before layout.
        this.lastAlphaMult = alphaMult;
        if (pos == null) return;
        float x = pos.getX();
        float y = pos.getY();
        float w = pos.getWidth();
        float h = pos.getHeight();

        // Saving the enable and current-colour state lets glPopAttrib undo the texture, blend and
        // colour changes for later drawing.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Very dark fill whose opacity follows the panel's fade alpha.
        GL11.glColor4ub((byte) 4, (byte) 6, (byte) 9, (byte) (255f * alphaMult));
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x, y + h);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();
        GL11.glPopAttrib();
    }

    @Override
    public void render(float alphaMult) {
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void processInput(List<InputEventAPI> events) {
    }

    /** Minimal IntelUIAPI for tab code: refresh = state-change rebuild. */
    private final class RefreshShim implements IntelUIAPI {
        /**
         * updateUIForItem and recreateIntelUI both rebuild this console. The other IntelUIAPI
         * calls do nothing and isShowingCustomIntelSubset returns false, so tab code that asks for
         * navigation or list updates has no effect here.
         */
        @Override
        public void updateUIForItem(IntelInfoPlugin item) {
            rebuild();
        }

        @Override
        public void recreateIntelUI() {
            rebuild();
        }

        @Override
        public void showDialog(SectorEntityToken dialogFor, String selectionText) {
        }

        @Override
        public void showDialog(SectorEntityToken dialogFor, InteractionDialogPlugin plugin) {
        }

        @Override
        public void showEditIntelMarkerDialog(MapMarkerIntel markerIntel) {
        }

        @Override
        public void updateIntelList() {
        }

        @Override
        public void updateIntelList(boolean refresh) {
        }

        @Override
        public void updateIntelList(boolean refresh, List<IntelInfoPlugin> afterThis) {
        }

        @Override
        public void selectItem(IntelInfoPlugin item) {
        }

        @Override
        public boolean isShowingCustomIntelSubset() {
            return false;
        }

        @Override
        public void showOnMap(SectorEntityToken entity) {
        }

        @Override
        public void saveSmallDescScrollState() {
        }

        @Override
        public void restoreSmallDescScrollState() {
        }
    }
}
