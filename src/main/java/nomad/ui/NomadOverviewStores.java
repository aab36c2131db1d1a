/*
 * Builds the Overview tab's stores register: a header strip, one row per commodity and a crew row.
 * Each row is a fixed-height custom panel added to a parent tooltip. Cells run left to right:
 * icon, name, fill bar, and a held/cap plus net-per-month readout, then a right-aligned cluster of
 * checkboxes and buttons. Each control's id encodes the commodity and amount, such as
 * "ov_xfer*<id>*in10". The header and the rows place their clusters with the same storesClusterX,
 * so they line up only when built with the same width w. Everything is read from NomadEconView,
 * EconConstants, NomadFleetData and NomadCrew, and tooltip text is built each time a tooltip is
 * shown.
 */
package nomad.ui;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.awt.Color;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.NomadCrew;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.data.NomadFleetData;

/**
 * The Overview tab's goods register: the commodity rows, their header and tooltips, plus the crew row.
 * Each row is one self-contained {@code CustomPanel} band fed by {@link NomadUi}, {@link NomadProduction},
 * {@link NomadCrew} and an already-derived {@link NomadEconView}.
 */
final class NomadOverviewStores {

    /**
     * Static-only holder; every member is reached through the class.
     */
    private NomadOverviewStores() {}

    /**
     * Height of every row panel and cell; also the width of the square icon cell that starts each
     * row.
     */
    private static final float ROW = 34f;
    private static final float NAMEW = NomadColumns.NAMEW;
    private static final float BARW = NomadColumns.BARW;
    private static final float NETW = NomadColumns.NETW;
    private static final float AUTOW = NomadColumns.AUTOW;
    private static final float BAR_H = 12f;
    private static final float TOG_TO_BTN = 10f;
    private static final float GROUP_GAP = NomadColumns.GROUP_GAP;
    /**
     * Used only for width arithmetic. It must equal the number of transfer buttons commodityRow
     * actually places (four), or the header label and the right-aligned cluster drift apart.
     */
    private static final int TRANSFER_BTNS = NomadColumns.TRANSFER_BTNS;
    /**
     * Width arithmetic for the max-storage group. It must match the six cap buttons commodityRow
     * places.
     */
    private static final int MAX_BTNS = NomadColumns.MAX_BTNS;

    /** Stores register header strip. */
    static void storesHeader(CustomPanelAPI subtab, TooltipMakerAPI parent, float w) {
        // The header repeats the row's cluster arithmetic so its labels sit over the checkboxes
        // and button groups below.
        float btnW = NomadColumns.storesBtnW(w);
        final float storesBase = storesClusterX(w, btnW);
        // Transfer group starts after three checkboxes (AUTOW each, two 3px gaps) and a group gap.
        // For example, with AUTOW 40 and GROUP_GAP 12 it begins 138px after storesBase.
        float transferX = storesBase + AUTOW * 3f + 2 * 3f + GROUP_GAP;
        // The max-storage group starts after the transfer group: its buttons, their 3px gaps and
        // another group gap.
        float maxX = transferX + (TRANSFER_BTNS * btnW) + ((TRANSFER_BTNS - 1) * 3f) + GROUP_GAP;
        float transferW = (TRANSFER_BTNS * btnW) + ((TRANSFER_BTNS - 1) * 3f);
        float maxW = (MAX_BTNS * btnW) + ((MAX_BTNS - 1) * 3f);
        // 12px left inset before the content strip.
        final float OVERVIEW_LEFT_INSET = 12f;
        CustomPanelAPI head = subtab.createCustomPanel(w, 18f, NomadRowChrome.rule(null, NomadUi.base(), 110));
        // 12 + 32 = 44 matches the row, where the name cell starts at the 34px icon cell plus a
        // 10px gap.
        headerLabel(head, OVERVIEW_LEFT_INSET + 32f, NAMEW, "商品");
        // Spans the bar and number columns at the fixed BARW width, even when a row's wideBar
        // widens its bar.
        headerLabel(head, OVERVIEW_LEFT_INSET + 32f + NAMEW + GROUP_GAP, BARW + GROUP_GAP + NETW, "持有 / 上限  ·  净/月");
        headerLabel(head, storesBase, AUTOW * 3f + 2 * 3f, "自动");
        headerLabel(head, transferX, transferW, "转移");
        headerLabel(head, maxX, maxW, "最大存储");
        parent.addCustom(head, 3f);
    }


    /** Commodity row. {@code wideBar} lets the bar grow to fill the laid-out bar segment. */
    static void commodityRow(CustomPanelAPI subtab, TooltipMakerAPI parent, float w, NomadFleetData nd,
            final NomadEconView v, final EconConstants k, final String cid, boolean full, boolean wideBar) {
        // The cap shown and used for the bar is storeMax, the adjustable maximum storage.
        // rowTooltip reports v.cap separately.
        final float stockpile = NomadOverviewTab.get(v.storage, cid);
        final float netRate = NomadOverviewTab.get(v.netPerMonth, cid);
        final float cap = NomadOverviewTab.get(v.storeMax, cid);
        final CustomPanelAPI row = subtab.createCustomPanel(w, ROW, NomadUi.consoleRow());
        // One tooltip instance is shared by the icon, name, bar and number cells, so hovering any
        // of them shows the same breakdown from the captured view.
        final NomadTip understandTip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tpData) {
                rowTooltip(t, cid, v, k);
            }
        };
        TooltipMakerAPI iconCell = row.createUIElement(ROW, ROW, false);
        NomadUi.icon(iconCell, cid, 1, 0f);
        iconCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        // Only the icon is placed absolutely. Each later cell is placed rightOfTop its
        // predecessor, so cells must be added in this order.
        row.addUIElement(iconCell).inTL(0f, 1f);
        TooltipMakerAPI nameCell = row.createUIElement(NAMEW, ROW, false);
        final Color baseColor = NomadUi.base();
        nameCell.addPara(NomadUi.commodityName(cid), baseColor, 9f);
        nameCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(nameCell).rightOfTop(iconCell, 10f);
        final float btnW = NomadColumns.storesBtnW(w);
        final float maxX = storesClusterX(w, btnW);
        // Width left for the bar before the controls: cluster start minus icon, name, number
        // column and four gaps, floored at 0. Example: maxX 600, ROW 34, NAMEW 150, NETW 90,
        // GROUP_GAP 12 gives 600-34-150-90-48 = 278.
        final float lw = Math.max(0f, maxX - ROW - NAMEW - NETW - 4f * GROUP_GAP);
        // With wideBar the bar takes the larger of BARW and the free width (278 in the example
        // above); otherwise it stays at BARW.
        final float barW = wideBar ? Math.max(BARW, lw) : BARW;
        // Share of storeMax currently held; drives the single-segment bar.
        final float ownFrac = NomadOverviewTab.frac(stockpile, cap);
        TooltipMakerAPI barCell = row.createUIElement(barW, ROW, false);
        barCell.addCustom(NomadUi.bar(row, barW, BAR_H, new float[] { ownFrac },
                new Color[] { baseColor }), BAR_H - 1f);
        barCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(barCell).rightOfTop(nameCell, GROUP_GAP);
        TooltipMakerAPI numCell = row.createUIElement(NETW, ROW, false);
        // First line is held/cap in gray; second is the monthly net with sign, coloured by
        // NomadUi.colorFor.
        numCell.addPara(NomadUi.i(stockpile) + "/" + NomadUi.i(cap), NomadUi.gray(), 2f);
        numCell.addPara("%s/mo", 0f, NomadUi.colorFor(netRate), NomadUi.signed(netRate));
        numCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(numCell).rightOfTop(barCell, GROUP_GAP);
        // Player cargo is only queried in full mode; otherwise 0, which disables every transfer-in
        // button.
        float playerQty = full ? NomadOverviewTab.playerQty(cid) : 0f;
        final boolean haveCargo = playerQty > 0f;
        // Headroom must exceed half a unit, so a remaining 0.4 of space counts as full.
        final boolean hasRoom = NomadOverviewTab.get(v.headroom, cid) > 0.5f;
        // Gates the four "+" transfer buttons: full mode, some matching cargo in the player's hold
        // and room in stores.
        final boolean canOut = full && haveCargo && hasRoom;
        // Pull threshold for the auto-in tooltip, defaulting to 0.5, which pctRate renders as
        // "50%".
        float faMinFrac = NomadSettings.getFloat("nomad_autotransfer_pull_below_frac", 0.5f);
        final String autoInTip = NomadStrings.get("nomad_stores", "st_autoin_tip",
                NomadUi.commodityName(cid), pctRate(faMinFrac));
        final String autoOutTip = NomadStrings.get("nomad_stores", "st_autoout_tip",
                NomadUi.commodityName(cid));
        // The first checkbox is placed absolutely at the cluster's left edge. The next two chain
        // 3px to its right in the order 出, 入, 出售.
        UIComponentAPI last = autoBox(row, null, maxX, "出", "ov_autoout*" + cid,
                nd.isAutoOut(cid), autoOutTip);
        last = autoBox(row, last, 0f, "入", "ov_autoin*" + cid, nd.isAutoIn(cid), autoInTip);
        // Sale tooltip is assembled inline from the sale constants: units per allocation, the
        // minimum fill fraction and the price fraction.
        final String autoSellTip = "出售 " + NomadUi.commodityName(cid)
                + "：星币配给可出售此商品。每月，每个星币配给至多出售 "
                + NomadUi.i(k.creditsSaleUnitsPerAlloc) + " 单位——从标为 SELL、"
                + "且存量超出其有效上限 " + pctRate(k.creditsSaleMinFillFrac)
                + " 的最贵商品中，按其基础价值的 " + pctRate(k.creditsSalePriceFrac) + " 计价。";
        last = autoBox(row, last, 0f, "出售", "ov_autosell*" + cid, nd.isAutoSell(cid), autoSellTip);
        final String inTooltip = NomadStrings.get("nomad_stores", "st_transfer_in_tip",
                NomadUi.commodityName(cid), NomadUi.i(NomadOverviewTab.get(v.headroom, cid)));
        // Transfer buttons sit 10px after the last checkbox. All four share one tooltip that
        // quotes the current headroom.
        UIComponentAPI cur = xferButtonTip(row, last, 10f, "+", "ov_xfer*" + cid + "*in1", canOut, btnW, inTooltip);
        cur = xferButtonTip(row, cur, 3f, "+10", "ov_xfer*" + cid + "*in10", canOut, btnW, inTooltip);
        cur = xferButtonTip(row, cur, 3f, "+100", "ov_xfer*" + cid + "*in100", canOut, btnW, inTooltip);
        cur = xferButtonTip(row, cur, 3f, "+ALL", "ov_xfer*" + cid + "*inall", canOut, btnW, inTooltip);
        // Lowering needs the cap to exceed storeMin by more than half a unit. With storeMin 100, a
        // cap of 100.4 disables all three decrease buttons; the raise buttons need only full mode.
        final boolean canDec = full && cap > k.storeMin + 0.5f;
        final String decBtnTooltip = "降低 " + NomadUi.commodityName(cid) + " 的上限。低于"
                + "当前持有量（" + NomadUi.i(stockpile) + "）的部分将被丢弃，"
                + "不会转入你的货舱。下限 " + NomadUi.i(k.storeMin) + "。";
        final String incBtnTooltip = NomadStrings.get("nomad_stores", "st_max_raise_tip",
                NomadUi.commodityName(cid));
        // A 10px gap separates the cap group. The decrease buttons run largest first, so amounts
        // read -100 through +100 left to right.
        cur = xferButtonTip(row, cur, 10f, "-100", "ov_smax*" + cid + "*-100", canDec, btnW, decBtnTooltip);
        cur = xferButtonTip(row, cur, 3f, "-10", "ov_smax*" + cid + "*-10", canDec, btnW, decBtnTooltip);
        cur = xferButtonTip(row, cur, 3f, "-", "ov_smax*" + cid + "*-1", canDec, btnW, decBtnTooltip);
        cur = xferButtonTip(row, cur, 3f, "+", "ov_smax*" + cid + "*1", full, btnW, incBtnTooltip);
        cur = xferButtonTip(row, cur, 3f, "+10", "ov_smax*" + cid + "*10", full, btnW, incBtnTooltip);
        xferButtonTip(row, cur, 3f, "+100", "ov_smax*" + cid + "*100", full, btnW, incBtnTooltip);
        // Row is appended under the previous element with 2px spacing.
        parent.addCustom(row, 2f);
    }


    /** Crew row. {@code wideBar} lets the berths bar grow to fill the laid-out bar segment. */
    static void crewRow(CustomPanelAPI subtab, TooltipMakerAPI parent, float w, NomadFleetData nd,
            final NomadEconView v, final EconConstants k, boolean full, boolean wideBar) {
        // Outside full mode the player's crew counts as 0, which disables the "+" buttons and
        // shows 0 in the tooltip.
        final int playerCrew = full ? NomadOverviewTab.playerCrewCount() : 0;
        // Reserve shown in the extract-all tooltip and the crew tooltip; defaults to 10.
        final float crewExtractReserve = NomadSettings.getFloat("nomad_crew_extract_reserve", 10f);
        final float crewBase = NomadCrew.crewBasePrice();
        final CustomPanelAPI row = subtab.createCustomPanel(w, ROW, NomadUi.consoleRow());
        final NomadTip understandTip = new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object tpData) {
                crewTooltip(t, v, k, playerCrew, crewExtractReserve, crewBase);
            }
        };
        TooltipMakerAPI iconCell = row.createUIElement(ROW, ROW, false);
        NomadUi.icon(iconCell, "crew", 1, 0f);
        iconCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(iconCell).inTL(0f, 1f);
        TooltipMakerAPI nameCell = row.createUIElement(NAMEW, ROW, false);
        final Color baseColor = NomadUi.base();
        nameCell.addPara("居民", baseColor, 9f);
        nameCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(nameCell).rightOfTop(iconCell, 10f);
        final float btnW = NomadColumns.storesBtnW(w);
        final float maxX = storesClusterX(w, btnW);
        final float lw = Math.max(0f, maxX - ROW - NAMEW - NETW - 4f * GROUP_GAP);
        final float barW = wideBar ? Math.max(BARW, lw) : BARW;
        // Bar fill is residents over berths, the crew counterpart of stock over cap.
        final float ownFrac = NomadOverviewTab.frac(v.residents, v.berths);
        TooltipMakerAPI barCell = row.createUIElement(barW, ROW, false);
        barCell.addCustom(NomadUi.bar(row, barW, BAR_H, new float[] { ownFrac },
                new Color[] { baseColor }), BAR_H - 1f);
        barCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(barCell).rightOfTop(nameCell, GROUP_GAP);
        TooltipMakerAPI numCell = row.createUIElement(NETW, ROW, false);
        numCell.addPara(NomadUi.i(v.residents) + "/" + NomadUi.i(v.berths), NomadUi.gray(), 2f);
        numCell.addPara("%s/mo", 0f, NomadUi.colorFor(v.residentsNetPerMonth), NomadUi.signed(v.residentsNetPerMonth));
        numCell.addTooltipToPrevious(understandTip, TooltipMakerAPI.TooltipLocation.RIGHT);
        row.addUIElement(numCell).rightOfTop(barCell, GROUP_GAP);
        // The crew cluster reserves the same checkbox-plus-gap width as the stores row ahead of
        // its eight buttons; the info cell fills that slot instead of checkboxes.
        final float crewGroupBase = crewClusterX(w, btnW);
        // Right edge of the info cell is a fixed 132px past the crew cluster base, not derived
        // from AUTOW.
        final float crewInfoRight = crewGroupBase + 126f + (6f);
        final float afterNumX = 174f + barW + GROUP_GAP + NETW + GROUP_GAP;
        // Left edge is the nearer of the point after the number column and 132px left of the right
        // edge, so the cell is at least 132px wide. Example: right 500, afterNumX 420 gives left
        // 368 and width 132; afterNumX 300 gives width 200.
        final float crewInfoLeft = Math.min(afterNumX, crewInfoRight - 132f);
        TooltipMakerAPI infoCell = row.createUIElement(crewInfoRight - crewInfoLeft, ROW, false);
        infoCell.addPara("无自动，每人 %s", 9f, NomadUi.hl(), NomadUi.credits(crewBase))
                .setColor(NomadUi.gray());
        // Placed absolutely; all eight buttons chain from it, so it must be added first.
        row.addUIElement(infoCell).inTL(crewInfoLeft, 2f);
        final String crewBaseFmt = NomadUi.credits(crewBase);
        // Extraction buttons need full mode and NomadCrew agreeing that at least one crew can be
        // taken. The insertion buttons need the player to have crew.
        final boolean canOut = full && NomadCrew.canTakeCrew(1);
        final boolean canIn = full && playerCrew > 0;
        UIComponentAPI last = infoCell;
        // Order is -ALL, -100, -10, -, +, +10, +100, +ALL, with ids of the form
        // "ov_crew*<amount>"; the first keeps a 10px gap from the info cell.
        last = xferButtonTip(row, last, 10f, "-ALL", "ov_crew*-all", canOut, btnW,
                NomadStrings.get("nomad_stores", "st_crew_out_all_tip", crewBaseFmt,
                        NomadUi.i(crewExtractReserve)));
        last = xferButtonTip(row, last, 3f, "-100", "ov_crew*-100", canOut, btnW,
                NomadStrings.get("nomad_stores", "st_crew_out_100_tip", crewBaseFmt));
        last = xferButtonTip(row, last, 3f, "-10", "ov_crew*-10", canOut, btnW,
                NomadStrings.get("nomad_stores", "st_crew_out_10_tip", crewBaseFmt));
        last = xferButtonTip(row, last, 3f, "-", "ov_crew*-1", canOut, btnW,
                NomadStrings.get("nomad_stores", "st_crew_out_1_tip", crewBaseFmt));
        last = xferButtonTip(row, last, 3f, "+", "ov_crew*1", canIn, btnW,
                NomadStrings.get("nomad_stores", "st_crew_in_1_tip"));
        last = xferButtonTip(row, last, 3f, "+10", "ov_crew*10", canIn, btnW,
                NomadStrings.get("nomad_stores", "st_crew_in_10_tip"));
        last = xferButtonTip(row, last, 3f, "+100", "ov_crew*100", canIn, btnW,
                NomadStrings.get("nomad_stores", "st_crew_in_100_tip"));
        xferButtonTip(row, last, 3f, "+ALL", "ov_crew*all", canIn, btnW,
                NomadStrings.get("nomad_stores", "st_crew_in_all_tip"));
        parent.addCustom(row, 2f);
    }


    /**
     * Labels are at least 24px wide and 16px tall. They are placed by absolute x at the top of the
     * 18px strip.
     */
    private static void headerLabel(CustomPanelAPI head, float x, float w, String text) {
        final TooltipMakerAPI hl = head.createUIElement(Math.max(24f, w), 16f, false);
        hl.addPara(text, NomadUi.gray(), 0f);
        head.addUIElement(hl).inTL(x, 0f);
    }
    /**
     * Adds one area checkbox with its own tooltip. With no prev it is placed at (x, 2); otherwise
     * x is ignored and it chains 3px right of prev. The returned element is the anchor for the
     * next control.
     */
    private static UIComponentAPI autoBox(CustomPanelAPI subtab, UIComponentAPI prev, float x,
            String name, String key, boolean on, String tooltip) {
        TooltipMakerAPI ag = subtab.createUIElement(AUTOW, ROW, false);
        ag.addAreaCheckbox(name, key, NomadUi.base(), NomadUi.dark(), NomadUi.bright(),
                40f, 18f, 8f).setChecked(on);
        ag.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean e, Object d) {
                t.addPara(tooltip, 3f);
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        if (prev == null) subtab.addUIElement(ag).inTL(x, 2f);
        else subtab.addUIElement(ag).rightOfTop(prev, 3f);
        return ag;
    }

    /** Left edge of the auto / transfer / max-storage cluster, right-aligned in the row. */
    private static float storesClusterX(float w, float btnW) {
        // Sums the full cluster width and subtracts it from w, floored at 0 when the row is
        // narrower. Example with AUTOW 40, GROUP_GAP 12, btnW 36: 120+6+12+144+9+12+216+15 = 534,
        // so w 1000 gives 466.
        return Math.max(0f, w - (AUTOW * 3f + 2 * 3f + GROUP_GAP + TRANSFER_BTNS * btnW
                + (TRANSFER_BTNS - 1) * 3f + GROUP_GAP + MAX_BTNS * btnW + (MAX_BTNS - 1) * 3f));
    }

    /** Left edge of the crew row's eight-button cluster, right-aligned in the row. */
    private static float crewClusterX(float w, float btnW) {
        // Same right-alignment, but with a single run of eight buttons after the reserved checkbox
        // slot and no max-storage group.
        return Math.max(0f, w - (AUTOW * 3f + 2 * 3f + GROUP_GAP + 8 * btnW + (8 - 1) * 3f));
    }

    /**
     * Adds one 20px-high button cell to the right of prev, which must already be on the panel, at
     * the given gap. It is disabled unless enabled. The returned cell anchors the next button.
     */
    private static UIComponentAPI xferButtonTip(CustomPanelAPI subtab, UIComponentAPI prev,
            float gap, String label, String id, boolean enabled, float btnW, String tooltip) {
        float BTN_H = 20f;
        float BTN_TO = 7f;
        TooltipMakerAPI bb = subtab.createUIElement(btnW, ROW, false);
        final ButtonAPI button = bb.addButton(label, id, NomadUi.text(), NomadUi.dark(),
                Alignment.MID, CutStyle.NONE, btnW, BTN_H, BTN_TO);
        button.setEnabled(enabled);
        bb.addTooltipToPrevious(new NomadTip() {
            public void createTooltip(TooltipMakerAPI t, boolean e, Object d) {
                t.addPara(tooltip, 3f);
            }
        }, TooltipMakerAPI.TooltipLocation.BELOW);
        subtab.addUIElement(bb).rightOfTop(prev, gap);
        return bb;
    }

    /**
     * Builds the commodity breakdown: stock against storeMax with the effective cap, output,
     * consumers, any active sale and what a shortage does.
     */
    private static void rowTooltip(TooltipMakerAPI t, String id, NomadEconView v, EconConstants k) {
        t.addPara(NomadUi.commodityName(id), NomadUi.base(), 0f);
        final float stockpile = NomadOverviewTab.get(v.storage, id);
        final float cap = NomadOverviewTab.get(v.cap, id);
        final float net = NomadOverviewTab.get(v.netPerMonth, id);
        final float production = NomadOverviewTab.get(v.production, id);
        final float capMax = NomadOverviewTab.get(v.storeMax, id);
        t.addPara(NomadStrings.get("nomad_stores", "st_row_tip_stores"), 3f,
                new Color[]{ NomadUi.hl(), NomadUi.hl(), NomadUi.colorFor(net), NomadUi.hl() },
                NomadUi.i(stockpile), NomadUi.i(capMax), NomadUi.signed(net), NomadUi.i(cap));
        t.addPara("产出 %s/月。", 3f, NomadUi.hl(), NomadUi.f1(production));
        // A per-consumer breakdown is preferred when the view has one. Null rates print as 0.
        Map<String, Float> m = v.consumptionByConsumer.get(id);
        if (m != null && !m.isEmpty()) {
            t.addPara("消耗方：", NomadUi.gray(), 3f);
            for (Map.Entry<String, Float> e : m.entrySet()) {
                t.addPara("  %s  %s/mo", 0f, NomadUi.hl(),
                        e.getKey(), NomadUi.f1(e.getValue() == null ? 0f : e.getValue()));
            }
        } else {
            // Falls back to total consumption, treating anything at or below 0.001 as none so no
            // "0.0/月" line appears.
            final float consumption = NomadOverviewTab.get(v.consumption, id);
            if (consumption > 0.001f) t.addPara("消耗 %s/月。", 3f, NomadUi.hl(), NomadUi.f1(consumption));
            else t.addPara(NomadStrings.get("nomad_stores", "st_row_tip_no_draw"),
                    NomadUi.gray(), 3f);
        }
        // The sale line appears only when this commodity is the view's current sale pick and its
        // monthly sale exceeds 0.001 units.
        if (id.equals(v.saleCommodity) && v.saleUnitsPerMonth > 0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_row_tip_selling"), 3f,
                    NomadUi.hl(), NomadUi.i(v.saleUnitsPerMonth),
                    pctRate(k.creditsSalePriceFrac), pctRate(k.creditsSaleMinFillFrac));
        }
        shortageLine(t, id, k);
    }

    /**
     * Three cases: efficiency loss without attrition, efficiency loss with attrition (food adds
     * its own tail, others end with "."), or fixed text from staticShortage.
     */
    private static void shortageLine(TooltipMakerAPI t, String id, EconConstants k) {
        NomadProduction.ShortageEffect eff = NomadProduction.shortageEffect(id, k);
        if (eff.hasEffect()) {
            if (eff.attritionRate <= 0f) {
                t.addPara(NomadStrings.get("nomad_stores", "st_shortage_no_attrition"), 3f,
                        NomadUi.warn(), NomadOverviewTab.effMult(1f - eff.efficiencyPenalty))
                        .setColor(NomadUi.gray());
            } else {
                final String foodTail = "food".equals(id)
                        ? NomadStrings.get("nomad_stores", "st_shortage_food_tail")
                        : ".";
                t.addPara(NomadStrings.get("nomad_stores", "st_shortage_attrition"), 3f,
                        new Color[] { NomadUi.warn(), NomadUi.warn(), NomadUi.gray() },
                        NomadOverviewTab.effMult(1f - eff.efficiencyPenalty),
                        pctRate(eff.attritionRate), foodTail).setColor(NomadUi.gray());
            }
        } else {
            t.addPara(staticShortage(id), NomadUi.gray(), 3f);
        }
    }

    /**
     * Same branching as shortageLine, but returns plain text for callers outside a tooltip. The
     * two should be changed together.
     */
    static String shortageConsequence(String id, EconConstants k) {
        NomadProduction.ShortageEffect eff = NomadProduction.shortageEffect(id, k);
        if (eff.hasEffect()) {
            if (eff.attritionRate <= 0f) return NomadStrings.get("nomad_stores",
                    "st_shortage_no_attrition",
                    NomadOverviewTab.effMult(1f - eff.efficiencyPenalty));
            String foodTail = "food".equals(id)
                    ? NomadStrings.get("nomad_stores", "st_shortage_food_tail")
                    : ".";
            return NomadStrings.get("nomad_stores", "st_shortage_attrition",
                    NomadOverviewTab.effMult(1f - eff.efficiencyPenalty),
                    pctRate(eff.attritionRate), foodTail);
        }
        return staticShortage(id);
    }

    /**
     * Fixed fallback when NomadProduction reports no effect. metals and rare_metals share one
     * message, and unlisted ids get the generic one.
     */
    private static String staticShortage(String id) {
        if ("fuel".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_none");
        if ("organics".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_stalls_domestic");
        if ("ore".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_stalls_metals");
        if ("metals".equals(id) || "rare_metals".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_stalls_supplies_hm");
        if ("rare_ore".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_stalls_transplutonics");
        if ("volatiles".equals(id)) return NomadStrings.get("nomad_stores", "st_shortage_stalls_fuel");
        return NomadStrings.get("nomad_stores", "st_shortage_no_direct");
    }

    /**
     * Crew tooltip: heading, aboard counts including the player's crew, the free-crew note,
     * extraction price and reserve, then the net breakdown.
     */
    private static void crewTooltip(TooltipMakerAPI t, NomadEconView v, EconConstants k,
            int playerCrew, float crewExtractReserve, float crewBase) {
        t.addPara("船员与居民", NomadUi.base(), 0f);
        t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_aboard"), 3f, NomadUi.hl(),
                NomadUi.i(v.residents), NomadUi.i(v.berths), "" + playerCrew);
        t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_free"), NomadUi.gray(), 3f);
        t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_out"), 3f, NomadUi.hl(),
                NomadUi.credits(crewBase), NomadUi.i(crewExtractReserve));
        crewNetBreakdown(t, v, k);
    }

    private static void crewNetBreakdown(TooltipMakerAPI t, NomadEconView v, EconConstants k) {
        // Loss components are stored as negative values and negated for display; missing keys are
        // passed to NomadOverviewTab.get.
        Map d = v.residentsDeltaComponents;
        float growth = NomadOverviewTab.get(d, "growth");
        float foodAtr = NomadOverviewTab.get(d, "food_attrition");
        float supAtr = NomadOverviewTab.get(d, "supplies_attrition");
        float pausedDecay = NomadOverviewTab.get(d, "paused_decay");
        boolean anyNote = false;
        if (growth > 0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_growing"), 3f, NomadUi.good(),
                    NomadUi.f1(growth));
            anyNote = true;
        }
        if (pausedDecay < -0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_paused"), 3f, NomadUi.bad(),
                    NomadUi.f1(-pausedDecay));
            anyNote = true;
        }
        // When food and supplies attrition are both present they share one line instead of two.
        if (foodAtr < -0.001f && supAtr < -0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_hunger_supplies"), 3f, NomadUi.bad(),
                    NomadUi.f1(-foodAtr), NomadUi.f1(-supAtr));
            anyNote = true;
        } else if (foodAtr < -0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_hunger"), 3f, NomadUi.bad(),
                    NomadUi.f1(-foodAtr));
            anyNote = true;
        } else if (supAtr < -0.001f) {
            t.addPara(NomadStrings.get("nomad_stores", "st_crew_tip_supplies"), 3f, NomadUi.bad(),
                    NomadUi.f1(-supAtr));
            anyNote = true;
        }
        // "Stable" appears only when no growth or loss line was written and the net change is
        // under 0.05 either way.
        if (!anyNote && Math.abs(v.residentsNetPerMonth) < 0.05f) t.addPara("保持稳定。", NomadUi.gray(), 3f);
        // The signed net line is always added last, whatever notes came before it.
        t.addPara("净 %s/月。", 3f, NomadUi.colorFor(v.residentsNetPerMonth), NomadUi.signed(v.residentsNetPerMonth));
    }

    /**
     * Percent formatter: whole numbers when the value is integer-valued (so "50%" reads cleanly),
     * otherwise one decimal (so "12.5%" isn't truncated to "12%").
     */
    static String pctRate(float f) {
        float v = f * 100f;
        // Accepts a rounding slack of 0.05 percentage points. 0.5 gives "50%", 0.125 gives
        // "12.5%", and 0.3333 (33.33, off by 0.33) gives "33.3%".
        if (Math.abs(v - Math.round(v)) < 0.05f) return Math.round(v) + "%";
        return String.format("%.1f", v) + "%";
    }
}
