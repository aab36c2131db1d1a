/*
 * Builds the autoforge tab of the intel screen and handles its buttons. `build` lays out three
 * stacked bands: line status, a dMods output note, and two side-by-side columns. The left column
 * is a filtered, searchable, paged picker of known ships, weapons and fighters. The right column
 * shows the build queue, pause/clear buttons and the line-state list. Filter choices, search text
 * and page number all live on `NomadIntel`. Buttons emit "af_"-prefixed ids that `handle` parses
 * back into those fields or into queue actions. A per-frame `NomadSearchPoll` watches the search
 * field and either asks the intel UI to refresh or routes a synthetic search button.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.codex.CodexDataV2;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.Fonts;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TextFieldAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nomad.NomadStrings;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;
import nomad.topbar.NomadCoreReflect;

public final class NomadAutoforgeTab {

    /**
     * Prefix on every button id this tab emits. `handle` ignores any id that lacks it, which is
     * how it tells this tab's buttons from other tabs'.
     */
    static final String P = "af_";

    private static final float OPAD = 10f;
    private static final float PAD = 4f;
    private static final float COLGAP = 14f;
    private static final float GAP = 6f;

    /**
     * Picker row height; `columnHeight` multiplies it by the row count, so changing it changes the
     * estimated column height too.
     */
    private static final float ROWH = 52f;         // compact block inside the left table
    private static final float ROWPAD = 4f;
    private static final float SPRITEW = 34f;
    private static final float POINTW = 104f;
    private static final float DAYSW = 56f;
    private static final float BTNW = 68f;
    private static final float LABELW = 64f;       // kind-label column on filter / control rows
    private static final float CHIPROWH = 26f;     // one row of filter chips
    private static final float CHIPGAP = 4f;       // gap between chips

    /**
     * Token and label arrays are parallel and index-aligned. Each token is either "all" or an enum
     * constant name, compared by `passesFilter` against `name()` on the spec's size, type or role.
     * Each label is what the chip shows and what `chipWidth` measures.
     */
    private static final String[] HULL_SIZE_TOKENS =
            new String[] {"all", "FRIGATE", "DESTROYER", "CRUISER", "CAPITAL_SHIP"};
    private static final String[] HULL_SIZE_LABELS =
            new String[] {"全部　", "护卫舰　", "驱逐舰　", "巡洋舰　", "主力舰　"};
    private static final String[] MOUNT_SIZE_TOKENS =
            new String[] {"all", "SMALL", "MEDIUM", "LARGE"};
    private static final String[] MOUNT_SIZE_LABELS =
            new String[] {"全部　", "小型", "中型", "大型"};
    private static final String[] MOUNT_TYPE_TOKENS =
            new String[] {"all", "BALLISTIC", "ENERGY", "MISSILE"};
    private static final String[] MOUNT_TYPE_LABELS =
            new String[] {"全部　", "实弹", "能量", "导弹"};
    private static final String[] ROLE_TOKENS =
            new String[] {"all", "FIGHTER", "INTERCEPTOR", "BOMBER", "ASSAULT", "SUPPORT"};
    private static final String[] ROLE_LABELS =
            new String[] {"全部　", "战斗机", "截击机", "轰炸机", "强袭", "支援"};
    /**
     * Pairs index-for-index with `classTokens()` ("all", "weapon", "fighter").
     */
    private static final String[] CLASS_LABELS = new String[] {"全部　", "武器", "战机"};

    private static final float PICKER_HEADH = 18f;       // column-header strip above the rows
    /**
     * Example: 61 matches give `totalPages` (61 + 29) / 30 = 3 pages, and page index 2 holds one
     * row.
     */
    private static final int PAGE_SIZE = 30;        // rows per page
    private static final float SEARCHROW = 30f;          // name-search text field + its spaced label
    private static final float PAGERROW = 30f;          // prev / page x-of-y / next paginator
    // Height estimates (px) for each chrome block, so one shared column height lets every panel bottom together.
    private static final float HEADING = 26f;       // section title
    private static final float FILTER = 30f;        // one spaced area-checkbox (filter chip) row
    private static final float NOTE = 54f;          // a wrapping note paragraph
    private static final float EMPTY = 44f;         // empty-list message
    private static final float HEADCARD = 86f;       // head item: name + days, bar, status line
    private static final float STACKROW = 26f;       // one queued-stack line
    private static final float BTNROW = 34f;         // a button row (pause / clear)
    private static final float STATEROW = 24f;       // one configuration-state row
    private static final float EXPL = 54f;          // the dMods explanation paragraph

    /**
     * The one search poll currently attached to a field. `searchBar` releases any previous one
     * before creating a new poll, so a rebuilt tab never leaves two polls writing the search text.
     */
    private static NomadSearchPoll livePoll;

    /**
     * Set once the reflective focus release fails. From then on `searchBar` no longer grabs focus
     * for the field.
     */
    private static boolean focusReleaseBroken;

    /**
     * True only while `NomadSearchPoll.advance` is inside `updateUIForItem`. The rebuild that this
     * call triggers reads the flag in `searchBar` and gives focus back to the new field when the
     * old one had it.
     */
    private static boolean intelRefilterRegrab;
    /**
     * Set once reading the intel UI or refreshing through it fails. After that, `intelUiOf`
     * returns null and searches fall back to routed buttons.
     */
    private static boolean intelRefilterBroken;

    private NomadAutoforgeTab() {
    }

    /**
     * Assembles the whole tab and adds it to `parent`. `showShips` is true unless the browse mode
     * is exactly "weapon", so a null browse value shows ships. The candidate pool is filtered
     * without the design filter first, so the design chips list every manufacturer in the current
     * view even after one is picked; the design filter is applied afterwards. The stored page is
     * clamped against the real page count and written back if it was out of range.
     */
    public static TooltipMakerAPI build(CustomPanelAPI parent, float w, float h,
                                        NomadIntel intel, NomadFleetData data) {

        TooltipMakerAPI app = parent.createUIElement(w, h, true);
        NomadAutoforge.Line line = NomadAutoforge.line(data);
        boolean ready = NomadAutoforge.lineActive(line);
        boolean showShips = !"weapon".equals(intel.getAutoforgeBrowse());
        float contentW = NomadUi.contentW(w);
        NomadUi.band(parent, app, contentW, "nomad_illus_autoforge", PAD);

        NomadAutoforge.LineState lineState = NomadAutoforge.state(data, line);
        if (lineState == NomadAutoforge.LineState.OFF) {
            idleBand(app);
        } else {
            headerBand(app, line, lineState);
        }
        outputSection(app, data);

        // Left column takes 60% of the width after the gap, rounded. Example: contentW 800 gives
        // (800 − 14) × 0.6 = 471.6, rounded to 472, leaving 314 for the right column.
        float leftW = Math.round((contentW - COLGAP) * 0.6f);
        float rightW = contentW - COLGAP - leftW;

        List<String> pool = filteredIgnoringDesign(intel, showShips);
        List<String> designs = designsIn(pool);
        List<String> ids = withDesign(pool, intel.getAutoforgeDesign());
        int pages = totalPages(ids.size());
        int page = clampPage(intel.getAutoforgePage(), pages);
        if (page != intel.getAutoforgePage()) {
            intel.setAutoforgePage(page);
        }
        List<String> pageIds = pageSlice(ids, page);
        List<NomadAutoforge.Stack> stacks = NomadAutoforge.stacks(data);
        // `filterRows` must pick the same chip groups that `filterArea` draws, or the estimated
        // column height drifts from the real one.
        float colH = columnHeight(pageIds.size(), stacks.size(), filterRows(intel, showShips, leftW, designs));

        // May be null. The search poll then falls back to routing a synthetic "af_search*" button
        // instead of refreshing the intel entry directly.
        IntelUIAPI intelUi = intelUiOf(parent);
        CustomPanelAPI sides = parent.createCustomPanel(contentW, colH, null);

        TooltipMakerAPI left = sides.createUIElement(leftW, colH, false);
        buildLeft(sides, left, intel, data, showShips, line, leftW, ids, pageIds, page, pages, designs, intelUi);
        sides.addUIElement(left).inTL(0f, 0f);

        TooltipMakerAPI right = sides.createUIElement(rightW, colH, false);
        buildRight(sides, right, data, line, rightW, stacks, ready);
        sides.addUIElement(right).rightOfTop(left, COLGAP);

        app.addCustom(sides, PAD);
        // The extra 16 px on top of OPAD pushes the scrolling element down from the top of the
        // parent panel.
        parent.addUIElement(app).inTL(0f, OPAD + 16f);
        return app;
    }

    /**
     * Shown when the line state is OFF, in place of `headerBand`.
     */
    private static void idleBand(TooltipMakerAPI app) {
        app.addSectionHeading("锻造炉", NomadUi.base(), NomadUi.dark(), Alignment.LMID, PAD);
        app.addPara(NomadStrings.get("nomad_autoforge", "af_idle_band"), NomadUi.warn(), PAD);
    }

    /**
     * Maps the line state to a heading: BUILDING gets green colours, STALLED and PAUSED get their
     * own words, and any other state falls through to the idle word. OFF never reaches here
     * because `build` routes it to `idleBand`.
     */
    private static void headerBand(TooltipMakerAPI app, NomadAutoforge.Line line,
                                   NomadAutoforge.LineState lineState) {
        boolean building = lineState == NomadAutoforge.LineState.BUILDING;
        String status = building ? "建造中" : lineState == NomadAutoforge.LineState.STALLED
                ? "停滞"
                : lineState == NomadAutoforge.LineState.PAUSED ? "已暂停" : "空闲";
        app.addSectionHeading(status, building ? NomadUi.good() : NomadUi.base(),
                building ? NomadUi.darkGreen() : NomadUi.dark(), Alignment.LMID, PAD);
        app.addPara(NomadStrings.get("nomad_autoforge", "af_header_band"), PAD,
                NomadUi.hl(), NomadUi.i(line.space));
    }

    /**
     * Left column, top to bottom: heading, filter chips, search bar, then either an empty-list
     * note or the column header, one row per id on the current page and a pager when there is more
     * than one page, with a closing note at the end. Ids whose recipe lookup returns null are
     * skipped without a placeholder row.
     */
    private static void buildLeft(CustomPanelAPI parent, TooltipMakerAPI left, NomadIntel intel,
                                  NomadFleetData data, boolean showShips, NomadAutoforge.Line line,
                                  float leftW,
                                  List<String> ids, List<String> pageIds,
                                  int page, int pages, List<String> designs, IntelUIAPI intelUi) {
        left.addSectionHeading("建造", NomadUi.base(), NomadUi.dark(), Alignment.LMID, 0f);

        filterArea(parent, left, intel, showShips, leftW, designs);

        searchBar(parent, left, intel, leftW, intelUi);

        // Evaluated once so every queue button on the page shares the same enabled state and
        // tooltip.
        boolean canQueue = NomadAutoforge.canQueue(data);
        if (ids.isEmpty()) {
            left.addPara(emptyListNote(intel, showShips), NomadUi.gray(), OPAD);
        } else {
            NomadColumns.Layout cols = pickerCols(leftW);
            NomadTable.header(parent, left, cols, leftW, PICKER_HEADH, 2f, PAD);
            for (String id : pageIds) {
                NomadAutoforge.Recipe r = NomadAutoforge.recipeFor(data, typeOf(id), idOf(id));
                if (r != null) {
                    pickerRow(parent, left, data, r, line, canQueue, leftW, cols);
                }
            }
            if (pages > 1) {
                pager(parent, left, leftW, page, pages);
            }
        }
        left.addPara(NomadStrings.get("nomad_autoforge", "af_picker_note"), NomadUi.gray(), OPAD);
    }

    /**
     * Rebuilds the search row each time the tab is built. The old poll is released first, which
     * also frees keyboard focus held by the old field. The new field is filled from the stored
     * search text. It only takes focus during a live rebuild or an intel-driven refilter, and only
     * while focus release still works. The poll is the host panel's plugin, so its `advance` runs
     * while the row is on screen.
     */
    private static void searchBar(CustomPanelAPI parent, TooltipMakerAPI left, NomadIntel intel,
                                  float leftW, IntelUIAPI intelUi) {
        releaseSearchPoll();
        NomadSearchPoll poll = new NomadSearchPoll(intel, intelUi);
        livePoll = poll;
        CustomPanelAPI host = parent.createCustomPanel(leftW, SEARCHROW, poll);

        TooltipMakerAPI labelTip = host.createUIElement(LABELW, SEARCHROW, false);
        labelTip.addPara("搜索", NomadUi.gray(), PAD);
        host.addUIElement(labelTip).inTL(0f, 0f);

        // Field width never drops below 80 px, even on very narrow columns.
        float fieldW = Math.max(80f, leftW - LABELW - GAP);
        TooltipMakerAPI fieldEl = host.createUIElement(fieldW, SEARCHROW, false);
        TextFieldAPI field = fieldEl.addTextField(fieldW - PAD, 22f, Fonts.DEFAULT_SMALL, 2f);
        field.setText(nullToEmpty(intel.getAutoforgeSearch()));
        field.setColor(NomadUi.text());
        if (!focusReleaseBroken && (NomadConsolePanel.isLiveRebuild() || intelRefilterRegrab)) {
            field.grabFocus(false);
        }
        fieldEl.addTooltipToPrevious(tip(NomadStrings.get("nomad_autoforge", "af_search_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        host.addUIElement(fieldEl).rightOfTop(labelTip, GAP);
        poll.attach(field);

        left.addCustom(host, PAD);
    }

    /**
     * Detaches the live poll so it stops reacting to text changes. Also called from outside this
     * class.
     */
    public static void releaseSearchPoll() {
        if (livePoll != null) {
            livePoll.release();
            livePoll = null;
        }
    }

    /**
     * Frees keyboard focus from the field by reflectively calling a one-argument `releaseFocus`
     * with a null argument; the public API type does not expose it. It does nothing when the field
     * is null or unfocused. Any failure, including a missing method, is caught. The first failure
     * sets `focusReleaseBroken` and logs one warning. Later calls still try again but stay silent.
     */
    private static void releaseFieldFocus(TextFieldAPI field) {
        if (field == null) {
            return;
        }
        try {
            if (!field.hasFocus()) {
                return;
            }
            Object m = NomadCoreReflect.methodNamed(field.getClass(), "releaseFocus", 1);

            if (m == null) {
                throw new NoSuchMethodException("no releaseFocus(event) on " + field.getClass().getName());
            }
            NomadCoreReflect.invokeMethod(m, field, new Object[] {null});
        } catch (Throwable t) {
            if (!focusReleaseBroken) {
                focusReleaseBroken = true;
                Global.getLogger(NomadAutoforgeTab.class).warn(
                        "Nomad Flotilla: could not release the autoforge search field's keyboard focus ("
                                + t + "). Likely cause: a game version change. The search field no longer takes "
                                + "focus automatically; click it to type. If the bottom-bar buttons stop responding "
                                + "after using the search, click anywhere to free them.");
            }
        }
    }

    /**
     * Reflectively calls a no-argument `getIntelUI` on the given panel. It returns null when a
     * previous failure already disabled the path, when the result is not an `IntelUIAPI`, or when
     * the call throws; a throw also disables the path for good through the warning.
     */
    private static IntelUIAPI intelUiOf(CustomPanelAPI sidePanel) {
        if (intelRefilterBroken || sidePanel == null) {
            return null;
        }
        try {
            Object m = NomadCoreReflect.methodNamed(sidePanel.getClass(), "getIntelUI", 0);

            if (m == null) {
                throw new NoSuchMethodException("no getIntelUI() on " + sidePanel.getClass().getName());
            }
            Object ui = NomadCoreReflect.invokeMethod(m, sidePanel, new Object[0]);
            return ui instanceof IntelUIAPI ? (IntelUIAPI) ui : null;
        } catch (Throwable t) {
            warnIntelRefilterBroken(t);
            return null;
        }
    }

    /**
     * Logs at most once; the flag it sets also makes `intelUiOf` stop trying.
     */
    private static void warnIntelRefilterBroken(Throwable t) {
        if (!intelRefilterBroken) {
            intelRefilterBroken = true;
            Global.getLogger(NomadAutoforgeTab.class).warn(
                    "Nomad Flotilla: could not drive the intel screen's own refresh for the autoforge search ("
                            + t + "). Likely cause: a game version change. On the intel entry the search still "
                            + "works, but the list updates on the next filter or page click instead of as you type.");
        }
    }

    /**
     * Prev/next buttons stay present but are disabled at the ends, and their tooltip swaps to
     * explain why. The middle label shows a one-based page number, e.g. page index 0 of 3 reads "第
     * 1 / 3 页". Clicks only shift the stored page by one; `build` clamps it on the next render.
     */
    private static void pager(CustomPanelAPI parent, TooltipMakerAPI left, float leftW,
                              int page, int pages) {
        boolean canPrev = page > 0;
        boolean canNext = page < pages - 1;

        CustomPanelAPI row = parent.createCustomPanel(leftW, PAGERROW, NomadUi.consoleRow());

        TooltipMakerAPI prevEl = row.createUIElement(70f, PAGERROW, false);
        ButtonAPI pb = prevEl.addButton("< 上一页", P + "prevpage",
                NomadUi.text(), NomadUi.dark(), 66f, 22f, 0f);
        NomadUi.setEnabledSayingWhy(pb, canPrev);

        prevEl.addTooltipToPrevious(tip(canPrev
                ? NomadStrings.get("nomad_autoforge", "af_page_prev_tip")
                : NomadStrings.get("nomad_autoforge", "af_page_first_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        row.addUIElement(prevEl).inTL(0f, 2f);

        TooltipMakerAPI infoEl = row.createUIElement(140f, PAGERROW, false);
        infoEl.addPara("第 " + (page + 1) + " / " + pages + " 页",
                NomadUi.gray(), PAD).setAlignment(Alignment.MID);
        row.addUIElement(infoEl).rightOfTop(prevEl, GAP);

        TooltipMakerAPI nextEl = row.createUIElement(70f, PAGERROW, false);
        ButtonAPI nb = nextEl.addButton("下一页 >", P + "nextpage",
                NomadUi.text(), NomadUi.dark(), 66f, 22f, 0f);
        NomadUi.setEnabledSayingWhy(nb, canNext);

        nextEl.addTooltipToPrevious(tip(canNext
                ? NomadStrings.get("nomad_autoforge", "af_page_next_tip")
                : NomadStrings.get("nomad_autoforge", "af_page_last_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        row.addUIElement(nextEl).rightOfTop(infoEl, GAP);

        left.addCustom(row, PAD);
    }

    /**
     * Panel plugin that polls the search field each frame. Typed text is compared with the last
     * value seen, so only real changes trigger work. The intel UI is held weakly, and `released`
     * lets a detached poll go quiet even if the framework keeps calling `advance`.
     */
    private static final class NomadSearchPoll extends BaseCustomUIPanelPlugin {
        private final NomadIntel intel;
        private String lastSeen;
        private TextFieldAPI field;
        private WeakReference<IntelUIAPI> intelUi;
        private volatile boolean released;

        NomadSearchPoll(NomadIntel intel, IntelUIAPI intelUi) {
            this.intel = intel;
            this.intelUi = intelUi == null ? null : new WeakReference<IntelUIAPI>(intelUi);
            // Starts from the stored search, so rebuilding with the same text does not count as a
            // change on the first frame.
            this.lastSeen = nullToEmpty(intel.getAutoforgeSearch());
        }

        void attach(TextFieldAPI field) {
            this.field = field;
        }

        /**
         * Order matters: focus must be released while `field` is still set, before it is nulled.
         */
        void release() {
            releaseFieldFocus(field);
            released = true;
            field = null;
            intelUi = null;
        }

        @Override
        public void advance(float amount) {
            if (released || field == null) {
                return;
            }
            // On change, the search and a reset to page 0 are written straight onto the intel
            // before any refresh, so whichever path rebuilds the tab sees the new filter.
            String now = nullToEmpty(field.getText());
            if (now.equals(lastSeen)) {
                return;
            }
            lastSeen = now;
            intel.setAutoforgeSearch(now);
            intel.setAutoforgePage(0);
            IntelUIAPI ui = intelUi == null ? null : intelUi.get();
            if (ui != null) {
                // Records whether the field had focus. During the synchronous refresh, `searchBar`
                // reads this flag to re-grab focus on the freshly built field; `finally` clears it
                // so later rebuilds do not grab focus.
                intelRefilterRegrab = field.hasFocus();
                try {
                    ui.updateUIForItem(intel);
                } catch (Throwable t) {
                    // A failed refresh drops the intel UI for this poll; later changes from this
                    // poll take the routed-button path.
                    intelUi = null;
                    warnIntelRefilterBroken(t);
                } finally {
                    intelRefilterRegrab = false;
                }
            } else {
                // Fallback: a synthetic button id that `handle` parses back into the same search
                // write and page reset.
                NomadConsolePanel.routeButton(P + "search*" + now);
            }
        }
    }

    /**
     * Column indices used by `pickerRow`: 0 sprite, 1 name/subtitle, 2 cost, 3 days, 4 queue
     * button. Only cost and days carry header titles.
     */
    private static NomadColumns.Layout pickerCols(float leftW) {
        return NomadColumns.solve(0f, leftW, GAP,
                NomadColumns.Column.fixed(null, SPRITEW, NomadColumns.Align.LEFT),
                NomadColumns.Column.remainder(null, 72f, NomadColumns.Align.LEFT),
                NomadColumns.Column.fixed("成本", POINTW, NomadColumns.Align.MID),
                NomadColumns.Column.fixed("天数", DAYSW, NomadColumns.Align.MID),
                NomadColumns.Column.fixed(null, BTNW, NomadColumns.Align.LEFT));
    }

    /**
     * Counts chip rows only; `columnHeight` adds one more FILTER for the ship/weapon toggle row.
     * Ship mode counts design and hull-size chips. Weapon mode counts design, class, and then
     * either role chips (class "fighter") or mount size and type chips.
     */
    private static int filterRows(NomadIntel intel, boolean showShips, float leftW,
                                  List<String> designs) {
        int rows = designs.isEmpty() ? 0 : chipRows(designLabels(designs), leftW);
        if (showShips) {
            return rows + chipRows(HULL_SIZE_LABELS, leftW);
        }
        rows += chipRows(CLASS_LABELS, leftW);
        if ("fighter".equals(intel.getAutoforgeClass())) {
            return rows + chipRows(ROLE_LABELS, leftW);
        }
        return rows + chipRows(MOUNT_SIZE_LABELS, leftW)
                + chipRows(MOUNT_TYPE_LABELS, leftW);
    }

    /**
     * Row count is the last chip's row index plus one, so `labels` must be non-empty; every array
     * passed here starts with an "all" label.
     */
    private static int chipRows(String[] labels, float leftW) {
        int[] row = chipRowOf(labels, leftW);
        return row[row.length - 1] + 1;
    }

    /**
     * The message depends on the browse mode and class filter. Any class other than "fighter" or
     * "weapon", including null, gets the combined weapons-or-fighters note.
     */
    private static String emptyListNote(NomadIntel intel, boolean showShips) {
        if (showShips) {
            return NomadStrings.get("nomad_autoforge", "af_no_ships");
        }
        String cls = intel.getAutoforgeClass();
        if ("fighter".equals(cls)) {
            return NomadStrings.get("nomad_autoforge", "af_no_fighters");
        }
        if ("weapon".equals(cls)) {
            return NomadStrings.get("nomad_autoforge", "af_no_weapons");
        }
        return NomadStrings.get("nomad_autoforge", "af_no_weapons_or_fighters");
    }

    /**
     * The toggle row always draws both ship and weapon checkboxes, with exactly one checked. The
     * design chips follow, and then the attribute chips that match the mode: hull size for ships,
     * class plus either role or mount size and type for weapons. `filterRows` mirrors this same
     * branching for the height estimate.
     */
    private static void filterArea(CustomPanelAPI parent, TooltipMakerAPI el, NomadIntel intel,
                                   boolean showShips, float leftW, List<String> designs) {
        CustomPanelAPI toggles = parent.createCustomPanel(leftW, CHIPROWH, NomadUi.consoleRow());

        TooltipMakerAPI shipEl = toggles.createUIElement(70f, CHIPROWH, false);
        shipEl.addAreaCheckbox("舰船", P + "ships", NomadUi.base(),
                NomadUi.dark(), NomadUi.bright(), 66f, 22f, 0f).setChecked(showShips);

        shipEl.addTooltipToPrevious(tip(NomadStrings.get("nomad_autoforge", "af_filter_ships_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        toggles.addUIElement(shipEl).inTL(0f, 0f);

        TooltipMakerAPI weaponEl = toggles.createUIElement(88f, CHIPROWH, false);
        weaponEl.addAreaCheckbox("武器", P + "weapons", NomadUi.base(),
                NomadUi.dark(), NomadUi.bright(), 84f, 22f, 0f).setChecked(!showShips);

        weaponEl.addTooltipToPrevious(tip(NomadStrings.get("nomad_autoforge", "af_filter_weapons_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        toggles.addUIElement(weaponEl).rightOfTop(shipEl, PAD);

        // Note width is what remains after the two toggles and a margin, with a 60 px floor.
        TooltipMakerAPI noteEl = toggles.createUIElement(Math.max(60f, leftW - 88f - 70f - 14f), CHIPROWH, false);
        noteEl.addPara(NomadStrings.get("nomad_autoforge", "af_known_note"), NomadUi.gray(), PAD);
        toggles.addUIElement(noteEl).rightOfMid(weaponEl, OPAD);

        el.addCustom(toggles, PAD);
        designChips(parent, el, leftW, intel.getAutoforgeDesign(), designs);
        if (showShips) {
            filterChips(parent, el, leftW, "尺寸", intel.getAutoforgeSize(),
                    "af_size", HULL_SIZE_TOKENS, HULL_SIZE_LABELS);
            return;
        }

        filterChips(parent, el, leftW, "级别", intel.getAutoforgeClass(),
                "af_class", classTokens(), CLASS_LABELS);

        if ("fighter".equals(intel.getAutoforgeClass())) {
            filterChips(parent, el, leftW, "定位", intel.getAutoforgeRole(),
                    "af_role", ROLE_TOKENS, ROLE_LABELS);
        } else {
            filterChips(parent, el, leftW, "尺寸", intel.getAutoforgeSize(),
                    "af_size", MOUNT_SIZE_TOKENS, MOUNT_SIZE_LABELS);
            filterChips(parent, el, leftW, "类型", intel.getAutoforgeType(),
                    "af_type", MOUNT_TYPE_TOKENS, MOUNT_TYPE_LABELS);
        }
    }

    /**
     * No design chips at all when the pool has no manufacturer names. Otherwise the "all" token is
     * prepended, matching the label prepended by `designLabels`. Chip ids become
     * "af_design*<name>", which `handle` reads before any '*' split.
     */
    private static void designChips(CustomPanelAPI parent, TooltipMakerAPI el, float leftW,
                                    String selected, List<String> designs) {
        if (designs.isEmpty()) {
            return;
        }
        String[] tokens = new String[designs.size() + 1];
        tokens[0] = "all";
        for (int i = 0; i < designs.size(); i++) {
            tokens[i + 1] = designs.get(i);
        }
        filterChips(parent, el, leftW, "设计", selected,
                P + "design", tokens, designLabels(designs));
    }

    private static String[] classTokens() {
        return new String[] {"all", "weapon", "fighter"};
    }

    private static String[] designLabels(List<String> designs) {
        String[] labels = new String[designs.size() + 1];
        labels[0] = "全部　";
        for (int i = 0; i < designs.size(); i++) {
            labels[i + 1] = designs.get(i);
        }
        return labels;
    }

    private static float chipWidth(String label) {
        return Math.max(40f, label.length() * 13f + 12f);
    }

    /**
     * Greedy line wrap: it returns each label's row index. A chip moves to a new row when it would
     * overflow the space after the kind label, but the first chip on a row is always placed even
     * if too wide. Example: leftW 200 gives avail 132. Hull labels 51, 64, 64, 64, 64 with 4 px
     * gaps land in rows 0, 0, 1, 1, 2. Row 1's second chip fits exactly at 68 + 64 = 132.
     */
    private static int[] chipRowOf(String[] labels, float leftW) {

        int[] row = new int[labels.length];
        float avail = Math.max(120f, leftW - LABELW - CHIPGAP);
        float used = 0f;
        int r = 0;
        for (int i = 0; i < labels.length; i++) {
            float w = chipWidth(labels[i]);
            if (used > 0f && used + w > avail) {
                r++;
                used = 0f;
            }
            row[i] = r;
            used += w + CHIPGAP;
        }
        return row;
    }

    /**
     * Draws one chip group. The kind label sits only on the first row. A null `current` marks the
     * "all" chip as active. The first chip of each later row is placed absolutely at that row's
     * offset, and every other chip is chained right of the one before. Chip ids are
     * "<idPrefix>*<token>".
     */
    private static void filterChips(CustomPanelAPI parent, TooltipMakerAPI el, float leftW,
                                    String kind, String current, String idPrefix,
                                    String[] tokens, String[] labels) {
        int[] row = chipRowOf(labels, leftW);
        int rows = row[row.length - 1] + 1;
        CustomPanelAPI host = parent.createCustomPanel(leftW, CHIPROWH * rows, NomadUi.consoleRow());

        TooltipMakerAPI kindEl = host.createUIElement(LABELW, CHIPROWH, false);
        kindEl.addPara(kind, NomadUi.gray(), 2f);
        host.addUIElement(kindEl).inTL(0f, 0f);
        TooltipMakerAPI prev = kindEl;
        int prevRow = 0;

        for (int i = 0; i < tokens.length; i++) {
            // Only equality decides the active chip, so a stored token that no chip has leaves
            // every chip unchecked.
            boolean active = current == null ? "all".equals(tokens[i])
                    : current.equals(tokens[i]);
            float w = chipWidth(labels[i]);

            TooltipMakerAPI chipEl = host.createUIElement(w, CHIPROWH, false);
            chipEl.addAreaCheckbox(labels[i], idPrefix + "*" + tokens[i],
                    NomadUi.base(), NomadUi.dark(), NomadUi.bright(), w - 2f, 20f, 0f)
                    .setChecked(active);
            if (row[i] == prevRow) {
                host.addUIElement(chipEl).rightOfMid(prev, CHIPGAP);
            } else {
                host.addUIElement(chipEl).inTL(LABELW + CHIPGAP, CHIPROWH * row[i]);
            }
            prev = chipEl;
            prevRow = row[i];
        }
        el.addCustom(host, PAD);
    }

    /**
     * One picker row. A single stat tooltip is built once and shared by the sprite, name, cost and
     * days cells. The sprite only gets a hover when an image was actually added. Button id
     * "af_queue*<type>*<id>" is split by `handle` into the kind and the id.
     */
    private static void pickerRow(CustomPanelAPI parent, TooltipMakerAPI el, NomadFleetData data,
                                  NomadAutoforge.Recipe r, NomadAutoforge.Line line,
                                  boolean canQueue, float leftW, NomadColumns.Layout cols) {

        CustomPanelAPI row = parent.createCustomPanel(leftW, ROWH, NomadUi.consoleRow());

        NomadTip hover = statTip(r, data, line);

        TooltipMakerAPI spriteEl = row.createUIElement(cols.w(0), ROWH, false);
        if (rowSprite(spriteEl, r, cols.w(0), ROWH)) {
            rowHover(spriteEl, r, hover, TooltipMakerAPI.TooltipLocation.RIGHT);
        }
        row.addUIElement(spriteEl).inTL(cols.x(0), 0f);

        TooltipMakerAPI nameEl = row.createUIElement(cols.w(1), ROWH, false);
        nameEl.addPara(r.name, r.nameColor, 2f);
        nameEl.addPara(subtitle(r), NomadUi.gray(), 0f);
        rowHover(nameEl, r, hover, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(nameEl).inTL(cols.x(1), 0f);

        TooltipMakerAPI costEl = row.createUIElement(cols.w(2), ROWH, false);
        NomadUi.pointCost(row, costEl, cols.w(2), pts(r.pointCost), NomadUi.hl(), PAD);
        rowHover(costEl, r, hover, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(costEl).inTL(cols.x(2), 0f);

        TooltipMakerAPI daysEl = row.createUIElement(cols.w(3), ROWH, false);
        // A null days value shows as a gray "-"; see `daysStr` for when that happens.
        String days = daysStr(data, r, line);
        daysEl.addPara(days != null ? days : "-", days != null ? NomadUi.hl() : NomadUi.gray(), ROWPAD + 2f)
                .setAlignment(Alignment.MID);

        rowHover(daysEl, r, hover, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(daysEl).inTL(cols.x(3), 0f);

        TooltipMakerAPI btnEl = row.createUIElement(cols.w(4), ROWH, false);
        ButtonAPI btn = btnEl.addButton("队列", P + "queue*" + r.type + "*" + r.id,
                NomadUi.text(), NomadUi.dark(), 64f, 22f, 0f);
        NomadUi.setEnabledSayingWhy(btn, canQueue);

        // The tooltip is built lazily on hover, from the `canQueue`, recipe and line captured at
        // row build time. When queuing is blocked, it shows the queue cap instead of costs.
        btnEl.addTooltipToPrevious(new NomadTip() {
            @Override
            public void createTooltip(TooltipMakerAPI t, boolean exp, Object userData) {
                if (canQueue) {
                    t.addPara("加入队列：" + r.name + "。", NomadUi.base(), 0f);
                    t.addPara(NomadStrings.get("nomad_autoforge", "af_queue_tip_cost"),
                            PAD, NomadUi.hl(), pts(r.pointCost));
                    String d = daysStr(data, r, line);
                    if (d != null) {
                        t.addPara(NomadStrings.get("nomad_autoforge", "af_queue_tip_days"),
                                PAD, NomadUi.hl(), d);
                    } else {
                        t.addPara(NomadStrings.get("nomad_autoforge", "af_queue_tip_no_space"),
                                NomadUi.warn(), PAD);
                    }
                    t.addPara(NomadStrings.get("nomad_autoforge", "af_queue_tip_free"),
                            NomadUi.gray(), PAD);
                } else {
                    t.addPara(NomadStrings.get("nomad_autoforge", "af_queue_tip_full"),
                            0f, NomadUi.warn(), String.valueOf(NomadAutoforge.QUEUE_MAX));
                }
            }
        }, TooltipMakerAPI.TooltipLocation.LEFT);
        row.addUIElement(btnEl).inTL(cols.x(4), 0f);

        el.addCustom(row, PAD);
    }

    /**
     * The heading counts raw queue entries, while the body draws grouped stacks. The first stack
     * gets the full progress card and the rest get one-line rows. The pause button label reflects
     * the current paused flag. Clear is disabled on an empty queue and needs confirmation via
     * `needsConfirm`.
     */
    private static void buildRight(CustomPanelAPI parent, TooltipMakerAPI right, NomadFleetData data,
                                   NomadAutoforge.Line line, float rightW,
                                   List<NomadAutoforge.Stack> stacks, boolean ready) {

        right.addSectionHeading("队列：第 " + data.getAutoforgeQueue().size() + " / " + NomadAutoforge.QUEUE_MAX + " 项",
                NomadUi.base(), NomadUi.dark(), Alignment.LMID, 0f);
        if (stacks.isEmpty()) {
            right.addPara(NomadStrings.get("nomad_autoforge", "af_queue_empty"), NomadUi.gray(), PAD);
        } else {
            headCard(parent, right, data, stacks.get(0), line, rightW, ready);
            for (int i = 1; i < stacks.size(); i++) {
                queuedStackRow(parent, right, data, stacks.get(i), line, rightW);
            }
        }

        CustomPanelAPI btns = parent.createCustomPanel(rightW, 28f, NomadUi.consoleRow());
        TooltipMakerAPI pauseEl = btns.createUIElement(122f, 28f, false);
        pauseEl.addButton(NomadAutoforge.isPaused() ? "恢复" : "暂停", P + "pause",
                NomadUi.base(), NomadUi.dark(), 118f, 22f, 0f);
        pauseEl.addTooltipToPrevious(tip(NomadAutoforge.isPaused()
                        ? NomadStrings.get("nomad_autoforge", "af_paused_tip")
                        : NomadStrings.get("nomad_autoforge", "af_pause_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        btns.addUIElement(pauseEl).inTL(0f, 2f);

        TooltipMakerAPI clearEl = btns.createUIElement(90f, 28f, false);
        ButtonAPI cb = clearEl.addButton("清空", P + "clear",
                NomadUi.text(), NomadUi.dark(), 84f, 22f, 0f);
        NomadUi.setEnabledSayingWhy(cb, !stacks.isEmpty());
        clearEl.addTooltipToPrevious(tip(stacks.isEmpty()
                        ? NomadStrings.get("nomad_autoforge", "af_clear_empty_tip")
                        : NomadStrings.get("nomad_autoforge", "af_clear_tip")),
                TooltipMakerAPI.TooltipLocation.BELOW);
        btns.addUIElement(clearEl).rightOfTop(pauseEl, 8f);
        right.addCustom(btns, OPAD);
        lineStates(parent, right, data, line, rightW);
    }

    /**
     * Progress card for the front stack. The fraction is clamped to 0..1 before it feeds the bar
     * and the percentage. The status line is picked in order: no allocation, then short material,
     * then ship, then anything else. The "1 / count" wording always names the first unit of the
     * stack.
     */
    private static void headCard(CustomPanelAPI parent, TooltipMakerAPI right, NomadFleetData data,
                                 NomadAutoforge.Stack s, NomadAutoforge.Line line, float rightW, boolean ready) {

        float frac = clamp01(NomadAutoforge.headFraction(data));
        // Example: a stack of three shows "name x3"; a single item shows only its name.
        String nm = s.name + (s.count > 1 ? " x" + s.count : "");
        NomadAutoforge.Recipe r = NomadAutoforge.recipeFor(data, s.type, s.id);
        CustomPanelAPI card = parent.createCustomPanel(rightW, HEADCARD, null);

        TooltipMakerAPI nameEl = card.createUIElement(rightW - LABELW, 22f, false);
        nameEl.addPara(nm, NomadUi.bright(), 0f);
        if (r != null) {
            rowHover(nameEl, r, statTip(r, data, line), TooltipMakerAPI.TooltipLocation.LEFT);
        }
        card.addUIElement(nameEl).inTL(0f, 2f);

        TooltipMakerAPI daysEl = card.createUIElement(60f, 22f, false);
        daysEl.addPara(headDaysStr(data, line, ready), NomadUi.hl(), 0f);
        card.addUIElement(daysEl).rightOfTop(nameEl, PAD);

        card.addComponent(NomadUi.bar(card, rightW - 8f, 12f, new float[] {frac},
                new Color[] {NomadUi.base()})).inTL(0f, 26f);

        TooltipMakerAPI statusEl = card.createUIElement(rightW, 44f, false);
        if (!ready) {
            statusEl.addPara("尚未划拨锻造炉配给，已存 %s 点。", 0f, NomadUi.warn(), NomadUi.pct(frac));
        } else if (NomadAutoforge.shortMaterial(data) != null) {
            statusEl.addPara("停滞：缺 %s，已存 %s 点。", 0f, NomadUi.warn(),
                    NomadUi.commodityName(NomadAutoforge.shortMaterial(data)), NomadUi.pct(frac));
        } else if ("ship".equals(s.type)) {
            statusEl.addPara("正在建造船体 %s / %s，%s。", 0f, NomadUi.hl(),
                    "1", NomadUi.i(s.count), NomadUi.pct(frac));
        } else {
            statusEl.addPara("正在建造武器 %s / %s，%s。", 0f, NomadUi.hl(),
                    "1", NomadUi.i(s.count), NomadUi.pct(frac));
        }
        card.addUIElement(statusEl).inTL(0f, 42f);
        right.addCustom(card, PAD);
    }

    /**
     * A missing recipe keeps the row but falls back to the base colour and no hover.
     */
    private static void queuedStackRow(CustomPanelAPI parent, TooltipMakerAPI right,
                                       NomadFleetData data, NomadAutoforge.Stack s,
                                       NomadAutoforge.Line line, float rightW) {
        NomadAutoforge.Recipe r = NomadAutoforge.recipeFor(data, s.type, s.id);
        Color col = r != null ? r.nameColor : NomadUi.base();
        String nm = s.name + (s.count > 1 ? " x" + s.count : "");
        CustomPanelAPI row = parent.createCustomPanel(rightW, 22f, null);

        TooltipMakerAPI nameEl = row.createUIElement(rightW - 70f, 22f, false);
        nameEl.addPara(nm, col, 0f);
        if (r != null) {
            rowHover(nameEl, r, statTip(r, data, line), TooltipMakerAPI.TooltipLocation.LEFT);
        }
        row.addUIElement(nameEl).inTL(0f, 2f);

        TooltipMakerAPI qEl = row.createUIElement(64f, 22f, false);
        qEl.addPara("queued", NomadUi.gray(), 0f);

        row.addUIElement(qEl).rightOfTop(nameEl, PAD);
        right.addCustom(row, 2f);
    }

    /**
     * Lists every line state with the current one highlighted. The stalled row names the short
     * commodity only when the state is STALLED and a material is reported; otherwise it shows a
     * generic line.
     */
    private static void lineStates(CustomPanelAPI parent, TooltipMakerAPI right, NomadFleetData data,
                                   NomadAutoforge.Line line, float rightW) {
        NomadAutoforge.LineState now = NomadAutoforge.state(data, line);
        right.addSectionHeading("配给状态", NomadUi.base(), NomadUi.dark(), Alignment.LMID, OPAD);
        stateRow(parent, right, rightW, "Off", "未划拨锻造炉空间",
                now == NomadAutoforge.LineState.OFF, NomadUi.warn());
        stateRow(parent, right, rightW, "空闲", "队列为空",
                now == NomadAutoforge.LineState.IDLE, NomadUi.text());
        stateRow(parent, right, rightW, "建造中", "working",
                now == NomadAutoforge.LineState.BUILDING, NomadUi.good());
        String mat = NomadAutoforge.shortMaterial(data);
        stateRow(parent, right, rightW, "停滞",
                now == NomadAutoforge.LineState.STALLED && mat != null
                        ? "缺 " + NomadUi.commodityName(mat) : "缺少某种材料",
                now == NomadAutoforge.LineState.STALLED, NomadUi.warn());
        stateRow(parent, right, rightW, "已暂停", "已被手动暂停",
                now == NomadAutoforge.LineState.PAUSED, NomadUi.bad());
    }

    /**
     * An active row gets the "> " marker and its own colour; inactive rows use the translucent
     * gray from `dim`.
     */
    private static void stateRow(CustomPanelAPI parent, TooltipMakerAPI right, float rightW,
                                 String head, String desc, boolean active, Color hot) {
        Color c = active ? hot : dim();
        CustomPanelAPI row = parent.createCustomPanel(rightW, STATEROW, null);
        TooltipMakerAPI nameEl = row.createUIElement(84f, STATEROW, false);
        nameEl.addPara((active ? "> " : "") + head, c, 0f);
        row.addUIElement(nameEl).inTL(0f, 2f);
        TooltipMakerAPI descEl = row.createUIElement(Math.max(60f, rightW - 90f), STATEROW, false);
        descEl.addPara(desc, c, 0f);
        row.addUIElement(descEl).rightOfTop(nameEl, GAP);
        right.addCustom(row, 2f);
    }

    /**
     * The output note receives four numbers in this order: the fleet's dMod count, base, corrupted
     * and pristine values.
     */
    private static void outputSection(TooltipMakerAPI app, NomadFleetData data) {
        app.addSectionHeading("产出", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
        app.addPara(NomadStrings.get("nomad_autoforge", "af_output_note"), PAD, NomadUi.hl(),
                NomadAutoforge.dModsFor(data) + "", NomadAutoforge.dModsBase() + "",
                NomadAutoforge.dModsCorrupted() + "", NomadAutoforge.dModsPristine() + "");
    }

    /**
     * Returns false only for non-string ids and ids without the prefix. Every other "af_" id
     * returns true, even an unknown key. Design and search are matched before the '*' split, so
     * tokens that themselves contain '*' arrive intact. Each filter change resets the page to 0. A
     * class change also clears size, type, role and design, and a browse switch clears every
     * attribute filter but keeps the search. Page steps are not bounded here; `clampPage` corrects
     * them on the next build.
     */
    public static boolean handle(Object buttonId, NomadIntel intel, NomadFleetData data,
                                 IntelUIAPI intelUi) {
        if (!(buttonId instanceof String)) {
            return false;
        }
        String id = (String) buttonId;
        if (!id.startsWith(P)) {
            return false;
        }
        String designP = P + "design*";
        if (id.startsWith(designP)) {
            String tok = id.substring(designP.length());
            intel.setAutoforgeDesign("all".equals(tok) ? null : tok);
            intel.setAutoforgePage(0);
            return true;
        }
        String searchP = P + "search*";
        if (id.startsWith(searchP)) {
            intel.setAutoforgeSearch(id.substring(searchP.length()));
            intel.setAutoforgePage(0);
            return true;
        }
        // Example: "af_queue*weapon*x" splits into key "af_queue", kind "weapon" and id "x". A
        // malformed queue id with fewer parts is ignored.
        String[] p = id.split("\\*");
        String key = p[0];

        if ((P + "queue").equals(key)) {

            if (p.length >= 3) {
                NomadAutoforge.queue(data, p[1], p[2]);
            }
        } else if ((P + "pause").equals(key)) {
            NomadAutoforge.togglePaused();
        } else if ((P + "clear").equals(key)) {
            NomadAutoforge.clear(data);
        } else if ((P + "ships").equals(key)) {
            intel.setAutoforgeBrowse("ship");
            clearAttributeFilters(intel);
            intel.setAutoforgePage(0);
        } else if ((P + "weapons").equals(key)) {
            intel.setAutoforgeBrowse("weapon"); // browse is a namespace split, not a filter.
            clearAttributeFilters(intel);
            intel.setAutoforgePage(0);
        } else if ((P + "size").equals(key)) {
            intel.setAutoforgeSize(p.length >= 2 && !"all".equals(p[1]) ? p[1] : null);
            intel.setAutoforgePage(0);
        } else if ((P + "type").equals(key)) {
            intel.setAutoforgeType(p.length >= 2 && !"all".equals(p[1]) ? p[1] : null);
            intel.setAutoforgePage(0);
        } else if ((P + "class").equals(key)) {
            intel.setAutoforgeClass(p.length >= 2 && !"all".equals(p[1]) ? p[1] : null);
            intel.setAutoforgeSize(null);
            intel.setAutoforgeType(null);
            intel.setAutoforgeRole(null);
            intel.setAutoforgeDesign(null);
            intel.setAutoforgePage(0);
        } else if ((P + "role").equals(key)) {
            intel.setAutoforgeRole(p.length >= 2 && !"all".equals(p[1]) ? p[1] : null);
            intel.setAutoforgePage(0);
        } else if ((P + "prevpage").equals(key)) {
            intel.setAutoforgePage(intel.getAutoforgePage() - 1);
        } else if ((P + "nextpage").equals(key)) {
            intel.setAutoforgePage(intel.getAutoforgePage() + 1);
        }
        return true;
    }

    /**
     * Leaves the search text alone, so a query survives switching between ships and weapons.
     */
    private static void clearAttributeFilters(NomadIntel intel) {
        intel.setAutoforgeSize(null);
        intel.setAutoforgeType(null);
        intel.setAutoforgeClass(null);
        intel.setAutoforgeRole(null);
        intel.setAutoforgeDesign(null);
    }

    /**
     * Only the clear button asks for confirmation first.
     */
    public static boolean needsConfirm(Object buttonId) {
        return (P + "clear").equals(buttonId);
    }

    public static void confirmPrompt(Object buttonId, TooltipMakerAPI app, NomadFleetData data) {
        app.addPara(NomadStrings.get("nomad_autoforge", "af_clear_confirm"), 0f);
    }

    /**
     * Same list the picker shows across all pages, as "kind|id" compound strings.
     */
    public static List<String> filtered(NomadIntel intel, boolean showShips) {

        return withDesign(filteredIgnoringDesign(intel, showShips), intel.getAutoforgeDesign());
    }

    /**
     * Builds "kind|id" entries from the known-id lists. Ships only check size and search. In
     * weapon mode, weapons are skipped when the class is "fighter" and fighters are skipped when
     * it is "weapon". A null or any other class includes both, weapons first. Size applies to
     * weapons only, never to fighters.
     */
    static List<String> filteredIgnoringDesign(NomadIntel intel, boolean showShips) {
        String size = intel.getAutoforgeSize();
        String q = normalizeSearch(intel.getAutoforgeSearch());
        List<String> out = new ArrayList<String>();
        if (showShips) {
            for (String id : NomadAutoforge.knownShipIds()) {
                if (passesFilter("ship", id, size, null, null, q)) {
                    out.add("ship|" + id);
                }
            }
            return out;
        }
        String cls = intel.getAutoforgeClass();
        final boolean wantsFighters = "fighter".equals(cls);
        final boolean wantsWeapons = "weapon".equals(cls);
        // type/role are meaningless for the kind a class chip excludes -> ignore the stale sub-filter then.
        String type = wantsFighters ? null : intel.getAutoforgeType();
        String role = wantsWeapons ? null : intel.getAutoforgeRole();
        if (!wantsFighters) {
            for (String id : NomadAutoforge.knownWeaponIds()) {
                if (passesFilter("weapon", id, size, type, null, q)) {
                    out.add("weapon|" + id);
                }
            }
        }
        if (!wantsWeapons) {
            for (String id : NomadAutoforge.knownFighterIds()) {
                if (passesFilter("fighter", id, null, null, role, q)) {
                    out.add("fighter|" + id);
                }
            }
        }
        return out;
    }

    /**
     * A null design returns the input list itself, not a copy.
     */
    private static List<String> withDesign(List<String> ids, String design) {
        if (design == null) {
            return ids;
        }
        List<String> out = new ArrayList<String>();
        for (String id : ids) {
            if (design.equals(NomadAutoforge.manufacturer(typeOf(id), idOf(id)))) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * Deduplicates through a set and drops null or blank manufacturers. The names are then sorted
     * with natural string order, so the chips keep a stable order between rebuilds.
     */
    private static List<String> designsIn(List<String> ids) {
        Set<String> designs = new HashSet<String>();
        for (String id : ids) {
            String design = NomadAutoforge.manufacturer(typeOf(id), idOf(id));
            if (design != null && !design.trim().isEmpty()) {
                designs.add(design);
            }
        }
        List<String> sorted = new ArrayList<String>(designs);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Strips the kind prefix, so a ship and a weapon sharing an id would appear twice with no way
     * to tell them apart.
     */
    public static List<String> filteredIds(NomadIntel intel, boolean showShips) {
        List<String> out = new ArrayList<String>();
        for (String id : filtered(intel, showShips)) {
            out.add(idOf(id));
        }
        return out;
    }

    /**
     * A string without '|' counts as a ship, and so does null.
     */
    public static String typeOf(String compound) {
        int i = compound == null ? -1 : compound.indexOf('|');
        return i < 0 ? "ship" : compound.substring(0, i);
    }

    /**
     * Without '|', the whole string is the id; null stays null.
     */
    public static String idOf(String compound) {
        int i = compound == null ? -1 : compound.indexOf('|');
        return i < 0 ? compound : compound.substring(i + 1);
    }

    /**
     * Blank or whitespace-only queries become null, which `matchesSearch` treats as "match
     * everything".
     */
    private static String normalizeSearch(String search) {
        if (search == null) {
            return null;
        }
        String q = search.trim().toLowerCase();
        return q.isEmpty() ? null : q;
    }

    /**
     * A missing spec always fails, so unresolvable ids never reach the picker. Ships check hull
     * size, fighters check role, and anything else is treated as a weapon checked on mount size
     * and type. A null enum on the spec fails any active filter on that attribute. Search runs
     * last, on id or display name.
     */
    private static boolean passesFilter(String type, String id, String size, String weaponType,
                                        String fighterRole, String search) {
        if ("ship".equals(type)) {
            ShipHullSpecAPI spec = hullSpec(id);
            if (spec == null) {
                return false;
            }
            if (size != null && (spec.getHullSize() == null
                    || !size.equals(spec.getHullSize().name()))) {
                return false;
            }
            return matchesSearch(search, id, spec.getHullName());
        }
        if ("fighter".equals(type)) {
            FighterWingSpecAPI spec = NomadAutoforge.wingSpec(id);
            if (spec == null) {
                return false;
            }
            if (fighterRole != null && (spec.getRole() == null
                    || !fighterRole.equals(spec.getRole().name()))) {
                return false;
            }
            return matchesSearch(search, id, spec.getWingName());
        }
        WeaponSpecAPI spec = weaponSpec(id);
        if (spec == null) {
            return false;
        }
        if (size != null && (spec.getSize() == null || !size.equals(spec.getSize().name()))) {
            return false;
        }
        if (weaponType != null && (spec.getType() == null
                || !weaponType.equals(spec.getType().name()))) {
            return false;
        }
        return matchesSearch(search, id, spec.getWeaponName());
    }

    /**
     * Case-insensitive substring test; the query was lowercased in `normalizeSearch`. Example:
     * "las" matches an id or name containing "Laser".
     */
    private static boolean matchesSearch(String search, String id, String name) {
        if (search == null) {
            return true;
        }
        if (id != null && id.toLowerCase().contains(search)) {
            return true;
        }
        return name != null && name.toLowerCase().contains(search);
    }

    /**
     * At least one page even when empty: count 0 gives (0 + 29) / 30 = 0, raised to 1.
     */
    public static int totalPages(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * Negative pages go to 0 and pages past the end go to the last index. Example: page 5 with 3
     * pages gives 2.
     */
    public static int clampPage(int page, int pages) {
        if (page < 0) {
            return 0;
        }

        return Math.min(page, pages - 1);
    }

    /**
     * Returns a view backed by `ids`, not a copy. A page past the end gives an empty list.
     */
    public static List<String> pageSlice(List<String> ids, int page) {
        int from = page * PAGE_SIZE;
        int to = Math.min(ids.size(), from + PAGE_SIZE);
        if (from >= to) {
            return new ArrayList<String>();
        }
        return ids.subList(from, to);
    }

    /**
     * Tries the game-style hover for the kind first. The plain stat tooltip is attached only when
     * that attach reports failure.
     */
    private static void rowHover(TooltipMakerAPI el, NomadAutoforge.Recipe r, NomadTip statTip,
                                 TooltipMakerAPI.TooltipLocation loc) {
        if (r.isShip() ? !NomadShipHover.attach(el, r.id)
                : (r.isFighter() ? !NomadShipHover.attachWing(el, r.id)
                : !NomadShipHover.attachWeapon(el, r.id))) {
            el.addTooltipToPrevious(statTip, loc);
        }
    }

    /**
     * Expandable tooltip that adds more stats when expanded and links the matching codex entry.
     * Any exception while building it falls back to the name plus the codex hint, so a bad spec
     * cannot break the hover.
     */
    private static NomadTip statTip(final NomadAutoforge.Recipe r, final NomadFleetData data,
                                    final NomadAutoforge.Line line) {
        return new NomadTip(380f) {
            @Override
            public boolean isTooltipExpandable(Object userData) {
                return true;
            }

            @Override
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object userData) {
                try {
                    if (r.isShip()) {
                        shipTip(t, r, data, line, expanded);
                        t.setCodexEntryId(CodexDataV2.getShipEntryId(r.id));
                    } else if (r.isFighter()) {
                        wingTip(t, r, data, line, expanded);
                        t.setCodexEntryId(CodexDataV2.getFighterEntryId(r.id));
                    } else {
                        weaponTip(t, r, data, line, expanded);
                        t.setCodexEntryId(CodexDataV2.getWeaponEntryId(r.id));
                    }
                } catch (Exception ignored) {

                    t.addPara(r.name, r.nameColor, 0f);
                    t.addPara(NomadStrings.get("nomad_autoforge", "af_codex_hint"),
                            NomadUi.gray(), PAD);
                }
            }
        };
    }

    /**
     * Without a hull spec, only the name is shown, and even the cost line is skipped.
     */
    private static void shipTip(TooltipMakerAPI t, NomadAutoforge.Recipe r, NomadFleetData data,
                                NomadAutoforge.Line line, boolean expanded) {
        ShipHullSpecAPI spec = hullSpec(r.id);
        t.addPara(r.name, r.nameColor, 0f);
        if (spec == null) {
            return;
        }

        t.addPara(shipSubtitle(spec), NomadUi.gray(), 2f);
        t.addPara("船体完整度 %s　　　装甲值 %s", PAD, NomadUi.hl(),
                NomadUi.i(spec.getHitpoints()), NomadUi.i(spec.getArmorRating()));
        t.addPara("幅能容量 %s　　　幅能耗散 %s", 0f, NomadUi.hl(),
                NomadUi.i(spec.getFluxCapacity()), NomadUi.i(spec.getFluxDissipation()));
        t.addPara("最高航速 %s　　　军械点 %s", 0f, NomadUi.hl(),
                topSpeed(spec), spec.getOrdnancePoints(null) + "");
        t.addPara("部署点数 %s　　　防御 %s", 0f, NomadUi.hl(),
                spec.getFleetPoints() + "", shieldLabel(spec));

        if (expanded) {
            t.addPara("维护 %s 补给/月", PAD, NomadUi.hl(),
                    NomadUi.i(spec.getSuppliesPerMonth()));
            t.addPara("船员 %s（最低 %s）　　　货舱容量 %s", 0f, NomadUi.hl(),
                    NomadUi.i(spec.getMaxCrew()), NomadUi.i(spec.getMinCrew()),
                    NomadUi.i(spec.getCargo()));
            t.addPara("燃料容量 %s　　　基础价值 %s", 0f, NomadUi.hl(),
                    NomadUi.i(spec.getFuel()), NomadUi.credits(spec.getBaseValue()));
        }

        costLine(t, r, data, line);
    }

    /**
     * The damage type line is shown only when the spec has one; the ordnance cost is shown either
     * way.
     */
    private static void weaponTip(TooltipMakerAPI t, NomadAutoforge.Recipe r, NomadFleetData data,
                                  NomadAutoforge.Line line, boolean expanded) {
        WeaponSpecAPI spec = weaponSpec(r.id);
        t.addPara(r.name, r.nameColor, 0f);
        if (spec == null) {
            return;
        }

        t.addPara(weaponSubtitle(spec), NomadUi.gray(), 2f);
        if (spec.getDamageType() != null) {
            t.addPara("伤害类型 %s　　　军械点消耗 %s", PAD, NomadUi.hl(),
                    pretty(String.valueOf(spec.getDamageType())), NomadUi.i(spec.getOrdnancePointCost(null)));
        } else {
            t.addPara("军械点消耗 %s", PAD, NomadUi.hl(), NomadUi.i(spec.getOrdnancePointCost(null)));
        }
        if (expanded) {
            t.addPara("基础价值 %s", 0f, NomadUi.hl(), NomadUi.credits(r.baseValue));
        }
        costLine(t, r, data, line);
    }

    private static void wingTip(TooltipMakerAPI t, NomadAutoforge.Recipe r, NomadFleetData data,
                                NomadAutoforge.Line line, boolean expanded) {
        FighterWingSpecAPI spec = NomadAutoforge.wingSpec(r.id);
        t.addPara(r.name, r.nameColor, 0f);
        if (spec == null) {
            return;
        }
        t.addPara(wingSubtitle(spec), NomadUi.gray(), 2f);
        t.addPara("每联队制造 %s　　　军械点消耗 %s", PAD, NomadUi.hl(),
                spec.getNumFighters() + "", NomadUi.i(spec.getOpCost(null)));
        if (expanded) {
            t.addPara("部署点数 %s　　　基础价值 %s", 0f, NomadUi.hl(),
                    NomadUi.i(spec.getFleetPoints()), NomadUi.credits(r.baseValue));
        }
        costLine(t, r, data, line);
    }

    /**
     * The days line is left out when `daysStr` yields null, but the fabrication cost always shows.
     */
    private static void costLine(TooltipMakerAPI t, NomadAutoforge.Recipe r, NomadFleetData data,
                                 NomadAutoforge.Line line) {
        t.addPara(NomadStrings.get("nomad_autoforge", "af_cost_fabrication"), PAD, NomadUi.hl(), pts(r.pointCost));
        String days = daysStr(data, r, line);
        if (days != null) {
            t.addPara(NomadStrings.get("nomad_autoforge", "af_cost_days"), 0f, NomadUi.hl(), days);
        }
        t.addPara(NomadStrings.get("nomad_autoforge", "af_codex_hint"), NomadUi.gray(), PAD);
    }

    private static NomadTip tip(final String text) {
        return NomadTable.tip(text, PAD);
    }

    /**
     * Rounds, floors at zero and groups thousands. Example: 1234.6 gives "1,235"; −5 gives "0".
     */
    private static String pts(float v) {
        return String.format("%,d", Math.max(0L, Math.round(v)));
    }

    /**
     * Null means "no estimate": the line has no space allocated, or the computed days are NaN,
     * infinite or not positive. A null `data` falls back to the shared instance.
     */
    private static String daysStr(NomadFleetData data, NomadAutoforge.Recipe r,
                                  NomadAutoforge.Line line) {
        if (line.space <= 0f) {
            return null;
        }
        NomadFleetData d = data != null ? data : NomadFleetData.getInstance();
        float days = NomadAutoforge.daysFor(d, r, line);
        if (Float.isNaN(days) || Float.isInfinite(days) || days <= 0f) {
            return null;
        }
        return NomadUi.i(days);
    }

    /**
     * Shows "-" when the line is not ready or the remaining days are unusable; otherwise the
     * number plus the day unit.
     */
    private static String headDaysStr(NomadFleetData data, NomadAutoforge.Line line, boolean ready) {
        if (!ready) {
            return "-";
        }
        float days = NomadAutoforge.headDaysRemaining(data, line);
        if (Float.isNaN(days) || Float.isInfinite(days) || days <= 0f) {
            return "-";
        }
        return NomadUi.i(days) + " 天";
    }

    private static String subtitle(NomadAutoforge.Recipe r) {
        return withDesignWord(kindSubtitle(r), r.design);
    }

    /**
     * Appends " · design" only when a non-blank design exists.
     */
    private static String withDesignWord(String kind, String design) {
        if (design == null || design.trim().isEmpty()) {
            return kind;
        }
        return kind + " \u00b7 " + design.trim();
    }

    /**
     * Ships prefer the hull's designation, then its size name, then a generic word. Fighters and
     * weapons use their subtitles, with a generic word when the spec is missing.
     */
    private static String kindSubtitle(NomadAutoforge.Recipe r) {
        if ("ship".equals(r.type)) {
            ShipHullSpecAPI spec = hullSpec(r.id);
            if (spec != null) {
                String des = spec.getDesignation();
                if (des != null && !des.trim().isEmpty()) {
                    return Misc.ucFirst(des.trim());
                }
                return hullSizeName(spec.getHullSize());
            }
            return "舰船";
        }
        if (r.isFighter()) {
            FighterWingSpecAPI ws = NomadAutoforge.wingSpec(r.id);
            return ws != null ? wingSubtitle(ws) : "战机联队";
        }
        WeaponSpecAPI w = weaponSpec(r.id);
        return w != null ? weaponSubtitle(w) : "武器";
    }

    private static String hullSizeName(ShipAPI.HullSize size) {
        if (size == ShipAPI.HullSize.FRIGATE) {
            return "护卫舰　";
        }
        if (size == ShipAPI.HullSize.DESTROYER) {
            return "驱逐舰　";
        }
        if (size == ShipAPI.HullSize.CRUISER) {
            return "巡洋舰　";
        }
        if (size == ShipAPI.HullSize.CAPITAL_SHIP) {
            return "主力舰　";
        }
        return "舰船";
    }

    /**
     * Example: size MEDIUM and type ENERGY give "Medium energy".
     */
    private static String weaponSubtitle(WeaponSpecAPI w) {
        String size = pretty(String.valueOf(w.getSize()));
        String type = String.valueOf(w.getType()).toLowerCase().replace('_', ' ');
        return (size + " " + type).trim();
    }

    /**
     * Falls back to the prettified role enum when the description is blank. Example: role
     * INTERCEPTOR with 3 fighters gives "Interceptor x3".
     */
    private static String wingSubtitle(FighterWingSpecAPI w) {
        String role = w.getRoleDesc();
        if (role == null || role.trim().isEmpty()) {
            role = pretty(String.valueOf(w.getRole()));
        }
        return (Misc.ucFirst(role.trim()) + " x" + w.getNumFighters()).trim();
    }

    /**
     * A designation that equals the size name, ignoring case, is not repeated.
     */
    private static String shipSubtitle(ShipHullSpecAPI spec) {
        String sizeName = hullSizeName(spec.getHullSize());
        String des = spec.getDesignation();
        if (des == null || des.trim().isEmpty() || des.trim().equalsIgnoreCase(sizeName)) {
            return sizeName;
        }
        return Misc.ucFirst(des.trim()) + " \u00b7 " + sizeName;
    }

    /**
     * Any exception while reading the engine spec shows "-" rather than failing the tooltip.
     */
    private static String topSpeed(ShipHullSpecAPI spec) {
        try {
            return spec.getEngineSpec() == null ? "-" : NomadUi.i(spec.getEngineSpec().getMaxSpeed());
        } catch (Exception ignored) {
            return "-";
        }
    }

    /**
     * Any shield type not listed, including null, reads as "none".
     */
    private static String shieldLabel(ShipHullSpecAPI spec) {
        ShieldAPI.ShieldType type = spec.getShieldType();
        if (type == ShieldAPI.ShieldType.FRONT) {
            return "前置护盾";
        }
        if (type == ShieldAPI.ShieldType.OMNI) {
            return "全能护盾";
        }
        if (type == ShieldAPI.ShieldType.PHASE) {
            return "相位隐形";
        }
        return "无";
    }

    /**
     * Fighters use the sprite of their variant's hull. Weapons prefer the turret sprite and use
     * the hardpoint sprite when the turret name is empty. Any lookup failure yields null.
     */
    private static String spriteName(NomadAutoforge.Recipe r) {
        try {
            if (r.isShip()) {
                ShipHullSpecAPI spec = hullSpec(r.id);
                return spec == null ? null : spec.getSpriteName();
            }
            if (r.isFighter()) {
                FighterWingSpecAPI ws = NomadAutoforge.wingSpec(r.id);
                if (ws == null || ws.getVariant() == null || ws.getVariant().getHullSpec() == null) {
                    return null;
                }
                return ws.getVariant().getHullSpec().getSpriteName();
            }
            WeaponSpecAPI w = weaponSpec(r.id);
            if (w == null) {
                return null;
            }
            String turret = w.getTurretSpriteName();
            return (turret != null && !turret.isEmpty()) ? turret : w.getHardpointSpriteName();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fits the sprite inside the cell while keeping its aspect, then centres it vertically.
     * Example: w 34, h 52 give max 32 × 44. A 64 × 128 sprite scales by min(0.5, 0.34375), giving
     * 22 × 44 with a 4 px top pad. An unsized sprite fills the whole box.
     */
    private static boolean rowSprite(TooltipMakerAPI el, NomadAutoforge.Recipe r, float w, float h) {
        String name = spriteName(r);
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            SpriteAPI sprite = Global.getSettings().getSprite(name);

            float maxW = w - ROWPAD / 2f;
            float maxH = h - ROWPAD * 2f;
            float dw = maxW;
            float dh = maxH;
            if (sprite != null && sprite.getWidth() > 0f && sprite.getHeight() > 0f) {
                float scale = Math.min(maxW / sprite.getWidth(), maxH / sprite.getHeight());
                dw = sprite.getWidth() * scale;
                dh = sprite.getHeight() * scale;
            }
            el.addImage(name, dw, dh, Math.max(0f, (h - dh) / 2f));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Example: "HIGH_EXPLOSIVE" becomes "High explosive".
     */
    private static String pretty(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        return Misc.ucFirst(raw.toLowerCase().replace('_', ' '));
    }

    /**
     * Any exception from the settings lookup becomes null, which every caller treats as "unknown
     * id".
     */
    private static ShipHullSpecAPI hullSpec(String id) {
        try {
            return Global.getSettings().getHullSpec(id);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static WeaponSpecAPI weaponSpec(String id) {
        try {
            return Global.getSettings().getWeaponSpec(id);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /**
     * The left estimate sums the heading, the toggle row plus the chip rows, the search row, and
     * either the header, rows and pager or the empty note, then the note and a margin. The right
     * estimate sums the queue card and rows, the state list and an explanation. Example: 30 rows
     * and 2 chip rows give 26 + 90 + 30 + 1732 + 54 + 24 = 1956. The result is floored at 240.
     */
    private static float columnHeight(int pageRows, int stackCount, int filterRows) {

        float leftNatural = HEADING
                + (FILTER + filterRows * FILTER)
                + SEARCHROW
                + (pageRows > 0 ? PICKER_HEADH + ROWPAD + pageRows * (ROWH + ROWPAD) + PAGERROW : EMPTY)
                + NOTE
                + 24f;

        float rightNatural = HEADING
                + (stackCount > 0 ? HEADCARD + Math.max(0, stackCount - 1) * STACKROW + BTNROW : HEADCARD - 8f)
                + HEADING
                + 5 * STATEROW
                + EXPL
                + STATEROW;
        return Math.max(240f, Math.max(leftNatural, rightNatural));
    }

    /**
     * Gray at alpha 140 of 255, for inactive state rows.
     */
    private static Color dim() {
        Color b = NomadUi.gray();
        return new Color(b.getRed(), b.getGreen(), b.getBlue(), 140);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
