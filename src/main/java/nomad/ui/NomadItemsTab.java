/*
 * Builds the Items tab of the flotilla intel screen and handles its button clicks. build stacks a
 * title panel, an illustration band and an intro note, then an Installed section and an Available
 * section. Installed items get a row with an Uninstall button, and owned items get a row with an
 * Install button. Each row is a two-column table: text on the left and a fixed-width action column
 * on the right. Buttons carry ids of the form "it_install*id" or "it_uninstall*id", which handle
 * parses and sends to installItem or uninstallItem. Those two check docking again before they
 * change the fleet data and write a history entry.
 */
package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadHistory;
import nomad.campaign.econ.EconConstants;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

/**
 * 物品 tab — the colony items the flotilla can install.
 *
 * <p>"Available" lists the items the player owns ({@link NomadItems#owned}), with where each one is
 * held. Items are installed <b>by hand</b>, one at a time, and only while docked.
 */
public final class NomadItemsTab {

    /**
     * Every button id made here starts with this prefix; handle rejects params without it and
     * strips it to get the action name.
     */
    static final String P = "it_";

    private static final float OPAD = 10f, PAD = 3f;
    private static final float LP = 8f, GAP = 10f;
    private static final float ACTION_W = 210f;
    /**
     * The button is 6 narrower than the 210-wide action column it sits in.
     */
    private static final float BTN_W = 204f;
    /** Height of an installed-item row before the name wraps. */
    private static final float ITEM_ROW_H = 72f;

    /**
     * Only static helpers; never instantiated.
     */
    private NomadItemsTab() {}

    public static TooltipMakerAPI build(CustomPanelAPI outer, float width, float height,
                                        NomadIntel ui, NomadFleetData fd) {
        // Read once per build and passed to every row, so effect lines show the current tuning
        // values.
        EconConstants E = NomadEcon.constants();
        TooltipMakerAPI tt = outer.createUIElement(width, height, true);
        // Tab title, in its own panel above the scrolling content.
        {
            float rw = NomadUi.contentW(width);
            float hh = 26f;
            CustomPanelAPI hdrPanel = outer.createCustomPanel(rw, hh, null);
            TooltipMakerAPI hdr = hdrPanel.createUIElement(rw, hh, false);
            hdr.addTitle("Items", NomadUi.base());
            hdrPanel.addUIElement(hdr).inTL(0, 0);
            tt.addCustom(hdrPanel, OPAD);
        }
        NomadUi.band(outer, tt, NomadUi.contentW(width), "nomad_illus_items", PAD);

        // Introductory note on what the colony items are.
        tt.addPara(NomadStrings.get("nomad_items", "it_intro"), NomadUi.gray(), OPAD).italicize();

        // Read once for the whole tab. Installed rows need only the docked flag, but available
        // rows take the full state so their tooltip can tell NO_PORT apart from other undocked
        // states.
        NomadUi.DockState dock = NomadUi.dockState();
        boolean docked = dock == NomadUi.DockState.DOCKED;

        // ---- Installed ----------------------------------------------------------------------
        List<String> installed = fd.getInstalledItems();
        // With nothing installed there is only the italic note and no Installed heading.
        if (installed.isEmpty()) {
            tt.addPara(NomadStrings.get("nomad_items", "it_empty"), NomadUi.gray(), OPAD).italicize();
        } else {
            tt.addSectionHeading("Installed", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
            for (String id : installed) itemRow(outer, tt, width, id, docked, fd, E);
        }

        // ---- Available -- listed whether or not it would pay off, and installable only then --------
        tt.addSectionHeading("可建造", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);
        // Each entry holds an item id, whether it would take effect, and where the item is held.
        List<NomadItems.Owned> avail = NomadItems.owned(fd);
        if (avail.isEmpty()) {
            tt.addPara(NomadStrings.get("nomad_items", "it_available_none"), NomadUi.gray(), PAD).italicize();
        } else {
            for (NomadItems.Owned o : avail) availableRow(outer, tt, width, o, dock, E);
        }

        // Offset down by the tab bar's height so the content starts below it.
        outer.addUIElement(tt).inTL(0, NomadTabbedPanels.BAR_HEIGHT);
        return tt;
    }

    /**
     * One stocked item you could install. The Install button is always shown, and disabled with a
     * reason when it cannot be used ({@link NomadUi#setEnabledSayingWhy}).
     */
    private static void availableRow(CustomPanelAPI outer, TooltipMakerAPI tt, float width,
                                     final NomadItems.Owned o, final NomadUi.DockState dock, EconConstants E) {
        // Both conditions are needed: an effective item while the state is NO_PORT gives false, so
        // the button is disabled.
        final boolean canInstall = o.effective && dock == NomadUi.DockState.DOCKED;
        float rw = NomadUi.contentW(width);
        NomadColumns.Layout layout = NomadColumns.solve(LP, rw - 2f * LP, GAP,
                NomadColumns.Column.remainder("", 160f, NomadColumns.Align.LEFT),
                NomadColumns.Column.fixed("", ACTION_W, NomadColumns.Align.LEFT));
        // Taller when the item name wraps in the text column.
        float nameW = tt.computeStringWidth(NomadItems.displayName(o.id));
        // Base height 88, plus whatever wrapOverflow adds when the name is wider than the text
        // column, layout.w(0).
        float h = 88f + NomadColumns.wrapOverflow(nameW, layout.w(0), NomadColumns.TITLE_LINE_H);

        // LP is taken off at the top and at the bottom, so a plain 88 row gives a 72-high cell.
        float cellH = h - 2f * LP;
        NomadTable.Row row = NomadTable.row(outer, tt, layout, rw, h,
                NomadRowChrome.box(NomadUi.base()), PAD);

        TooltipMakerAPI c = row.cell(0, cellH);
        // Items that would have no effect are drawn in gray, and their numbers are not highlighted
        // below.
        c.addTitle(NomadItems.displayName(o.id), o.effective ? NomadUi.bright() : NomadUi.gray());
        String eff = NomadItems.effectLine(o.id, E);
        LabelAPI effLabel = c.addPara(eff, o.effective ? NomadUi.text() : NomadUi.gray(), 2f);
        if (o.effective) {
            NomadTable.highlightNumbers(effLabel, eff, NomadUi.hl());
        }
        c.addPara(whereLine(o), NomadUi.gray(), 2f);
        row.place(c, 0, LP);

        TooltipMakerAPI b = row.cell(1, cellH);
        NomadUi.setEnabledSayingWhy(b.addButton("Install", "it_install*" + o.id,
                NomadUi.base(), NomadUi.dark(), BTN_W, 22f, 4f), canInstall);
        b.addTooltipToPrevious(new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tt2, boolean exp, Object tip) {
                // The checks run in order: with canInstall false, "no effect" wins over the dock
                // reason, so an ineffective item shown while undocked gets the no-effect message.
                if (canInstall) {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_install_row_tip"),
                            0f, NomadUi.hl(), NomadItems.displayName(o.id));
                } else if (!o.effective) {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_install_no_effect"), NomadUi.warn(), 0f);
                } else if (dock == NomadUi.DockState.NO_PORT) {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_install_no_port"), NomadUi.warn(), 0f);
                } else {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_install_dock_tip"), NomadUi.warn(), 0f);
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        row.place(b, 1, LP);
        row.end();
    }

    /**
     * STORAGE names the market, falling back to "a colony" when the name is null. Any other value,
     * null included, gets the fleet line.
     */
    private static String whereLine(NomadItems.Owned o) {
        if (o.where == NomadItems.Where.FLOTILLA) return NomadStrings.get("nomad_items", "it_where_flotilla");
        if (o.where == NomadItems.Where.DETACHED) return NomadStrings.get("nomad_items", "it_where_detached");
        if (o.where == NomadItems.Where.STORAGE) {
            return NomadStrings.get("nomad_items", "it_where_storage",
                    o.marketName == null ? "a colony" : o.marketName);
        }
        return NomadStrings.get("nomad_items", "it_where_fleet");
    }

    private static void itemRow(CustomPanelAPI outer, TooltipMakerAPI tt, float width,
                                final String id, final boolean docked,
                                NomadFleetData fd, EconConstants E) {
        // A corrupted nanoforge counts as superseded only while a pristine nanoforge is installed
        // as well; its row then carries a warning line.
        final boolean superseded = "corrupted_nanoforge".equals(id)
                && NomadItems.isInstalled(fd, "pristine_nanoforge");
        float rw = NomadUi.contentW(width);
        NomadColumns.Layout layout = NomadColumns.solve(LP, rw - 2f * LP, GAP,
                NomadColumns.Column.remainder("", 160f, NomadColumns.Align.LEFT),
                NomadColumns.Column.fixed("", ACTION_W, NomadColumns.Align.LEFT));
        // Extra room for the superseded warning, and more when the item name wraps.
        float nameW = tt.computeStringWidth(NomadItems.displayName(id));
        // A plain row is 72 high with a 56 cell; a superseded row is 88 high with a 72 cell, which
        // leaves room for the extra warning line.
        float h = (superseded ? 88f : ITEM_ROW_H)
                + NomadColumns.wrapOverflow(nameW, layout.w(0), NomadColumns.TITLE_LINE_H);
        final float cellH = h - 2f * LP;
        NomadTable.Row row = NomadTable.row(outer, tt, layout, rw, h,
                NomadRowChrome.box(NomadUi.base()), PAD);

        TooltipMakerAPI c = row.cell(0, cellH);
        c.addTitle(NomadItems.displayName(id), NomadUi.bright());
        String eff = NomadItems.effectLine(id, E);
        NomadTable.highlightNumbers(c.addPara(eff, NomadUi.text(), 2f), eff, NomadUi.hl());
        if (superseded) c.addPara(NomadStrings.get("nomad_items", "it_superseded"), NomadUi.warn(), 2f);
        row.place(c, 0, LP);

        TooltipMakerAPI b = row.cell(1, cellH);
        // Uninstall is drawn in the warning colour and is enabled only while docked.
        NomadUi.setEnabledSayingWhy(b.addButton("Uninstall", "it_uninstall*" + id, NomadUi.warn(),
                NomadUi.dark(), BTN_W, 22f, 4f), docked);
        b.addTooltipToPrevious(new NomadTip() {
            @Override public void createTooltip(TooltipMakerAPI tt2, boolean exp, Object item) {
                if (docked) {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_uninstall_tip"), 0f, NomadUi.hl(),
                            NomadItems.displayName(id));
                } else {
                    tt2.addPara(NomadStrings.get("nomad_items", "it_uninstall_dock_tip"), NomadUi.warn(), 0f);
                }
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        row.place(b, 1, LP);
        row.end();
    }

    /**
     * @param param {@code "it_*"}. Actions carry their target as {@code action*id}.
     * @return true if this tab recognized and handled {@code param}.
     */
    public static boolean handle(Object param, NomadIntel ui, NomadFleetData fd, IntelUIAPI api) {
        // Returning false for a foreign param lets the caller offer it to other tabs.
        if (!(param instanceof String) || !((String) param).startsWith(P)) return false;
        // Splits on a literal '*'. For example, "it_install*foo" gives ["it_install", "foo"] and
        // the action "install". A bare "it_install*" gives a single element, because trailing
        // empty strings are dropped.
        String[] split = ((String) param).split("\\*");
        String action = split[0].substring(P.length());
        if ("install".equals(action)) {
            // Without an id the param is not treated as handled and nothing changes.
            if (split.length < 2) return false;
            installItem(fd, split[1]);
            return true;
        }
        if ("uninstall".equals(action)) {
            if (split.length < 2) return false;
            uninstallItem(fd, split[1]);
            return true;
        }
        // An "it_" param with an unknown action is not handled.
        return false;
    }

    /**
     * Installs one item and records it in the history if the install took place. Does nothing unless
     * the player is docked.
     */
    private static void installItem(NomadFleetData fd, String id) {
        if (!NomadUi.playerIsDocked()) return;   // the API backstop behind the disabled button
        // The history entry is written only when NomadItems.install reports that the install took
        // place.
        if (!NomadItems.install(fd, id)) return;
        NomadHistory.add(fd, NomadStrings.get("nomad_history", "hist_item_installed",
                NomadItems.displayName(id)));
    }

    /**
     * Removes an installed item, returns it to the player fleet's cargo and records it in the history.
     * Does nothing unless the player is docked.
     */
    private static void uninstallItem(NomadFleetData fd, String id) {
        if (!NomadUi.playerIsDocked()) return;
        // If the id is not in the installed list, nothing is returned and no history is written.
        // Only one occurrence is removed.
        if (!fd.getInstalledItems().remove(id)) return;
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        // Only hand the item back if something still defines it.
        if (!NomadItems.gameDefines(id)) {
            // The item is already gone from the installed list here, so it is lost rather than
            // refunded, but the history entry below is still written.
            Global.getLogger(NomadItemsTab.class).warn(
                    "Nomad Flotilla: uninstalled colony item '" + id + "', which no installed mod defines "
                            + "any more, so nothing was returned to cargo.");
        } else if (NomadItems.isCore(id)) {
            // Core items go back as one unit of the commodity of the same id; all other items go
            // back as one special item with null data.
            cargo.addCommodity(id, 1f);
        } else {
            cargo.addSpecial(new SpecialItemData(id, null), 1f);
        }
        // Written in all three branches above, including when nothing went back to cargo.
        NomadHistory.add(fd, NomadStrings.get("nomad_history", "hist_item_removed",
                NomadItems.displayName(id)));
    }
}
