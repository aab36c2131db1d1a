/*
 * Seats a small "+" button on the refit tab's Flotilla hullmod row and toggles the dedication
 * screen over the ship display when it is pressed. The hullmod list is found by walking UI
 * children that declare named methods. advance() runs every frame, also while paused. Each frame
 * it keeps the open screen on top of its host core and re-seats the button when the row is
 * rebuilt; every 0.15 to 0.25 seconds it re-runs inject(), which stores the tab, panels and member
 * that openScreen() and the tooltip later read. The static livePanel lets outside code read the
 * live variant and queue a resync, and static per-host arrays feed console diagnostics. Repeated
 * lookup failures, or any exception from the walk, turn the script off for the session.
 */
package nomad.topbar;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadManager;
import nomad.campaign.econ.NomadCapacity;
import nomad.data.NomadFleetData;
import nomad.ui.NomadDedicationPanel;
import nomad.ui.NomadTip;
import nomad.ui.NomadUi;

/**
 * Seats a "+" button on the Flotilla hullmod row of the refit tab; the button
 * opens the dedication screen for the ship being refitted. The refit screen's
 * panels are found by reflection, and the button is turned off for the
 * session when they can no longer be found.
 */
public class NomadRefitInjector implements EveryFrameScript {
    /**
     * Bounds, in seconds, of the randomized interval that IntervalUtil uses to gate each inject()
     * pass.
     */
    private static final float MIN_INTERVAL = 0.15f;
    private static final float MAX_INTERVAL = 0.25f;
    /**
     * Consecutive inject() passes that may report a missing part before die() runs; at 0.15 to
     * 0.25 s per pass that is about 6 to 10 seconds of failure.
     */
    private static final int GIVE_UP = 40;
    /**
     * Counted per frame, not per interval: this many consecutive frames with the screen outside
     * its host's tree closes it.
     */
    private static final int HOIST_GIVE_UP = 180;

    private static final String FACE = "+";
    /**
     * The button is square unless the row is short, since its width is the larger of this and its
     * height.
     */
    private static final float BTN_MIN_W = 22f;
    /**
     * Space kept between the button's right edge and the left edge of the mod name's ink.
     */
    private static final float BTN_GAP = 8f;
    /**
     * Taken from both the top and the bottom of the row to get the button height, which never
     * drops under 16.
     */
    private static final float BTN_Y_INSET = 4f;
    /**
     * Extra clearance that seat() requires between the button and the ink; with less it refuses to
     * seat.
     */
    private static final float ROW_MIN_CLEAR = 2f;
    /**
     * Sentinels returned by nameInkLeft() and tested with == in seat(): NO_LABEL counts as a
     * failure toward GIVE_UP, NOT_LAID_OUT only means retry next pass.
     */
    private static final float NO_LABEL = -1f;
    private static final float NOT_LAID_OUT = 0f;

    /**
     * Minimum margin between the dedication screen and the refit tab's edges when openScreen()
     * clamps its position.
     */
    private static final float SCREEN_GAP = 14f;
    /**
     * alignSeat() still treats the button as laid out when its x lies up to this far left of the
     * row's edge.
     */
    private static final float MAX_WRAPPER_INSET = 20f;

    private final IntervalUtil interval =
            new IntervalUtil(MIN_INTERVAL, MAX_INTERVAL);
    /**
     * One plugin instance serves every button panel that seat() creates, so each press reaches the
     * same buttonPressed().
     */
    private final Plugin plugin = new Plugin();

    /**
     * Set only by die(); it stops all work in advance() and makes button presses do nothing.
     */
    private boolean disabled;
    /**
     * Consecutive inject() passes that returned an error; reset on any pass that returns null.
     */
    private int failures;
    /**
     * Set when hoistToTop throws; from then on only hoisting stops, and the screen still opens.
     */
    private boolean hoistOff;
    /**
     * Consecutive frames hoistToTop returned false; reset on a successful hoist and by
     * closeScreen().
     */
    private int hoistMisses;

    /**
     * Panel holding the button; non-null means a button has been seated in seatedIn.
     */
    private CustomPanelAPI seated;
    private UIPanelAPI seatedIn;
    private ButtonAPI button;
    /**
     * The list whose items reseatIfRowRebuilt() checks every frame for the seated row.
     */
    private UIPanelAPI hullmodList;
    /**
     * Target x of the button relative to the row's left edge, so it stays right if the row moves.
     */
    private float seatWantOff;
    /**
     * Running x align offset applied to the seated panel, summed from each alignSeat() correction.
     */
    private float seatOffset;

    /**
     * Ship being refitted, read by openScreen() and the tooltip; null when getMember returned
     * anything else.
     */
    private FleetMemberAPI member;
    /**
     * refitTab bounds clamp the screen's placement; hullmodsPanel is only checked for null before
     * opening.
     */
    private UIComponentAPI refitTab;
    private UIComponentAPI hullmodsPanel;
    /** refit panel, used to reach the core UI and the ship display */
    private Object refitPanel;
    /**
     * The refit panel last found by inject(), read by the static accessors
     * for the live variant and the resync.
     */
    private static volatile Object livePanel;
    /** host core the last inject() walked down from */
    private UIPanelAPI descentCore;

    /**
     * The shown dedication screen and the panel it was added to; open non-null means the screen is
     * up.
     */
    private CustomPanelAPI open;
    private UIPanelAPI openIn;

    /**
     * Returning true keeps the button and the screen working while the game is paused.
     */
    public boolean runWhilePaused() {
        return true;
    }

    @Override
    public boolean isDone() {
        // Never finishes; shutting down goes through the disabled flag instead.
        return false;
    }

    @Override
    public void advance(float amount) {
        if (disabled) {
            return;
        }
        // Read once so resync, hoist and re-seat all act on the same answer this frame.
        boolean inRefit = inRefit();
        resyncIfRequested(inRefit);
        hoist(inRefit);
        // checked every frame, not only when the interval elapses
        if (inRefit) {
            // A rebuilt list drops the seated row; re-seating here keeps the button from vanishing
            // until the next interval.
            reseatIfRowRebuilt();
        }
        // Taken before the interval gate so a close request acts on the same frame; returning
        // skips this frame's inject().
        if (open != null && NomadDedicationPanel.consumeCloseRequest(open)) {
            closeScreen();
            return;
        }
        interval.advance(amount);
        if (!interval.intervalElapsed()) {
            return;
        }
        // Leaving the tab closes the screen and forgets the seat so the next visit builds a fresh
        // button; member and the stored panels are kept.
        if (!inRefit) {
            closeScreen();
            seated = null;
            seatedIn = null;
            button = null;
            hullmodList = null;
            return;
        }
        // Before founding nothing is seated, and failures is left as it is, so the wait never
        // counts toward GIVE_UP.
        if (!NomadFleetData.exists() || !NomadFleetData.getInstance().isFounded()) {
            return;
        }
        // A returned error counts toward GIVE_UP, but any throwable from the walk disables the
        // script at once.
        try {
            String error = inject();
            if (error == null) {
                failures = 0;
            } else if (++failures >= GIVE_UP) {
                die(error, null);
            }
        } catch (Throwable e) {
            die("a reflection failure", e);
        }
    }

    private boolean inRefit() {
        // True only when a sector exists and its campaign UI shows the refit core tab.
        if (Global.getSector() == null) {
            return false;
        }
        CampaignUIAPI campaignUI = Global.getSector().getCampaignUI();
        return campaignUI != null && campaignUI.getCurrentCoreTab() == CoreUITabId.REFIT;
    }

    /**
     * Build or restore the button; returns the name of what could not be
     * found in the refit screen, null otherwise.
     */
    private String inject() throws Exception {
        UIPanelAPI hostCore = NomadCoreReflect.getHostCore();
        // Returned as success, so failures resets; nothing to walk this pass.
        if (hostCore == null) {
            return null;
        }
        descentCore = hostCore;

        // Each step goes down one level by picking the child that declares the named method:
        // wrapper, tab, refit panel, body, hullmods panel. The method name returned on a miss ends
        // up in the disable warning.
        UIComponentAPI coreChild = NomadCoreReflect.findChildWithMethod(hostCore, "setBorderInsetLeft");
        if (!(coreChild instanceof UIPanelAPI)) {
            return "setBorderInsetLeft";
        }
        UIComponentAPI tab = NomadCoreReflect.findChildWithMethod(
                (UIPanelAPI) coreChild, "goBackToParentIfNeeded");
        if (!(tab instanceof UIPanelAPI)) {
            return "goBackToParentIfNeeded";
        }
        UIComponentAPI refit = NomadCoreReflect.findChildWithMethod(
                (UIPanelAPI) tab, "syncWithCurrentVariant");
        if (!(refit instanceof UIPanelAPI)) {
            return "syncWithCurrentVariant";
        }
        UIComponentAPI refitBody = NomadCoreReflect.findChildWithMethod(
                (UIPanelAPI) refit, "getColorFor");
        if (!(refitBody instanceof UIPanelAPI)) {
            return "getColorFor";
        }
        UIComponentAPI hullmods = NomadCoreReflect.findChildWithMethod(
                (UIPanelAPI) refitBody, "removeNotApplicableMods");
        if (!(hullmods instanceof UIPanelAPI)) {
            return "removeNotApplicableMods";
        }
        // Stored only after the walk reaches the hullmods panel, so a partial walk leaves the
        // previous panels in place.
        refitTab = tab;
        refitPanel = refit;
        livePanel = refit;
        hullmodsPanel = hullmods;
        Object memberObj = NomadCoreReflect.invokeNoArg("getMember", refit);
        member = memberObj instanceof FleetMemberAPI ? (FleetMemberAPI) memberObj : null;

        // Runs before the row lookup so a stranded screen is re-homed even when the later steps
        // fail.
        rehomeScreenIfStranded();

        UIComponentAPI hullmodRows = NomadCoreReflect.findChildWithMethod(
                (UIPanelAPI) hullmods, "getFirstItemYPad");
        if (!(hullmodRows instanceof UIPanelAPI)) {
            return "getFirstItemYPad";
        }
        hullmodList = (UIPanelAPI) hullmodRows;
        Object rowItems = NomadCoreReflect.invokeNoArg("getItems", hullmodRows);
        if (!(rowItems instanceof List)) {
            return "getItems";
        }
        UIPanelAPI row = nomadRow((List<?>) rowItems);
        if (row == null) {
            // no Flotilla hullmod row, nothing to seat on
            seated = null;
            seatedIn = null;
            button = null;
            return null;
        }

        // Still seated on this very row: only correct x. Otherwise seat() builds a new button
        // panel.
        if (seated != null && seatedIn == row && NomadCoreReflect.isChild(row, seated)) {
            alignSeat();
            return null;
        }
        return seat(row);
    }

    /**
     * The hullmod list's row for the first Flotilla hullmod id that has one,
     * matched by the row's hullmod spec; null when there is none.
     */
    private UIPanelAPI nomadRow(List<?> items) throws Exception {
        // Ids form the outer loop, so id order sets priority: a row for an earlier id wins even
        // when it sits later in the list.
        for (String id : NomadManager.ALL_HULLMOD_IDS) {
            for (Object item : items) {
                if (!(item instanceof UIPanelAPI)) {
                    continue;
                }
                // The spec is read from the first field of type HullModSpecAPI on the row object.
                Object spec = NomadCoreReflect.firstFieldValueOfType(item, HullModSpecAPI.class);
                if (spec instanceof HullModSpecAPI && id.equals(((HullModSpecAPI) spec).getId())) {
                    return (UIPanelAPI) item;
                }
            }
        }
        return null;
    }

    /**
     * Place the button in the row just left of the mod name's ink, clamped to
     * the row's left edge; seats nothing when that leaves no room. Returns a
     * missing-part description, null otherwise.
     */
    private String seat(UIPanelAPI row) throws Exception {
        PositionAPI position = row.getPosition();
        float rowLeft = position.getX();
        float rowWidth = position.getWidth();
        float rowHeight = position.getHeight();
        // An unsized row is not laid out yet; returning null keeps this out of the failure count
        // and the next pass retries.
        if (rowWidth <= 0f || rowHeight <= 0f) {
            return null;
        }
        Object spec = NomadCoreReflect.firstFieldValueOfType(row, HullModSpecAPI.class);
        // Without a spec the name is null, and nameInkLeft() falls back to the widest label.
        float nameLeft = nameInkLeft(row,
                spec instanceof HullModSpecAPI ? ((HullModSpecAPI) spec).getDisplayName() : null);
        if (nameLeft == NO_LABEL) {
            seatDiag = "row " + rect(position) + ": no LabelAPI child at all";
            return "the hullmod row's name label";
        }
        if (nameLeft == NOT_LAID_OUT) {
            seatDiag = "row " + rect(position) + ": " + labelDiag + " (not measurable this frame)";
            return null;
        }

        // Example: row x 100, height 30, ink at 300 gives size 22, boxWidth 22, wantX max(100,
        // 270) = 270; 270 + 22 + 2 = 294 ≤ 300, so it seats unclamped.
        float size = Math.max(16f, rowHeight - BTN_Y_INSET * 2f);
        float boxWidth = Math.max(BTN_MIN_W, size);
        float floor = rowLeft;
        float wantX = Math.max(floor, nameLeft - BTN_GAP - boxWidth);
        boolean clamped = nameLeft - BTN_GAP - boxWidth < floor;
        // Example: ink at 120 on a row at 100 clamps wantX to 100; 100 + 22 + 2 = 124 > 120, so it
        // refuses without counting a failure.
        if (wantX + boxWidth + ROW_MIN_CLEAR > nameLeft) {
            seatDiag = "row " + rect(position) + ": " + labelDiag
                    + "; ink=" + (int) nameLeft + " leaves no room, REFUSED";
            return null;
        }
        // Only console text; it does not affect placement.
        seatDiag = "row " + rect(position) + ": " + labelDiag
                + "; ink=" + (int) nameLeft + "; button "
                + (int) boxWidth + "x" + (int) size + " wants x=" + (int) wantX
                + (clamped ? " (CLAMPED to the row's left edge)" : "")
                + "; gap asked for " + (int) (nameLeft - wantX - boxWidth);

        CustomPanelAPI buttonPanel = Global.getSettings().createCustom(boxWidth, size, plugin);
        TooltipMakerAPI buttonTip = buttonPanel.createUIElement(boxWidth, size, false);
        buttonTip.setButtonFontVictor14();
        button = buttonTip.addButton(FACE, Plugin.OPEN, NomadUi.text(), NomadUi.dark(),
                Alignment.MID, CutStyle.ALL, boxWidth, size, 0f);
        // Enabled at creation, with the disabled reason cleared.
        NomadUi.setEnabledSayingWhy(button, true);
        buttonTip.addTooltipToPrevious(new Hover(), TooltipMakerAPI.TooltipLocation.BELOW);
        buttonPanel.addUIElement(buttonTip).inTL(0f, 0f);
        // Attached at the row's left middle with no offset; alignSeat() then moves it to
        // seatWantOff using the laid-out position, not wantX directly.
        row.addComponent(buttonPanel).inLMid(0f);

        seated = buttonPanel;
        seatedIn = row;
        // Stored relative to the row's left edge so later alignments follow the row if it moves.
        seatWantOff = wantX - rowLeft;
        // A fresh panel starts with no offset of its own.
        seatOffset = 0f;
        alignSeat();
        return null;
    }

    /**
     * Shift the seated button so it sits seatWantOff right of the row's left
     * edge, once the button has been laid out within the row's x range.
     */
    private void alignSeat() {
        // Nothing to align until seat() has set all three.
        if (seated == null || seatedIn == null || button == null) {
            return;
        }
        PositionAPI rowPos = seatedIn.getPosition();
        PositionAPI buttonPos = button.getPosition();
        if (rowPos == null || buttonPos == null || rowPos.getWidth() <= 0f) {
            return;
        }
        // skip while the button is outside the row's horizontal range
        float rowLeft = rowPos.getX();
        // Example: row x 100, width 400: the button is aligned only while its x lies between 80
        // and 500; otherwise it is taken as not positioned yet.
        if (buttonPos.getX() < rowLeft - MAX_WRAPPER_INSET || buttonPos.getX() > rowLeft + rowPos.getWidth()) {
            return;
        }
        // Distance from the current x to the target; it is added to the running sum, which is set
        // as the panel's whole offset.
        float want = rowLeft + seatWantOff - buttonPos.getX();
        // Under a pixel nothing changes, so repeated calls settle instead of jittering.
        if (Math.abs(want) < 1f) {
            return;
        }
        seatOffset += want;
        seated.getPosition().setXAlignOffset(seatOffset);
    }

    /**
     * The left edge of the name's drawn ink, in screen coordinates.
     *
     * Uses the label whose text is the mod's name, otherwise the widest label
     * in the row. NO_LABEL when the row has no label, NOT_LAID_OUT when the
     * label cannot be measured yet.
     */
    private static float nameInkLeft(UIPanelAPI row, String name) throws Exception {
        LabelAPI best = null;
        // Starting at NO_LABEL (-1) lets even a zero-width label become best, so NO_LABEL comes
        // back only when the row has no LabelAPI child.
        float bestWidth = NO_LABEL;
        for (Object child : NomadCoreReflect.childrenList(row)) {
            if (!(child instanceof LabelAPI)) {
                continue;
            }
            LabelAPI label = (LabelAPI) child;
            PositionAPI position = label.getPosition();
            float width = position == null ? 0f : position.getWidth();
            if (name != null && name.equals(label.getText())) {
                // An exact name match returns at once, ahead of any wider label.
                return inkLeftOf(label, true);
            }
            if (width > bestWidth) {
                bestWidth = width;
                best = label;
            }
        }
        return best == null ? NO_LABEL : inkLeftOf(best, false);
    }

    /**
     * The ink's left edge for right-aligned text: the label's right edge less
     * the text width. NOT_LAID_OUT when the label has no size or text yet, or
     * the text width is not positive or exceeds the label.
     */
    private static float inkLeftOf(LabelAPI label, boolean byText) {
        PositionAPI position = label.getPosition();
        String text = label.getText();
        // Records why the label could not be measured, for seat()'s diagnostic.
        if (position == null || position.getWidth() <= 1f || text == null || text.length() == 0) {
            labelDiag = "label " + (byText ? "by text" : "by width")
                    + " rect " + rect(position)
                    + " text=" + (text == null ? "null" : "\"" + text + "\"");
            return NOT_LAID_OUT;
        }
        // Example: label x 200, width 300, text width 120 gives ink at 200 + 300 − 120 = 380.
        float width = label.computeTextWidth(text);
        labelDiag = "label " + (byText ? "by text" : "by width")
                + " rect " + rect(position) + " text=\"" + text
                + "\" computeTextWidth=" + (int) width;
        // A text wider than its label means the label is not sized for it yet, so the result is
        // treated as not measurable.
        if (width <= 0f || width > position.getWidth()) {
            return NOT_LAID_OUT;
        }
        return position.getX() + position.getWidth() - width;
    }

    private static String rect(PositionAPI position) {
        // Whole-pixel rectangle text for the diagnostics.
        if (position == null) {
            return "(none)";
        }
        return "x=" + (int) position.getX() + " y=" + (int) position.getY()
                + " " + (int) position.getWidth() + "x" + (int) position.getHeight();
    }

    /**
     * Diagnostic text written by the seating and rehoming code and read through the static
     * accessors.
     */
    private static volatile String strandDiag = "none";
    private static volatile String seatDiag = "never seated";
    private static volatile String labelDiag = "no label read";

    /** The last seating diagnostic. */
    public static String seatDiag() {
        return seatDiag;
    }

    /** set by resyncRefit(), acted on at the start of the next advance */
    private static volatile boolean resyncRequested;

    /**
     * Reads the variant the refit panel is showing: getShipDisplay, then getCurrentVariant on the
     * panel inject() last found. Null when no panel is known, when either call gives nothing, or
     * on any failure.
     */
    public static ShipVariantAPI liveRefitVariant() {
        try {
            Object panel = livePanel;
            if (panel == null) {
                return null;
            }
            Object display = NomadCoreReflect.invokeNoArg("getShipDisplay", panel);
            Object variant = display == null ? null : NomadCoreReflect.invokeNoArg("getCurrentVariant", display);
            return variant instanceof ShipVariantAPI ? (ShipVariantAPI) variant : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Only raises the flag; the sync runs at the start of the next advance().
     */
    public static void resyncRefit() {
        resyncRequested = true;
    }

    /**
     * Carry out a pending resync: syncs the refit panel's op display with the
     * ship display's current variant, only while in the refit tab.
     */
    private void resyncIfRequested(boolean inRefit) {
        if (!resyncRequested) {
            return;
        }
        // Cleared before the tab check, so a request made outside the refit tab is dropped rather
        // than deferred.
        resyncRequested = false;
        if (!inRefit) {
            return;
        }
        // Best effort: any failure is swallowed and never counts toward disabling.
        try {
            Object panel = livePanel;
            if (panel == null) {
                return;
            }
            Object display = NomadCoreReflect.invokeNoArg("getShipDisplay", panel);
            Object variant = display == null ? null : NomadCoreReflect.invokeNoArg("getCurrentVariant", display);
            Object opDisplay = NomadCoreReflect.invokeNoArg("getOpDisplay", panel);
            if (opDisplay != null && variant != null) {
                NomadCoreReflect.invokeOneArg("syncWithVariant", opDisplay, variant);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Re-seat the button when the hullmod list no longer holds the row it
     * was seated in. Compared by identity.
     */
    private void reseatIfRowRebuilt() {
        // Nothing to watch until a button is seated and the list is known.
        if (disabled || seated == null || seatedIn == null || hullmodList == null) {
            return;
        }
        try {
            Object rebuilt = NomadCoreReflect.invokeNoArg("getItems", hullmodList);
            if (!(rebuilt instanceof List)) {
                return;
            }
            List<?> items = (List<?>) rebuilt;
            // Compared by identity, since a rebuilt list holds new row objects.
            for (int i = 0, n = items.size(); i < n; i++) {
                if (items.get(i) == seatedIn) {
                    return;
                }
            }
            UIPanelAPI row = nomadRow(items);
            if (row == null) {
                seated = null;
                seatedIn = null;
                button = null;
                return;
            }
            // seat()'s result is ignored here; a missing label only counts once the next inject()
            // pass reports it.
            seat(row);
        } catch (Throwable ignore) {
        }
    }

    private void toggleScreen() {
        // Any pending close request for the current screen is consumed first, so advance() does
        // not act on it after this press toggles.
        NomadDedicationPanel.consumeCloseRequest(open);
        if (open != null) {
            closeScreen();
        } else {
            openScreen();
        }
    }

    private void openScreen() {
        // All four come from a successful inject(); until then a press does nothing.
        if (member == null || refitTab == null || refitPanel == null || hullmodsPanel == null) {
            return;
        }
        try {
            // The screen goes into the core UI the refit panel reports, not into the tab, so it
            // can be held above the tab.
            Object coreUi = NomadCoreReflect.invokeNoArg("getCoreUI", refitPanel);
            if (!(coreUi instanceof UIPanelAPI)) {
                return;
            }
            CustomPanelAPI screen = NomadDedicationPanel.create(member);
            UIPanelAPI host = (UIPanelAPI) coreUi;
            // recorded for the console: whether the screen went into the core inject() walked
            setHostMatch(host == descentCore ? MATCH_SAME : MATCH_DIFFERENT);
            // Added at top-left first, then moved by align offsets computed from its real
            // position.
            host.addComponent(screen).inTL(0f, 0f);
            PositionAPI tabPos = refitTab.getPosition();
            // Center the 640x185 screen over the ship display, or over the tab
            // when the display cannot be read, clamped inside the tab bounds.
            float[] display = shipDisplayRect();
            float cx;
            float cy;
            if (display != null) {
                cx = display[0] + (display[2] - NomadDedicationPanel.WIDTH) / 2f;
                cy = display[1] + (display[3] - NomadDedicationPanel.HEIGHT) / 2f;
            } else {
                cx = tabPos.getX() + (tabPos.getWidth() - NomadDedicationPanel.WIDTH) / 2f;
                cy = tabPos.getY() + (tabPos.getHeight() - NomadDedicationPanel.HEIGHT) / 2f;
            }
            // Example with the tab at x 0 and width 1000: cx is held within 14 and 1000 − 640 − 14
            // = 346, so a centred 400 becomes 346. In a tab narrower than the screen plus margins,
            // the left margin wins.
            cx = Math.max(tabPos.getX() + SCREEN_GAP,
                    Math.min(cx, tabPos.getX() + tabPos.getWidth() - NomadDedicationPanel.WIDTH - SCREEN_GAP));
            cy = Math.max(tabPos.getY() + SCREEN_GAP,
                    Math.min(cy, tabPos.getY() + tabPos.getHeight() - NomadDedicationPanel.HEIGHT - SCREEN_GAP));
            // The x offset moves the screen from its current x to cx. The y offset moves its
            // current top, y + height, to cy + HEIGHT, so its bottom lands on cy.
            screen.getPosition().setXAlignOffset(cx - screen.getPosition().getX());
            screen.getPosition().setYAlignOffset(cy + NomadDedicationPanel.HEIGHT - top(screen));
            open = screen;
            openIn = host;
        } catch (Throwable e) {
            // Any failure while opening disables the whole script, closing anything already shown.
            die("opening the Flotilla screen", e);
        }
    }

    /**
     * The refit tab's ship-display rectangle {x, y, w, h} in screen
     * coordinates, or null when it cannot be read this frame.
     */
    private float[] shipDisplayRect() {
        try {
            // Read live each time, so the screen centres on where the display is now.
            Object display = NomadCoreReflect.invokeNoArg("getShipDisplay", refitPanel);
            if (!(display instanceof UIComponentAPI)) {
                return null;
            }
            PositionAPI p = ((UIComponentAPI) display).getPosition();
            // A display of a pixel or less is not laid out yet, and the caller then falls back to
            // the tab.
            if (p == null || p.getWidth() <= 1f || p.getHeight() <= 1f) {
                return null;
            }
            return new float[] {p.getX(), p.getY(), p.getWidth(), p.getHeight()};
        } catch (Throwable ignore) {
            return null;
        }
    }

    private void closeScreen() {
        if (open == null) {
            return;
        }
        try {
            // Removal failures are ignored; the state is cleared anyway so the next press opens a
            // fresh screen.
            if (openIn != null) {
                openIn.removeComponent(open);
            }
        } catch (Throwable ignore) {
        }
        open = null;
        openIn = null;
        // A new screen starts its own count toward HOIST_GIVE_UP.
        hoistMisses = 0;
    }

    /**
     * Reopen the screen when its host core was replaced or it was removed
     * from the host's tree, recording which of the two happened.
     */
    private void rehomeScreenIfStranded() throws Exception {
        if (open == null || openIn == null || refitPanel == null) {
            return;
        }
        // Compared by identity with the core the refit panel reports now.
        boolean liveCore = NomadCoreReflect.invokeNoArg("getCoreUI", refitPanel) == openIn;
        boolean stranded = !liveCore || !NomadCoreReflect.isChild(openIn, open);

        if (!stranded) {
            return;
        }
        strandDiag = liveCore ? "the host swept the screen out of its own tree"
                : "the host core was replaced under the open screen";
        // Counted under the host slot in use at this moment.
        rehomes[hostSlot()]++;
        // Closing and reopening builds a new screen for the same member in the live core.
        closeScreen();
        openScreen();
    }

    /**
     * Hold the open screen on top of its host core every frame. After
     * HOIST_GIVE_UP frames in a row outside the host's tree the screen is
     * closed; if the hoist call fails it is turned off for the session.
     */
    private void hoist(boolean inRefit) {
        int slot = hostSlot();
        // Records why nothing is held this frame: given up for good, or simply no screen in the
        // refit tab.
        if (hoistOff || open == null || openIn == null || !inRefit) {
            hoistCode[slot] = hoistOff ? HOIST_GAVE_UP : HOIST_SHUT;
            return;
        }
        // Marks that a screen was open here at least once, for hoistDiagOf().
        hoistEverOpen[slot] = true;
        try {
            if (NomadCoreReflect.hoistToTop(openIn, open)) {
                hoistMisses = 0;
                hoistMissCount[slot] = 0;
                hoistCode[slot] = HOIST_HOLDING;
                hoistEverHeld[slot] = true;
            } else {
                // The per-host miss count mirrors the running count, and the worst run is kept for
                // the diagnostics.
                hoistMissCount[slot] = ++hoistMisses;
                if (hoistMisses > hoistWorstMisses[slot]) {
                    hoistWorstMisses[slot] = hoistMisses;
                }
                hoistCode[slot] = HOIST_STRANDED;
                // Only a run of consecutive misses closes the screen; a single success resets the
                // run.
                if (hoistMisses >= HOIST_GIVE_UP) {
                    closeScreen();
                }
            }
        } catch (Throwable t) {
            // Turns off hoisting only; the button and the screen keep working, as the warning
            // explains.
            hoistOff = true;
            hoistCode[slot] = HOIST_GAVE_UP;
            Global.getLogger(NomadRefitInjector.class).warn(hoistWarning(), t);
        }
    }

    /**
     * State codes stored per host in hoistCode and read by hoistDiagOf().
     */
    private static final int HOIST_SHUT = 0;
    private static final int HOIST_HOLDING = 1;
    private static final int HOIST_STRANDED = 2;
    private static final int HOIST_GAVE_UP = 3;

    /**
     * Indexes into every per-host array; HOST_NAMES must keep the same order.
     */
    private static final int HOST_CAMPAIGN = 0;
    private static final int HOST_DOCKED = 1;
    private static final String[] HOST_NAMES = {"campaign core", "docked dialog core"};

    // Kept per host so the diagnostics can report each host separately.
    private static final int[] hoistCode = {HOIST_SHUT, HOIST_SHUT};
    private static final int[] hoistMissCount = new int[2];
    private static final boolean[] hoistEverOpen = new boolean[2];
    private static final boolean[] hoistEverHeld = new boolean[2];
    private static final int[] hoistWorstMisses = new int[2];
    private static final int[] rehomes = new int[2];

    /** Per host: which core the screen was last added to, as a MATCH_ value. */
    private static final int[] hostMatched = new int[2];

    /** HOST_DOCKED while an interaction dialog is open, HOST_CAMPAIGN otherwise. */
    private static int hostSlot() {
        try {
            // Any failure while checking for a dialog falls back to the campaign slot.
            return Global.getSector() != null
                    && Global.getSector().getCampaignUI() != null
                    && Global.getSector().getCampaignUI().getCurrentInteractionDialog() != null
                    ? HOST_DOCKED : HOST_CAMPAIGN;
        } catch (Throwable ignore) {
            return HOST_CAMPAIGN;
        }
    }

    public static int rehomeCount() {
        // Sum of re-homes over both hosts.
        return rehomes[HOST_CAMPAIGN] + rehomes[HOST_DOCKED];
    }

    /** The last stranding and the hoist state of each host, as text. */
    public static String hoistDiag() {
        StringBuilder out = new StringBuilder();
        // The last stranding cause, then one clause per host in slot order.
        out.append("last stranding: ").append(strandDiag).append("; ");
        for (int i = 0; i < hoistCode.length; i++) {
            if (i > 0) {
                out.append("; ");
            }
            out.append(HOST_NAMES[i]).append(": ").append(hoistDiagOf(i));
        }
        return out.toString();
    }

    private static String hoistDiagOf(int i) {
        if (!hoistEverOpen[i]) {
            return "no screen has ever been open here";
        }
        String out = hoistEverHeld[i]
                ? "the order WAS held here at least once"
                : "the order was NEVER held here, on any frame a screen was open";
        if (hoistWorstMisses[i] > 0) {
            out += "; worst run of frames the screen spent outside its host's tree: "
                    + hoistWorstMisses[i] + " (takes it down at " + HOIST_GIVE_UP + ")";
        }
        if (rehomes[i] > 0) {
            out += "; re-homed into the live core " + rehomes[i] + " time(s)";
        }
        // Reports the code from the most recent hoist() call made while this host was current.
        switch (hoistCode[i]) {
            case HOIST_HOLDING: out += "; right now: holding"; break;
            case HOIST_STRANDED: out += "; right now: the screen is not in its host's tree"
                    + " (" + hoistMissCount[i] + ")"; break;
            case HOIST_GAVE_UP: out += "; right now: gave up,"
                    + " the screen renders under the tab's own black"; break;
            default: out += "; right now: no screen open";
        }
        return out;
    }

    /**
     * MATCH_UNKNOWN equals the int default, so a host where no screen ever opened reads as "never
     * opened here".
     */
    private static final int MATCH_UNKNOWN = 0;
    private static final int MATCH_SAME = 1;
    private static final int MATCH_DIFFERENT = 2;

    private static void setHostMatch(int outcome) {
        // Stored under the host current at the moment the screen is added.
        hostMatched[hostSlot()] = outcome;
    }

    public static String hostDiag() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < hostMatched.length; i++) {
            if (i > 0) {
                out.append("; ");
            }
            out.append(HOST_NAMES[i]).append(": ");
            out.append(hostMatched[i] == MATCH_SAME ? "added to the descent's own core"
                    : hostMatched[i] == MATCH_DIFFERENT
                            ? "added to a DIFFERENT core than the descent walked"
                            : "never opened here");
        }
        return out.toString();
    }

    private static float top(UIComponentAPI component) {
        // Top edge taken as y + height, the same reckoning openScreen() uses for its y offset.
        PositionAPI position = component.getPosition();
        return position.getY() + position.getHeight();
    }

    /** Turn the button off for the session and log why. */
    private void die(String what, Throwable why) {
        // Set first so no later frame runs; the screen is closed before the warning is logged.
        disabled = true;
        closeScreen();
        Global.getLogger(NomadRefitInjector.class).warn(disableWarning(what), why);
    }

    static String disableWarning(String what) {
        // Builds the warning text only; die() passes it to the logger.
        return "Nomad Flotilla: the refit screen's Flotilla button is off for this "
                + "session (" + what + " could not be resolved in the refit screen, "
                + "most likely a game update or a UI mod). Allocations cannot be "
                + "changed until this is fixed; every ship keeps its current "
                + "percentages and the Flotilla keeps the capacity they already give.";
    }

    static String hoistWarning() {
        return "Nomad Flotilla: the refit screen's Flotilla panel cannot be held "
                + "above the refit tab for this session (the core UI's render-order "
                + "call could not be reached, most likely a game update). The screen "
                + "still opens and allocations still work; it renders dark, because "
                + "the refit tab paints its own background over anything under it.";
    }

    /** Panel plugin of the seated button: a press toggles the screen. */
    private final class Plugin implements CustomUIPanelPlugin {
        /**
         * Button id set in seat() and matched in buttonPressed().
         */
        static final String OPEN = "nomad_refit_ded_open";

        @Override
        public void buttonPressed(Object buttonId) {
            // A button still in its row after die() does nothing.
            if (OPEN.equals(buttonId) && !disabled) {
                toggleScreen();
            }
        }

        /**
         * The plugin only handles presses; the other callbacks do nothing.
         */
        @Override public void positionChanged(PositionAPI position) {}
        @Override public void renderBelow(float alphaMult) {}
        @Override public void render(float alphaMult) {}
        @Override public void advance(float amount) {}
        @Override public void processInput(List<InputEventAPI> events) {}
    }

    /**
     * Built on hover, so it reads member and its variant as they are at that moment.
     */
    private final class Hover extends NomadTip {
        @Override
        public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object tooltipParam) {
            tooltip.addPara(NomadStrings.get("nomad_dedication", "ded_button"), NomadUi.base(), 0f);
            float[] dedication = NomadDedication.of(member);
            // Null dedication: the ship lacks the mod, so only the hint is shown.
            if (dedication == null) {
                tooltip.addPara(NomadStrings.get("nomad_dedication", "ded_needs_mod"),
                        NomadUi.gray(), 3f);
                return;
            }
            // own is the capacity from this ship's dedication percentages, fitted the capacity of
            // the current variant. The third line shows the difference, never below zero.
            NomadCapacity.Capacity own = NomadCapacityUtil.forShip(
                    member.getStats(), member.getVariant(), dedication[0], dedication[1]);
            NomadCapacity.Capacity fitted = NomadCapacityUtil.fittedCapacity(member.getStats(), member.getVariant());
            tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_dedication"), 3f, NomadUi.hl(),
                    (int) dedication[0] + "%", (int) dedication[1] + "%");
            tooltip.addPara(NomadStrings.get("nomad_hullmods", "hm_contribution"), 3f, NomadUi.hl(),
                    NomadUi.i(own.space), NomadUi.i(own.berths));
            tooltip.addPara(NomadStrings.get("nomad_dedication", "ded_row_keeps"), 3f, NomadUi.hl(),
                    NomadUi.i(Math.max(0f, fitted.space - own.space)),
                    NomadUi.i(Math.max(0f, fitted.berths - own.berths)));
            // A warning line is added when the player is not docked.
            if (!NomadUi.playerIsDocked()) {
                tooltip.addPara(NomadStrings.get("nomad_dedication", "ded_needs_dock"),
                        NomadUi.warn(), 3f);
            }
        }
    }
}
