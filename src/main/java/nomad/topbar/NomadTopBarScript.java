/*
 * Shows a campaign-screen bar with the flotilla's lead line, status word and an under-way button,
 * and a flyout listing Works being built and the Autoforge's head item. Each frame, including
 * while paused, advance first saves any finished drag or reset into NomadFleetData, then looks up
 * the campaign core; if the flotilla isn't founded, or a core tab, dialog or menu is up, the bar
 * is hidden and detached. Otherwise the bar is built once, attached to the current core, refilled
 * every quarter second, placed at its saved or default spot, and the flyout is put above or below
 * it. The bar's content and the flyout are rebuilt only when their text signatures change. Any
 * Throwable disables the script for the rest of its life.
 */
package nomad.topbar;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Mouse;

import nomad.NomadStrings;
import nomad.campaign.NomadSettings;
import nomad.data.NomadFleetData;
import nomad.ui.NomadAutoforge;
import nomad.ui.NomadEconView;
import nomad.ui.NomadProgress;
import nomad.ui.NomadUi;
import nomad.ui.NomadWorks;

/**
 * The Flotilla top bar on the campaign screen: the flotilla at a glance (residents
 * and berths, the status word) and a button that opens a flyout listing what is
 * under way. The bar sits on the campaign core, can be dragged by its grip, and
 * keeps its spot in {@link NomadFleetData}. It turns itself off for the session
 * when the core can no longer be reached.
 */
public class NomadTopBarScript implements EveryFrameScript {

    /**
     * Gap kept between the bar and the screen edges when clamping, and the bar's left offset when
     * first attached.
     */
    static final float MARGIN = 10f;
    /** The background's own default top (where a reset puts the bar). */
    static final float DEFAULT_TOP = 34f;
    private static final float GAP = 8f;
    private static final float TEXT_Y = 7f;
    /**
     * The button is 8 shorter than the bar and is centred at (H - BTN_H) / 2, which is 4 from the
     * bar's top.
     */
    private static final float BTN_H = NomadTopBarLayout.H - 8f;
    private static final float BTN_MIN_W = 60f;
    /**
     * Flyout rows are as tall as the icon is wide, so each row's icon is drawn square.
     */
    private static final float ROW_H = NomadTopBarLayout.EXP_ICON_W;
    private static final float ROW_BAR_H = 8f;
    /**
     * Button id; Toggle ignores presses with any other id.
     */
    private static final String TOGGLE = "nomad_topbar_toggle";

    private final NomadTopBarBackground bg = new NomadTopBarBackground();
    /**
     * Quarter-second refresh timer, fed the frame amount even while paused.
     */
    private final IntervalUtil refresh = new IntervalUtil(0.25f, 0.25f);

    /**
     * Set only by die; once true, advance returns at once on every later frame.
     */
    private boolean disabled;
    private boolean expanded;

    private CustomPanelAPI bar;
    /**
     * The core the bar is attached to, compared by identity so a new core object triggers a
     * reattach.
     */
    private UIPanelAPI host;
    private CustomPanelAPI content;
    private CustomPanelAPI flyout;
    private float flyoutH;
    /**
     * Signature of the bar's current content; null forces a fill on the next shown frame.
     */
    private String barSig;
    private String flyoutSig;

    /** Creates the script; the bar is built on the first frame it can be shown. */
    public NomadTopBarScript() {}

    /**
     * The script is never removed; switching it off is done with the disabled flag.
     */
    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return true;
    }

    @Override
    public void advance(float amount) {
        if (disabled) return;
        // Drops and resets are saved before the visibility checks, so one is kept even on a frame
        // where the bar then hides.
        NomadFleetData data = NomadFleetData.exists() ? NomadFleetData.getInstance() : null;
        if (data != null) keepDrop(data);

        UIPanelAPI core;
        try {
            core = canShow(data) ? NomadCoreReflect.getCore() : null;
            // A current tab on the core hides the bar as well.
            if (core != null && NomadCoreReflect.getCurrentTab(core) != null) core = null;
        } catch (Throwable t) {
            die("the campaign core", t);
            return;
        }
        if (core == null) {
            hide();
            return;
        }
        try {
            // The panel is built once; hide only detaches it, so later frames reattach the same
            // panel.
            if (bar == null) build();
            // Reattach when the core changed or the bar is no longer among its children.
            if (host != core || !NomadCoreReflect.isChild(core, bar)) attach(core);
            bg.visible = true;
            refresh.advance(amount);
            // A null signature, as after build, fills at once instead of waiting for the first
            // quarter second.
            if (barSig == null || refresh.intervalElapsed()) fill(data);
            // While dragging the background moves the bar itself; the saved spot is applied again
            // once the drag ends.
            if (!bg.isDragging()) place(data);
            placeFlyout();
            NomadCoreReflect.hoistToTop(core, bar);
        } catch (Throwable t) {
            die("placing the bar on the campaign core", t);
        }
    }

    /** The flotilla is founded and the campaign screen is up, with no core tab or dialog open. */
    private static boolean canShow(NomadFleetData data) {
        if (data == null || Global.getSector() == null) return false;
        CampaignUIAPI ui = Global.getSector().getCampaignUI();
        return ui != null && ui.getCurrentCoreTab() == null && !ui.isShowingDialog()
                && !ui.isShowingMenu() && ui.getCurrentInteractionDialog() == null;
    }

    /** Settle a release the panel never saw, then save a dropped spot or forget a reset one. */
    private void keepDrop(NomadFleetData data) {
        // If the mouse button is up but the panel still reports a drag, the release happened where
        // the panel didn't see it, so the drag is settled here.
        if (bg.isDragging() && releasedUnseen()) bg.settleDrag();
        // Each commit and reset is consumed once, so a drop is written to the fleet data only one
        // time.
        if (bg.consumeCommit()) data.setTopBarPos(bg.committedLeft(), bg.committedTop());
        if (bg.consumeReset()) data.clearTopBarPos();
    }

    /** The left button is up although the panel saw no release. */
    private static boolean releasedUnseen() {
        try {
            // Any failure reading the mouse counts as still held, leaving the drag running.
            return Mouse.isCreated() && !Mouse.isButtonDown(0);
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- the panel ----

    private void build() {
        // The bar starts as wide as its grip; buildContent widens it to fit.
        bar = Global.getSettings().createCustom(NomadTopBarLayout.GRIP_W, NomadTopBarLayout.H, bg);
        bg.dragWidth = NomadTopBarLayout.GRIP_W;
        barSig = null;
        flyoutSig = null;
    }

    private void attach(UIPanelAPI core) {
        // Detaching first keeps the bar a child of one core at most.
        detach();
        // Attached at the default spot; place moves it to the saved spot later in the same frame.
        core.addComponent(bar).inTL(MARGIN, DEFAULT_TOP);
        host = core;
    }

    private void detach() {
        if (host != null && bar != null) {
            // A failed removal is ignored and host is cleared anyway.
            try { host.removeComponent(bar); } catch (Throwable ignored) {}
        }
        host = null;
    }

    /** Take the bar off the screen, dropping any drag. */
    private void hide() {
        bg.visible = false;
        // A drag under way when the bar hides is dropped rather than resumed later.
        bg.dropDrag();
        detach();
    }

    /** The saved spot, or the default one, kept on the screen. */
    private void place(NomadFleetData data) {
        float sw = Global.getSettings().getScreenWidth();
        float sh = Global.getSettings().getScreenHeight();
        Float sx = data.getTopBarX(), sy = data.getTopBarY();
        // X and Y are checked separately; a missing X uses the default left for the screen width
        // and bar width, a missing Y uses DEFAULT_TOP.
        float left = sx != null ? sx : NomadTopBarLayout.defaultLeft(sw, bg.usedWidth, MARGIN);
        float top = sy != null ? sy : DEFAULT_TOP;
        // Both coordinates are clamped so the bar stays on screen within MARGIN.
        left = NomadTopBarLayout.clampLeft(left, NomadTopBarLayout.clampWidth(bg.usedWidth), sw, MARGIN);
        top = NomadTopBarLayout.clampTop(top, NomadTopBarLayout.H, sh, MARGIN);
        bar.getPosition().inTL(left, top);
    }

    /** The bar's top as the screen sees it, measured from the screen's top. */
    private float barTop() {
        // The panel's Y counts from the screen bottom; this converts it to a top measured from the
        // screen top.
        return NomadTopBarLayout.topFromBottom(bar.getPosition().getY(), NomadTopBarLayout.H,
                Global.getSettings().getScreenHeight());
    }

    private void placeFlyout() {
        if (flyout == null) return;
        float sh = Global.getSettings().getScreenHeight();
        // During a drag the flyout follows the top the background applied rather than the panel's
        // position.
        float top = bg.isDragging() ? bg.appliedTop() : barTop();
        boolean above = NomadTopBarLayout.expandedAbove(top, NomadTopBarLayout.H, flyoutH,
                NomadTopBarLayout.EXP_TOP_GAP, sh, MARGIN);
        // X 0 lines the flyout up with the bar's left edge; only the vertical offset depends on
        // above or below.
        flyout.getPosition().inTL(0f, NomadTopBarLayout.expandedOffsetY(above, NomadTopBarLayout.H,
                flyoutH, NomadTopBarLayout.EXP_TOP_GAP));
    }

    // ---- what the bar carries ----

    /** Rebuild the bar's content and the flyout when what they show has changed. */
    private void fill(NomadFleetData data) {
        NomadEconView v = NomadEconView.compute(data);
        List<Row> rows = rows(data);
        String lead, leadHl1, leadHl2;
        // While assembling, the lead shows days left in the warning colour and no status word;
        // otherwise it shows residents and berths.
        if (v.assembling) {
            lead = NomadStrings.get("nomad_intel", "intel_assembling");
            leadHl1 = NomadUi.days(v.assemblyDaysLeft);
            leadHl2 = null;
        } else {
            lead = NomadStrings.get("nomad_intel", "intel_residents");
            leadHl1 = NomadUi.i(data.getResidents());
            leadHl2 = NomadUi.i(data.getCachedBerths());
        }
        String status = v.assembling ? null : statusWord(v.status);
        String toggle = NomadStrings.get("nomad_topbar", "tb_underway", rows.size());

        // Fields are joined with |; nulls appear as "null", so the signature still differs between
        // the assembling and normal forms.
        String sig = lead + "|" + leadHl1 + "|" + leadHl2 + "|" + status + "|" + toggle;
        if (!sig.equals(barSig)) {
            buildContent(lead, leadHl1, leadHl2, status, v.assembling ? null : statusColor(v.status),
                    v.assembling ? NomadUi.warn() : NomadUi.hl(), toggle);
            barSig = sig;
            // Clearing the flyout signature makes the fillFlyout call below rebuild the flyout
            // too.
            flyoutSig = null;
        }
        fillFlyout(rows);
    }

    private void buildContent(String lead, String hl1, String hl2, String status, Color statusColor,
                              Color leadHl, String toggle) {
        if (content != null) bar.removeComponent(content);
        float x0 = NomadTopBarLayout.GRIP_W;
        // Width 1 for now; the real width is set once every piece is measured.
        content = bar.createCustomPanel(1f, NomadTopBarLayout.H, new Toggle());
        // Used only to measure text widths; it is never added to the panel.
        TooltipMakerAPI probe = content.createUIElement(1f, NomadTopBarLayout.H, false);
        String leadText = hl2 == null ? NomadStrings.format(lead, hl1) : NomadStrings.format(lead, hl1, hl2);
        float leadW = probe.computeStringWidth(leadText) + 4f;
        float statusW = status == null ? 0f : probe.computeStringWidth(status) + 4f;
        // The button is text width plus 16, but never under 60.
        float btnW = Math.max(BTN_MIN_W, probe.computeStringWidth(toggle) + 16f);

        // Laid out left to right as gap, lead, gap, status if any, gap, button, gap; x ends as the
        // content width.
        float x = GAP;
        TooltipMakerAPI leadEl = content.createUIElement(leadW, NomadTopBarLayout.H, false);
        if (hl2 == null) leadEl.addPara(lead, 0f, leadHl, hl1);
        else leadEl.addPara(lead, 0f, leadHl, hl1, hl2);
        content.addUIElement(leadEl).inTL(x, TEXT_Y);
        x += leadW + GAP;
        if (status != null) {
            TooltipMakerAPI statusEl = content.createUIElement(statusW, NomadTopBarLayout.H, false);
            statusEl.addPara(status, statusColor, 0f);
            content.addUIElement(statusEl).inTL(x, TEXT_Y);
            x += statusW + GAP;
        }
        TooltipMakerAPI btnEl = content.createUIElement(btnW, BTN_H, false);
        btnEl.addButton(toggle, TOGGLE, NomadUi.text(), NomadUi.dark(), Alignment.MID, CutStyle.ALL,
                btnW, BTN_H, 0f);
        content.addUIElement(btnEl).inTL(x, (NomadTopBarLayout.H - BTN_H) / 2f);
        x += btnW + GAP;

        content.getPosition().setSize(x, NomadTopBarLayout.H);
        bar.addComponent(content).inTL(x0, 0f);
        // usedWidth includes the grip and feeds the clamping and default left in place.
        bg.usedWidth = x0 + x;
        bar.getPosition().setSize(bg.usedWidth, NomadTopBarLayout.H);
    }

    /** The status word of the intel's list card. */
    private static String statusWord(NomadEconView.Status s) {
        switch (s) {
            case PAUSED:     return NomadStrings.get("nomad_intel", "intel_status_paused");
            case DETACHED:   return NomadStrings.get("nomad_intel", "intel_status_detached");
            case SHORT:      return NomadStrings.get("nomad_intel", "intel_status_short");
            case ASSEMBLING: return NomadStrings.get("nomad_intel", "intel_status_assembling");
            default:         return NomadStrings.get("nomad_intel", "intel_status_ok");
        }
    }

    private static Color statusColor(NomadEconView.Status s) {
        switch (s) {
            case PAUSED: return NomadUi.bad();
            case OK:     return NomadUi.good();
            default:     return NomadUi.warn();
        }
    }

    // ---- the flyout ----

    /** One thing under way: icon | name | bar | time. */
    private static final class Row {
        final String icon, name, time;
        final float frac;

        Row(String icon, String name, float frac, String time) {
            this.icon = icon;
            this.name = name;
            // Progress is clamped to 0..1, so a value past either end draws as empty or full.
            this.frac = Math.max(0f, Math.min(1f, frac));
            this.time = time;
        }

        /**
         * Progress is rounded to whole percent, so the flyout rebuilds only when a shown
         * percentage changes.
         */
        String sig() { return icon + "|" + name + "|" + Math.round(frac * 100f) + "|" + time; }
    }

    /** Each Work under construction, then the Autoforge's head item. */
    private static List<Row> rows(NomadFleetData data) {
        List<Row> out = new ArrayList<>();
        // Progress is (span - left) / span, for example 30 days with 12 left gives 0.6; a span of
        // 0 or less gives 0.
        float span = NomadSettings.getFloat("nomad_work_build_days", 30f);
        // Iterates a copy of the keys, not the live key set.
        for (String workId : new ArrayList<>(data.getWorksBuildProgress().keySet())) {
            float left = NomadProgress.buildDaysLeft(data, workId);
            // A negative days-left result is skipped and gets no row.
            if (left < 0f) continue;
            float frac = span > 0f ? (span - left) / span : 0f;
            out.add(new Row(sprite("illustrations", NomadWorks.illustrationKey(workId)),
                    NomadWorks.displayName(workId), frac, NomadUi.days(left)));
        }
        List<NomadAutoforge.Stack> stacks = NomadAutoforge.stacks(data);
        if (!stacks.isEmpty()) {
            float days = NomadAutoforge.headDaysRemaining(data, NomadAutoforge.line(data));
            // A non-finite, zero or negative time shows as "-".
            String time = Float.isNaN(days) || Float.isInfinite(days) || days <= 0f ? "-" : NomadUi.days(days);
            out.add(new Row(NomadUi.iconSprite(NomadUi.POINT_ICON), stacks.get(0).name,
                    NomadAutoforge.headFraction(data), time));
        }
        return out;
    }

    private static String sprite(String category, String id) {
        // A failed sprite lookup gives a null icon, which addRow skips.
        try { return Global.getSettings().getSpriteName(category, id); } catch (Throwable t) { return null; }
    }

    private void fillFlyout(List<Row> rows) {
        // A closed flyout is removed on every refill.
        if (!expanded) {
            closeFlyout();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Row r : rows) sb.append(r.sig()).append(';');
        String sig = sb.toString();
        // Unchanged rows keep the existing flyout.
        if (flyout != null && sig.equals(flyoutSig)) return;
        closeFlyout();

        // Two columns, so lines = ceil(n / 2), at least 1 for the empty message: 3 rows give 2
        // lines, 0 rows give 1.
        int lines = Math.max(1, (rows.size() + 1) / 2);
        flyoutH = NomadTopBarLayout.EXP_PAD * 2f + lines * ROW_H;
        NomadTopBarBackground fbg = new NomadTopBarBackground();
        fbg.visible = true;
        fbg.usedWidth = NomadTopBarLayout.EXPANDED_W;
        flyout = bar.createCustomPanel(NomadTopBarLayout.EXPANDED_W, flyoutH, fbg);
        if (rows.isEmpty()) {
            TooltipMakerAPI none = flyout.createUIElement(NomadTopBarLayout.EXP_COL_W, ROW_H, false);
            none.addPara(NomadStrings.get("nomad_topbar", "tb_none"), NomadUi.gray(), 0f);
            flyout.addUIElement(none).inTL(NomadTopBarLayout.EXP_PAD, NomadTopBarLayout.EXP_PAD + TEXT_Y);
        }
        // Even rows go in the left column and odd rows in the right; row 3 lands in the right
        // column of the second line.
        for (int i = 0; i < rows.size(); i++) {
            float x = NomadTopBarLayout.EXP_PAD
                    + (i % 2) * (NomadTopBarLayout.EXP_COL_W + NomadTopBarLayout.EXP_COL_GAP);
            float y = NomadTopBarLayout.EXP_PAD + (i / 2) * ROW_H;
            addRow(flyout, rows.get(i), x, y);
        }
        // Added below the bar; placeFlyout then moves it above when there is no room below.
        bar.addComponent(flyout).inTL(0f, NomadTopBarLayout.H + NomadTopBarLayout.EXP_TOP_GAP);
        flyoutSig = sig;
        placeFlyout();
    }

    private static void addRow(CustomPanelAPI p, Row r, float x, float y) {
        float g = NomadTopBarLayout.EXP_CELL_GAP;
        if (r.icon != null && !r.icon.isEmpty()) {
            TooltipMakerAPI icon = p.createUIElement(NomadTopBarLayout.EXP_ICON_W, ROW_H, false);
            icon.addImage(r.icon, NomadTopBarLayout.EXP_ICON_W, ROW_H, 0f);
            p.addUIElement(icon).inTL(x, y);
        }
        // x moves past the icon slot even with no icon, keeping names, bars and times aligned.
        x += NomadTopBarLayout.EXP_ICON_W + g;
        TooltipMakerAPI name = p.createUIElement(NomadTopBarLayout.EXP_NAME_W, ROW_H, false);
        name.addPara(r.name, NomadUi.text(), 0f);
        p.addUIElement(name).inTL(x, y + TEXT_Y);
        x += NomadTopBarLayout.EXP_NAME_W + g;
        p.addComponent(NomadUi.bar(p, NomadTopBarLayout.EXP_BAR_W, ROW_BAR_H, new float[] {r.frac},
                new Color[] {NomadUi.hl()})).inTL(x, y + (ROW_H - ROW_BAR_H) / 2f);
        x += NomadTopBarLayout.EXP_BAR_W + g;
        TooltipMakerAPI time = p.createUIElement(NomadTopBarLayout.EXP_TIME_W, ROW_H, false);
        time.addPara(r.time, NomadUi.hl(), 0f);
        p.addUIElement(time).inTL(x, y + TEXT_Y);
    }

    private void closeFlyout() {
        if (flyout != null && bar != null) {
            try { bar.removeComponent(flyout); } catch (Throwable ignored) {}
        }
        flyout = null;
        flyoutSig = null;
    }

    /** The content panel's plugin: the bar's button opens and closes the flyout. */
    private final class Toggle extends BaseCustomUIPanelPlugin {
        @Override
        public void buttonPressed(Object buttonId) {
            if (!TOGGLE.equals(buttonId)) return;
            expanded = !expanded;
            // Refills at once, so the flyout opens or closes without waiting for the next refresh.
            if (NomadFleetData.exists()) fill(NomadFleetData.getInstance());
        }
    }

    // ---- failure ----

    /** Turn the bar off for the session and log why. */
    private void die(String what, Throwable why) {
        // The flag is set first and hide is wrapped, so a failing hide still leaves the bar off
        // and the warning logged.
        disabled = true;
        try { hide(); } catch (Throwable ignored) {}
        Global.getLogger(NomadTopBarScript.class).warn("Nomad Flotilla: the Flotilla top bar is off "
                + "for this session (" + what + " could not be resolved, most likely a game update "
                + "or a UI mod). The Flotilla is managed as before from its Manage button or intel entry.", why);
    }
}
