package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.List;

import org.lwjgl.input.Keyboard;

import nomad.NomadStrings;
import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadManager;
import nomad.campaign.econ.NomadCapacity;
import nomad.topbar.NomadRefitInjector;

/**
 * The dedication control. A {@link CustomPanelAPI} carrying two sliders: Cargo space and
 * Crew quarters. Releasing a slider persists the new percent through {@link NomadDedication},
 * updates the member's stats and resyncs the refit via {@link NomadRefitInjector}. Neither axis
 * is editable until the player is docked.
 *
 * <p>Input is handled in {@link #processInput}:
 * <ul>
 * <li>Every mouse event inside the panel's on-screen rect ({@link #trueRect}) is consumed, so a
 * click inside the panel never reaches the refit behind it.
 * <li>A click outside the panel (once armed) requests a close but is left for the refit.
 * <li>Esc and the close icon request a close.
 * </ul>
 *
 * <p>Visuals are {@link TooltipMakerAPI} widgets on a column grid
 * ({@code label} &ndash; {@code track} &ndash; {@code %} &ndash; {@code used} on one row); the drag
 * track is {@link NomadSlider}.
 */
public class NomadDedicationPanel implements CustomUIPanelPlugin {

    public static final String P = "nomad_ded*";
    public static final String CARGO = "cargo";
    public static final String QUARTERS = "quarters";

    /** Panel footprint. Tall enough for a header, two sliders and a status line: 185px. */
    public static final float WIDTH = NomadDedicationLayout.WIDTH;
    public static final float HEIGHT = NomadDedicationLayout.HEIGHT;

    private final FleetMemberAPI member;
    private final float width;
    private final float height;
    private final NomadSlider cargo = new NomadSlider(CARGO);
    private final NomadSlider quarters = new NomadSlider(QUARTERS);

    /** The slider row's column layout — shared so the reseat in {@link #seatSliders} matches what
     *  {@link #axisRow} built. {@code [0]} label · {@code [1]} slider · {@code [2]} % · {@code [3]} used. */
    private final NomadColumns.Layout cols = NomadDedicationLayout.row();

    /** The panel's near-black backdrop. */
    private static final Color GROUND = new Color(3, 5, 8);

    /** Resting alpha of the close-X glyph when not hovered. */
    private static final float CLOSE_REST_ALPHA = 0.7f;

    /** Whether this member has dedication axes. When false the panel draws text only. */
    private boolean hasAxes;
    private CustomPanelAPI root;
    private CustomPanelAPI content;

    /** Set when the player asks the panel to close (Esc, the close icon or an outside click);
     *  cleared when read by {@link #consumeCloseRequest}. */
    private boolean closeRequested;
    private boolean closeHover;
    private SpriteAPI closeGlyph;
    private boolean closeGlyphMissing;

    /** Frames advanced so far, capped at {@link #ARM_FRAMES}. Close-on-outside-click arms only once
     *  this reaches {@link #ARM_FRAMES}, so the click that opened the panel can't close it. */
    private int framesLive;
    private static final int ARM_FRAMES = 2;

    /** Each slider row's sub-panel; its position seats the matching slider. */
    private CustomPanelAPI cargoRow;
    private CustomPanelAPI quartersRow;

    /** The panel's outer position, used as the on-screen rect until the content panel is laid out. */
    private PositionAPI pos;

    // ---- live readouts, refreshed from the drag handler (no full rebuild per pixel) ----

    /** Cargo row's "N%" label, kept so a drag updates only the number, not the whole panel. */
    private LabelAPI cargoPct;
    /** Cargo row's "used" label. */
    private LabelAPI cargoUsed;
    private LabelAPI quartersPct;
    private LabelAPI quartersUsed;


    private NomadDedicationPanel(FleetMemberAPI member, float width, float height) {
        this.member = member;
        this.width = width;
        this.height = height;
    }

    /**
     * Build the panel. Returns the {@link CustomPanelAPI} for the caller to {@code addComponent}.
     * When {@code member} has no dedication axes the caller gets a text-only explanatory panel at
     * the same footprint.
     */
    public static CustomPanelAPI create(FleetMemberAPI member) {
        NomadDedicationPanel panel = new NomadDedicationPanel(member, WIDTH, HEIGHT);
        // root must exist before build, which adds the content panel to it.
        panel.root = Global.getSettings().createCustom(WIDTH, HEIGHT, panel);
        panel.build();
        return panel.root;
    }

    /**
     * The panel's painted height — its built height for a dedication panel, -1 for anything else.
     */
    public static float paintedHeightOf(CustomPanelAPI panel) {
        if (panel == null) return -1f;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        return plugin instanceof NomadDedicationPanel ? ((NomadDedicationPanel) plugin).height : -1f;
    }

    /**
     * The on-screen {@code {x, y, w, h}} of the panel, or {@code null} if never positioned or not a
     * dedication panel.
     */
    public static float[] screenRectOf(CustomPanelAPI panel) {
        if (panel == null) return null;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        if (!(plugin instanceof NomadDedicationPanel)) return null;
        return ((NomadDedicationPanel) plugin).trueRect();
    }

    /** The painted content rect ({@code {x, y, w, h}}), or {@code null} if never laid out. Prefers
     *  the content panel's position; falls back to the outer position. */
    private float[] trueRect() {
        // The content panel can have a position before layout gives it a width. Under 1px it is
        // treated as not laid out, and the outer position is used instead.
        if (content != null && content.getPosition() != null
                && content.getPosition().getWidth() > 1f) {
            PositionAPI c = content.getPosition();
            return new float[]{c.getX(), c.getY(), c.getWidth(), c.getHeight()};
        }
        if (pos == null) return null;
        return new float[]{pos.getX(), pos.getY(), pos.getWidth(), pos.getHeight()};
    }

    /** Where a slider's knob is painted on screen, as {@code {x, y, w, h}}, or null if that axis is
     *  absent. Computed with the same {@link NomadDedicationLayout#knobX} the slider paints with. */
    public static float[] knobRectOf(CustomPanelAPI panel, String axis) {
        float[] track = trackRectOf(panel, axis);
        if (track == null) return null;
        // The cast holds because trackRectOf is non-null only for a dedication panel and a known
        // axis. So anything that is not cargo here is quarters.
        NomadDedicationPanel plugin = (NomadDedicationPanel) panel.getPlugin();
        NomadSlider slider = CARGO.equals(axis) ? plugin.cargo : plugin.quarters;
        float kw = NomadDedicationLayout.KNOB_W;
        // The same knobX the slider paints with is used, so this rect matches the drawn knob.
        float kx = NomadDedicationLayout.knobX(slider.pct(), track[0], track[2], kw);
        return new float[]{kx, track[1], kw, track[3]};
    }

    /** The on-screen rect ({@code {x, y, w, h}}) of a slider's drag track for {@code axis}
     *  ("cargo"/"quarters"), or {@code null} if the panel has no axes or the axis is unknown. */
    public static float[] trackRectOf(CustomPanelAPI panel, String axis) {
        if (panel == null) return null;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        if (!(plugin instanceof NomadDedicationPanel)) return null;
        NomadDedicationPanel dp = (NomadDedicationPanel) plugin;
        if (!dp.hasAxes) return null;
        NomadSlider s = CARGO.equals(axis) ? dp.cargo : QUARTERS.equals(axis) ? dp.quarters : null;
        return s == null ? null : s.rect();
    }

    /** The close zone: a 20px hit target in the top-right corner of the painted rect, inset a few
     *  px from the edge. {@code {x, y, w, h}}, or {@code null} if never laid out. */
    private float[] closeRect() {
        float[] r = trueRect();
        if (r == null) return null;
        float s = NomadDedicationLayout.CLOSE_SIZE;
        float inset = NomadDedicationLayout.CLOSE_INSET;
        // Y grows upward here (top is y + h). For example, with rect {100, 200, 400, 185}, size 20
        // and inset 4, the zone is {476, 361, 20, 20}.
        return new float[]{r[0] + r[2] - s - inset, r[1] + r[3] - s - inset, s, s};
    }

    /** The close zone of {@code panel} ({@code {x, y, w, h}}), or {@code null} if not laid out or
     *  not a dedication panel. */
    public static float[] closeRectOf(CustomPanelAPI panel) {
        if (panel == null) return null;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        return plugin instanceof NomadDedicationPanel ? ((NomadDedicationPanel) plugin).closeRect() : null;
    }

    private static boolean inRect(float[] r, float x, float y) {
        // Edges are inclusive, and a null rect never matches.
        return r != null && x >= r[0] && x <= r[0] + r[2] && y >= r[1] && y <= r[1] + r[3];
    }

    /** Paint the close-X on top of the sliders. Uses the codex {@code close} glyph, dimmed to
     *  {@link #CLOSE_REST_ALPHA} and brightened on hover. */
    private void renderClose() {
        float[] r = closeRect();
        if (r == null) return;
        SpriteAPI g = closeGlyph();
        if (g == null) {
            // Missing sprite: paint a bare bordered hit box rather than nothing.
            NomadGl.opaqueBox(r[0], r[1], r[2], r[3], GROUND, closeHover ? NomadUi.bright() : NomadUi.dark());
            return;
        }
        g.setNormalBlend();
        float glyph = NomadDedicationLayout.CLOSE_GLYPH;
        g.setSize(glyph, glyph);
        g.setColor(closeHover ? NomadUi.bright() : NomadUi.base());
        g.setAlphaMult(closeHover ? 1f : CLOSE_REST_ALPHA);
        g.renderAtCenter(r[0] + r[2] / 2f, r[1] + r[3] / 2f);
    }

    /** The codex close sprite, fetched once; a failed lookup is remembered and not retried. */
    private SpriteAPI closeGlyph() {
        // After one failed lookup, closeGlyphMissing stops further lookups, and callers get null
        // every frame.
        if (closeGlyph != null || closeGlyphMissing) return closeGlyph;
        try {
            closeGlyph = Global.getSettings().getSprite("codex", "close");
        } catch (Throwable ignored) {
            closeGlyph = null;
        }
        if (closeGlyph == null) closeGlyphMissing = true;
        return closeGlyph;
    }

    /**
     * Returns {@code true} once when this panel's owner should close, clearing the request.
     */
    public static boolean consumeCloseRequest(CustomPanelAPI panel) {
        if (panel == null) return false;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        if (!(plugin instanceof NomadDedicationPanel)) return false;
        NomadDedicationPanel dp = (NomadDedicationPanel) plugin;
        // The request is cleared on read, so one close request yields true exactly once.
        boolean was = dp.closeRequested;
        dp.closeRequested = false;
        return was;
    }

    private void build() {
        content = root.createCustomPanel(width, height, NomadUi.consoleRow());
        root.addComponent(content).inTL(0, 0);

        float pad = NomadDedicationLayout.INSET;
        float bodyW = NomadDedicationLayout.contentW();
        TooltipMakerAPI tt = content.createUIElement(bodyW, height - 2f * pad, false);
        tt.addTitle(NomadStrings.get("nomad_dedication", "ded_button"), NomadUi.bright());

        ShipVariantAPI v = member == null ? null : member.getVariant();
        float[] cur = NomadDedication.of(member, v);
        // A null result means the member has no dedication axes. The sliders are given a zero
        // rect, and hasAxes stays false, so trackRectOf and knobRectOf return null.
        if (cur == null) {
            tt.addPara(NomadStrings.get("nomad_dedication", "ded_needs_mod"), NomadUi.gray(), 12f);
            content.addUIElement(tt).inTL(pad, pad);
            hasAxes = false;
            cargo.place(0, 0, 0, 0);
            quarters.place(0, 0, 0, 0);
            return;
        }
        hasAxes = true;
        String fixedBy = NomadDedication.fixedBy(v);
        boolean docked = NomadUi.playerIsDocked();

        // cur[0] is cargo and cur[1] is quarters, the same order as minimums(). Cargo must come
        // first, because axisRow gives the first row TITLE_GAP.
        this.cargoRow = axisRow(tt, cargo, cur[0], fixedBy, docked);
        this.quartersRow = axisRow(tt, quarters, cur[1], fixedBy, docked);

        tt.addPara(NomadStrings.get("nomad_dedication", "ded_needs_dock"),
                docked ? NomadUi.gray() : NomadUi.warn(), NomadDedicationLayout.NOTE_GAP);
        content.addUIElement(tt).inTL(pad, pad);

        // On the first build the rows may not have a size yet, so seat skips them. advance reseats
        // every frame until they do.
        seatSliders();
    }

    /** One slider row: {@code [axis label][track][%][used]}, seated on a fixed grid so the columns
     *  line up across the panel. The label carries the tooltip (the lock reason, or the slider hint).
     *  Returns the row's {@link CustomPanelAPI}, whose position seats the slider. */
    private CustomPanelAPI axisRow(TooltipMakerAPI tt, NomadSlider slider, float pct, String fixedBy, boolean docked) {
        boolean isCargo = CARGO.equals(slider.axis());
        float rowH = NomadDedicationLayout.ROW_H;
        String locked = lockedReason(slider.axis(), fixedBy, docked);
        // Index 0 of minimums() is the cargo floor and index 1 is the quarters floor.
        slider.setMin(NomadDedication.minimums()[isCargo ? 0 : 1]);
        slider.setPct(pct);
        // A row with any lock reason gets a slider that does not respond to input.
        slider.setInteractive(locked == null);

        // One sub-panel per row so the slider's drag track has a parent to read its position off.
        CustomPanelAPI row = content.createCustomPanel(NomadDedicationLayout.contentW(), rowH, NomadRowChrome.NONE);

        // [0] label — the hover target for its tooltip.
        TooltipMakerAPI labTt = row.createUIElement(cols.w(NomadDedicationLayout.COL_LABEL), rowH, false);
        labTt.addPara(NomadStrings.get("nomad_dedication", isCargo ? "ded_cargo" : "ded_quarters"),
                locked != null ? NomadUi.gray() : NomadUi.text(), 0f);
        labTt.addTooltipToPrevious(NomadTable.tip(
                locked != null ? locked : NomadStrings.get("nomad_dedication", "ded_slider_tip"), 0f),
                TooltipMakerAPI.TooltipLocation.BELOW);
        row.addUIElement(labTt).inTL(cols.x(NomadDedicationLayout.COL_LABEL), 0f);

        // [1] the slider column is left blank — seatSliders() places the bar over its rect.

        // [2] %, right-aligned in its cell.
        TooltipMakerAPI pctTt = row.createUIElement(cols.w(NomadDedicationLayout.COL_PCT), rowH, false);
        LabelAPI pctLab = pctTt.addPara(pctText(pct), NomadUi.hl(), 0f);
        pctLab.setAlignment(Alignment.RMID);
        row.addUIElement(pctTt).inTL(cols.x(NomadDedicationLayout.COL_PCT), 0f);

        // [3] used/total, with the given amount highlighted.
        TooltipMakerAPI usedTt = row.createUIElement(cols.w(NomadDedicationLayout.COL_USED), rowH, false);
        LabelAPI usedLab = usedTt.addPara(usedText(slider.axis(), pct), NomadUi.text(), 0f);
        highlightGiven(usedLab, slider.axis(), pct);
        row.addUIElement(usedTt).inTL(cols.x(NomadDedicationLayout.COL_USED), 0f);

        tt.addCustom(row, isCargo ? NomadDedicationLayout.TITLE_GAP : NomadDedicationLayout.ROW_GAP);
        if (isCargo) { cargoPct = pctLab; cargoUsed = usedLab; }
        else { quartersPct = pctLab; quartersUsed = usedLab; }
        return row;
    }

    /** Seat the two sliders over their rows' bar columns, recomputed from the rows' current
     *  positions. Runs every frame from {@link #advance}. */
    private void seatSliders() {
        if (!hasAxes) return;
        seat(cargo, cargoRow);
        seat(quarters, quartersRow);
    }

    /** Place the bar in the row's slider column, centred vertically on the row. Skipped while the
     *  row has no size yet. */
    private void seat(NomadSlider slider, CustomPanelAPI row) {
        if (row == null) return;
        PositionAPI r = row.getPosition();
        if (r == null || r.getWidth() <= 0f || r.getHeight() <= 0f) return;
        // The bar is at least 8px tall and 2px shorter than the row, centred. A 20px row gives an
        // 18px bar offset by 1; a row under 10px gives 8px, overhanging the row.
        float h = Math.max(8f, r.getHeight() - 2f);
        slider.place(r.getX() + cols.x(NomadDedicationLayout.COL_SLIDER), r.getY() + (r.getHeight() - h) / 2f,
                cols.w(NomadDedicationLayout.COL_SLIDER), h);
    }

    /**
     * This truncates rather than rounds, so 39.9 shows as "39%". This matches the whole-percent
     * comparison in setPct.
     */
    private static String pctText(float pct) { return ((int) pct) + "%"; }

    private String usedText(String axis, float pct) {
        boolean isCargo = CARGO.equals(axis);
        return NomadStrings.get("nomad_dedication", isCargo ? "ded_space_used" : "ded_berths_used",
                NomadUi.i(given(axis, pct)), NomadUi.i(fittedTotal(isCargo)));
    }

    /** Highlight just the given amount inside the clause. */
    private void highlightGiven(LabelAPI lab, String axis, float pct) {
        lab.setHighlightColor(NomadUi.hl());
        lab.highlightFirst(NomadUi.i(given(axis, pct)));
    }

    /** Refresh just the two numbers for {@code axis} — no full panel rebuild per pixel. */
    private void refreshReadouts(String axis, float pct) {
        boolean isCargo = CARGO.equals(axis);
        LabelAPI pctLab = isCargo ? cargoPct : quartersPct;
        LabelAPI usedLab = isCargo ? cargoUsed : quartersUsed;
        if (pctLab != null) pctLab.setText(pctText(pct));
        if (usedLab != null) { usedLab.setText(usedText(axis, pct)); highlightGiven(usedLab, axis, pct); }
    }

    /** What the ship gets for {@code axis} at {@code pct}, computed through {@link NomadCapacityUtil}.
     *  Only the given axis takes the new pct; the other is held at its stored value. */
    private float given(String axis, float pct) {
        // The other axis is read from the stored value, so only the dragged axis changes. Returns
        // 0 for a missing member, variant or axes.
        if (member == null || member.getVariant() == null) return 0f;
        float[] cur = NomadDedication.of(member);
        if (cur == null) return 0f;
        boolean isCargo = CARGO.equals(axis);
        NomadCapacity.Capacity c = NomadCapacityUtil.forShip(member.getStats(), member.getVariant(),
                isCargo ? pct : cur[0], isCargo ? cur[1] : pct);
        return isCargo ? c.space : c.berths;
    }

    /** Cargo space / berths of the fitted loadout — the total the percentages apply to. */
    private float fittedTotal(boolean isCargo) {
        if (member == null) return 0f;
        NomadCapacity.Capacity fit = NomadCapacityUtil.fittedCapacity(member.getStats(), member.getVariant());
        return isCargo ? fit.space : fit.berths;
    }

    /** Why an axis is locked, or {@code null} when it is editable. A hull with zero crew/cargo
     *  names that instead, so the slider never edits an axis with nothing to allocate. */
    private String lockedReason(String axis, String fixedBy, boolean docked) {
        // Reasons are checked in a fixed order: a fixing hullmod first, then not being docked,
        // then an empty hull axis. Only the first that applies is shown.
        if (fixedBy != null)
            return NomadStrings.get("nomad_dedication", "ded_fixed", hullmodName(fixedBy))
                    + " " + NomadStrings.get("nomad_dedication", "ded_fixed_unlock");
        if (!docked) return NomadStrings.get("nomad_dedication", "ded_needs_dock");
        if (member != null && member.getVariant() != null && member.getVariant().getHullSpec() != null) {
            ShipHullSpecAPI spec = member.getVariant().getHullSpec();
            if (QUARTERS.equals(axis) && spec.getMaxCrew() <= 0f) return NomadStrings.get("nomad_dedication", "ded_no_crew");
            if (CARGO.equals(axis) && spec.getCargo() <= 0f) return NomadStrings.get("nomad_dedication", "ded_no_cargo");
        }
        return null;
    }

    /**
     * Any failure during the lookup falls back to showing the raw hullmod id.
     */
    private static String hullmodName(String id) {
        try {
            return Global.getSettings().getHullModSpec(id).getDisplayName();
        } catch (Throwable t) {
            return id;
        }
    }

    /**
     * Apply a percent ({@code pct}) to the member's {@code axis} ("cargo"/"quarters"), clamped to
     * that axis's minimum, then update stats and resync the refit. Only fires when the variant is
     * editable and the player is docked. Returns {@code true} if the stored value changed.
     */
    public static boolean setPct(FleetMemberAPI member, String axis, float pct) {
        ShipVariantAPI variant = member == null ? null : member.getVariant();
        // Nothing is written unless there is a variant, it is editable, and the player is docked.
        if (variant == null || !NomadDedication.isEditable(variant) || !NomadUi.playerIsDocked()) return false;

        float[] cur = NomadDedication.of(member, variant);
        if (cur == null) return false;

        // The other axis is held at its current value; only the given axis moves.
        float[] floors = NomadDedication.minimums();
        float newCargo = cur[0], newQ = cur[1];
        // An unknown axis writes nothing and returns false.
        if (CARGO.equals(axis)) newCargo = NomadCapacity.clampPct(pct, floors[0]);
        else if (QUARTERS.equals(axis)) newQ = NomadCapacity.clampPct(pct, floors[1]);
        else return false;

        // Compare at the displayed whole percent.
        if ((int) newCargo == (int) cur[0] && (int) newQ == (int) cur[1]) return false;

        // The order matters: store first, then mirror to the refit variant, recompute stats, and
        // resync the refit last, so the resync reads the new values.
        NomadDedication.write(member, variant, newCargo, newQ);
        ShipVariantAPI live = NomadRefitInjector.liveRefitVariant();
        // When the refit screen shows a different variant object, it gets the same percents
        // written as a tag only. Otherwise the refit would show the old allocation.
        if (live != null && live != variant) NomadDedication.writeTagOnly(live, newCargo, newQ);
        syncStats(member);
        NomadRefitInjector.resyncRefit();
        return true;
    }

    /** Recompute the member's stats and, for a ship carrying the {@code nomad_flagship} hullmod,
     *  push an eager update through {@link NomadManager}. Any failure is swallowed so a refresh
     *  miss never breaks the edit. */
    private static void syncStats(FleetMemberAPI member) {
        // Any failure in updating stats or the eager update is swallowed, so a stored edit is
        // never undone or interrupted by a refresh error.
        try {
            member.updateStats();
            NomadManager nm = NomadManager.getInstance();
            if (nm != null && member.getVariant() != null && member.getVariant().hasHullMod("nomad_flagship")) {
                nm.eagerUpdate(member, true);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Tear down and rebuild the content so both rows' readouts reflect the new allocations. */
    private void rebuild() {
        // Calling this before the first build does nothing. The row references are cleared because
        // build assigns them again only when the member has axes.
        if (root == null || content == null) return;
        root.removeComponent(content);
        content = null;
        cargoRow = null;
        quartersRow = null;
        build();
    }

    /** The panel has no buttons; sliders are driven from {@link #processInput} and {@link #advance}. */
    @Override
    public void buttonPressed(Object buttonId) {
    }

    @Override
    public void positionChanged(PositionAPI position) {
        this.pos = position;
        seatSliders();
    }

    @Override
    public void renderBelow(float alphaMult) {
        // The value is recorded before the layout check, so lastAlphaOf reports it even before the
        // panel has a rect.
        lastAlphaMult = alphaMult;
        float[] r = trueRect();
        if (r == null) return;
        // Near-black backdrop over the on-screen rect; the sliders draw on top in render().
        NomadGl.opaqueBox(r[0], r[1], r[2], r[3], GROUND, NomadUi.dark());
    }

    /** The alpha multiplier {@code renderBelow} last received, or -1 before the first call. */
    private float lastAlphaMult = -1f;

    /** The alpha multiplier the last {@code renderBelow} of {@code panel} received, or -1. */
    public static float lastAlphaOf(CustomPanelAPI panel) {
        if (panel == null) return -1f;
        CustomUIPanelPlugin plugin = panel.getPlugin();
        return plugin instanceof NomadDedicationPanel ? ((NomadDedicationPanel) plugin).lastAlphaMult : -1f;
    }

    @Override
    public void render(float alphaMult) {
        // Cargo above, Quarters below — the bars the player drags.
        cargo.render(alphaMult);
        quarters.render(alphaMult);
        // The close-X is drawn over the top-right of the panel, above the bars.
        renderClose();
    }

    @Override
    public void advance(float amount) {
        // The counter is capped, so it cannot overflow on a panel left open for a long time.
        if (framesLive < ARM_FRAMES) framesLive++;
        seatSliders();
        // The hover state is recomputed each frame from the mouse position, whether or not input
        // events arrive.
        closeHover = inRect(closeRect(), Global.getSettings().getMouseX(), Global.getSettings().getMouseY());
        // A mid-drag only refreshes the readouts; a release persists and rebuilds.
        drive(cargo, cargo.advance());
        drive(quarters, quarters.advance());
    }

    /** React to a slider's frame result: {@code MOVED} refreshes that axis's readouts, {@code
     *  SETTLED} persists the level and rebuilds the panel. */
    private void drive(NomadSlider slider, NomadSlider.Change change) {
        if (change == NomadSlider.Change.MOVED) {
            refreshReadouts(slider.axis(), slider.pct());
        } else if (change == NomadSlider.Change.SETTLED) {
            // The return value is ignored and the panel always rebuilds. If nothing was stored
            // (not docked, not editable, or same whole percent), the rebuilt rows show the stored
            // value again.
            setPct(member, slider.axis(), slider.pct());
            rebuild();
        }
    }

    @Override
    public void processInput(List<InputEventAPI> events) {
        // The sliders see the events first, cargo before quarters.
        drive(cargo, cargo.handle(events));
        drive(quarters, quarters.handle(events));

        // The sliders have already handled a null list. The panel's own loops need a non-null one.
        if (events == null) return;

        // Esc: request a close on key-down, and consume both down and up so the refit never sees it.
        for (InputEventAPI ev : events) {
            // Esc is consumed on both down and up, but only a key-down requests the close.
            if (ev.isConsumed() || !(ev.isKeyDownEvent() || ev.isKeyUpEvent())) continue;
            if (ev.getEventValue() == Keyboard.KEY_ESCAPE) {
                if (ev.isKeyDownEvent()) closeRequested = true;
                ev.consume();
            }
        }

        float[] r = trueRect();
        if (r == null) return;
        float left = r[0], right = r[0] + r[2];
        float bottom = r[1], top = r[1] + r[3];
        float[] closeZone = closeRect();
        // A release on the close-X closes; anything else over the panel is consumed; a press outside
        // the panel (once armed) requests a close but still reaches the refit.
        for (InputEventAPI ev : events) {
            // Scroll events are skipped, so the wheel reaches the refit even over the panel.
            // Events a slider already consumed are skipped as well.
            if (ev.isConsumed() || !ev.isMouseEvent() || ev.isMouseScrollEvent()) continue;
            float x = ev.getX(), y = ev.getY();
            // This must run before the inside-panel test. The close zone lies within the panel
            // rect, so otherwise a release on the X would only be consumed and never request a
            // close.
            if (ev.isLMBUpEvent() && inRect(closeZone, x, y)) {
                closeRequested = true;
                ev.consume();
                continue;
            }
            // Edges are inclusive here, as in inRect.
            if (x >= left && x <= right && y >= bottom && y <= top) {
                ev.consume();
            } else if (framesLive >= ARM_FRAMES
                    && (ev.isLMBDownEvent() || ev.isRMBDownEvent())) {
                closeRequested = true;
            }
        }
    }
}
