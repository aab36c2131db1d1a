package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;

// The Overview's header block — banner card + a row of three summary cards.
final class NomadOverviewHeader {

   /**
    * Static helpers only; never instantiated.
    */
   private NomadOverviewHeader() {}

   private static final Color GOLD    = new Color(190, 165, 110);
   private static final Color BLUE    = new Color(120, 180, 205);
   private static final Color STORAGE = new Color(130, 190, 140);

   // The banner: a title row of state chips, then the flotilla plate (only when the sprite resolves), then the
   // title and a one-line subtitle. The plate height derives from the column width and the sprite's ratio
   // (NomadUi.bandHeight); without the plate the title and subtitle move up in its place.
   static void banner(CustomPanelAPI outer, TooltipMakerAPI tip, float panelWidth, NomadEconView view) {
      String art = Global.getSettings().getSpriteName("illustrations", "nomad_illus_flotilla");
      // A null or empty sprite name means no plate is drawn, and the title and subtitle close up
      // under the chip row.
      boolean hasArt = art != null && !art.isEmpty();

      // The plate width never drops below 120.
      float artW = Math.max(120f, panelWidth);
      float artH = NomadUi.bandHeight("nomad_illus_flotilla", artW);
      float rowH = 22f, titleH = 26f, subH = 44f;
      float gap = 3f;

      // Rows stack top-down with rowH 22 and gap 3: artY is 25, so without art titleY is 25, subY
      // 51 and total 95; with art every later row moves down by artH + 3.
      float artY = rowH + gap;
      float titleY = artY + (hasArt ? artH + gap : 0f);
      float subY = titleY + titleH;
      float total = subY + subH;

      // The panel is created at the summed height so every stacked element fits inside it.
      CustomPanelAPI banner = outer.createCustomPanel(panelWidth, total, NomadUi.consoleRow());

      TooltipMakerAPI row = banner.createUIElement(panelWidth, rowH, false);
      chipStrip(row, view);
      banner.addUIElement(row).inTL(0, 0);

      if (hasArt) {
         TooltipMakerAPI plate = banner.createUIElement(artW, artH, false);
         plate.addImage(art, artW, artH, 0f);
         banner.addUIElement(plate).inTL(0, artY);
      }

      TooltipMakerAPI title = banner.createUIElement(panelWidth, titleH, false);
      title.addTitle("船队", NomadUi.bright());
      banner.addUIElement(title).inTL(0, titleY);

      TooltipMakerAPI sub = banner.createUIElement(panelWidth, subH, false);
      sub.addPara(NomadStrings.get("nomad_overview", "ov_banner_subtitle"), NomadUi.text(), 0f);
      banner.addUIElement(sub).inTL(0, subY);

      tip.addCustom(banner, 10f);
   }

   // The title row's reads: one spaced-out line with the words themselves coloured — green running, the
   // short commodities in the warning colour, bad colour when PAUSED / warning colour when DETACHED or ASSEMBLING.
   private static void chipStrip(TooltipMakerAPI tip, NomadEconView view) {
      // Assembling replaces every other chip, so neither the status nor the mining chip shows
      // while it holds.
      if (view.assembling) {
         tip.addPara("%s", 0f, NomadUi.warn(), "ASSEMBLING");
         return;
      }
      List<String> words = new ArrayList<>();
      List<Color> colors = new ArrayList<>();
      switch (view.status) {
         case PAUSED -> { words.add("PAUSED"); colors.add(NomadUi.bad()); }
         case DETACHED -> { words.add("DETACHED"); colors.add(NomadUi.warn()); }
         case SHORT -> {
            words.add("运行中"); colors.add(NomadUi.good());
            for (String c : NomadOverviewTab.allShort(view)) {
               words.add("缺少 " + NomadUi.commodityName(c).toUpperCase()); colors.add(NomadUi.warn());
            }
         }
         default -> { words.add("运行中"); colors.add(NomadUi.good()); }
      }
      // Mining shows as an extra chip, with the body name when one is known.
      if (view.mining.active) {
         words.add(view.mining.bodyName != null && !view.mining.bodyName.isEmpty()
               ? "采矿 · " + view.mining.bodyName : "采矿");
         colors.add(NomadUi.bright());
      }
      // Words are joined with four spaces and then highlighted by their own text, so each word
      // must appear verbatim in the joined line.
      StringBuilder sb = new StringBuilder();
      for (int k = 0; k < words.size(); ++k) {
         if (k > 0) sb.append("    ");
         sb.append(words.get(k));
      }
      LabelAPI lbl = tip.addPara(sb.toString(), 0f);
      // Highlights and colours pair by index, which is why every words.add above is matched by a
      // colors.add in the same branch.
      lbl.setHighlight(words.toArray(new String[0]));
      lbl.setHighlightColors(colors.toArray(new Color[0]));
   }

   // The three console cards in one row. Each card's text comes first, then its bars, all inside one UIElement.
   static void statCards(CustomPanelAPI outer, TooltipMakerAPI tip, float panelWidth, NomadEconView view, EconConstants k) {
      float gap = 10f;
      // Three equal cells with two gaps between them; for example, a 600-wide panel gives (600 -
      // 20) / 3 ≈ 193.3 per cell.
      float cellW = (panelWidth - 2f * gap) / 3f;
      CustomPanelAPI row = outer.createCustomPanel(panelWidth, 112f, NomadUi.consoleRow());

      // RESIDENTS ----------------------------------------------------------------------------------------
      NomadTip residentsTip = new NomadTip() { public void createTooltip(TooltipMakerAPI tt, boolean exp, Object data) {
         residentsTooltip(tt);
      }};
      // Every paragraph and bar in this card gets the same hover, so hovering anywhere on the card
      // shows it.
      TooltipMakerAPI cR = row.createUIElement(cellW, 112f, false);
      cR.addPara("居民", NomadUi.base(), 0f);
      cR.addTooltipToPrevious(residentsTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      int pop = Math.round(view.residents), berths = Math.round(view.berths);
      // Staffed is capped at demand, so the card never shows more posts filled than demanded.
      int demand = Math.round(view.staffDemand), staffed = Math.round(Math.min(view.activeResidents, view.staffDemand));
      // Berths held/granted, posts staffed/demanded, then either the idle crew or the unfilled posts.
      String crewLine;
      // The branch compares the raw floats, not the rounded figures shown, so a rounded line such
      // as 10/10 can still report a fractional gap.
      if (view.activeResidents >= view.staffDemand)
         crewLine = pop + "/" + berths + " 舱位，" + staffed + "/" + demand + " 工作，"
               + Math.round(NomadOverviewTab.idleResidents(view)) + " 空闲";
      else
         crewLine = pop + "/" + berths + " 舱位，" + staffed + "/" + demand + " 工作，"
               + Math.round(view.staffDemand - view.activeResidents) + " 岗位空缺";
      cR.addPara(crewLine, NomadUi.text(), 3f); // unhighlighted — the number reads at label brightness
      cR.addTooltipToPrevious(residentsTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      barInto(outer, cR, cellW - 6f, new float[]{NomadOverviewTab.frac(view.residents, view.berths)}, new Color[]{NomadUi.base()});
      cR.addTooltipToPrevious(residentsTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      // Zero or negative demand counts as fully staffed, which also avoids dividing by zero.
      float staffFrac = view.staffDemand <= 0f ? 1f : Math.min(1f, view.activeResidents / view.staffDemand);
      // 0.999 absorbs float error at full staffing; for example, 30 active of 50 demanded gives
      // 0.60, which is warn rather than bad because the test is strictly below 0.60.
      Color staffColor = view.staffDemand <= 0f || staffFrac >= 0.999f ? NomadUi.good()
            : staffFrac < 0.60f ? NomadUi.bad() : NomadUi.warn();
      barInto(outer, cR, cellW - 6f, new float[]{staffFrac}, new Color[]{staffColor});
      cR.addTooltipToPrevious(residentsTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      row.addUIElement(cR).inTL(0, 0);

      // SPACE ---------------------------------------------------------------------------------------------
      // Over capacity once the committed space exceeds the total by more than half a unit.
      boolean spaceOver = view.committedSpace > view.space + 0.5f;
      NomadTip spaceTip = new NomadTip() { public void createTooltip(TooltipMakerAPI tt, boolean exp, Object data) {
         spaceTooltip(tt, view, spaceOver, k);
      }};
      TooltipMakerAPI cS = row.createUIElement(cellW, 112f, false);
      cS.addPara("空间", NomadUi.base(), 0f);
      cS.addTooltipToPrevious(spaceTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      // Supply is the sum of the four draws; stored stock is counted separately and added to
      // committed space only in the headline figure.
      float used = view.allocSpace + view.miningSpace + view.autoforgeSpace + view.creditsSpace;
      float storeUsed = NomadProduction.totalStock(view.storage, view.trivial, k);
      // Committed plus stored over the total, then supply, works and storage, each in its bar segment's colour.
      cS.addPara("%s。%s 配给 · %s 设施 · %s 存储", 3f,
            new Color[]{spaceOver ? NomadUi.warn() : NomadUi.hl(), GOLD, BLUE, STORAGE},
            NomadUi.i(view.committedSpace + storeUsed) + "/" + NomadUi.i(view.space), NomadUi.i(used),
            NomadUi.i(view.worksSpace), NomadUi.i(storeUsed))
            .setColor(NomadUi.text());
      cS.addTooltipToPrevious(spaceTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      // Always the fixed palette (supply gold / works blue / storage green): the over-capacity read is the
      // figure colour above.
      float bar = Math.max(1f, view.space);
      barInto(outer, cS, cellW - 6f, new float[]{used / bar, view.worksSpace / bar, storeUsed / bar},
            new Color[]{GOLD, BLUE, STORAGE});
      cS.addTooltipToPrevious(spaceTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      cS.addPara(NomadStrings.get("nomad_overview", "ov_space_card_pool"), 3f, NomadUi.hl(), NomadUi.i(view.pool));
      cS.addTooltipToPrevious(spaceTip, TooltipMakerAPI.TooltipLocation.RIGHT);
      // Each card is placed relative to the one before, so cR must be added before cS, and cS
      // before cE.
      row.addUIElement(cS).rightOfTop(cR, gap);

      // EFFICIENCY -----------------------------------------------------------------------------------------
      TooltipMakerAPI cE = row.createUIElement(cellW, 112f, false);
      cE.addPara("全局效率", NomadUi.base(), 0f);
      // Shortfall takes precedence; otherwise only a figure above 0.999 reads as good.
      cE.addPara("%s", 4f,
            NomadOverviewTab.efficiencyShort(view) ? NomadUi.bad()
                  : view.productionEfficiency > 0.999f ? NomadUi.good() : NomadUi.warn(),
            NomadUi.pct(view.productionEfficiency));
      // Only the figure carries this hover; the card title has none.
      cE.addTooltipToPrevious(new NomadTip() { public void createTooltip(TooltipMakerAPI tt, boolean exp, Object data) {
         efficiencyTooltip(tt, view, k);
      }}, TooltipMakerAPI.TooltipLocation.RIGHT);
      row.addUIElement(cE).rightOfTop(cS, gap);

      tip.addCustom(row, 3f);
   }

   // The Residents card's hover.
   private static void residentsTooltip(TooltipMakerAPI tt) {
      tt.addPara("居民", NomadUi.base(), 0f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_residents_tip_growth"), 3f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_residents_tip_migrants"), NomadUi.gray(), 3f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_residents_tip_crew"), NomadUi.gray(), 3f);
   }

   // The Global Efficiency card's hover: what it means, its curve, any under-staffing, the contributors and
   // the net figure.
   static void efficiencyTooltip(TooltipMakerAPI tt, NomadEconView view, EconConstants k) {
      tt.addPara("Global efficiency", NomadUi.base(), 0f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_efficiency_tip_what"), 3f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_efficiency_tip_curve"), 3f);
      if (NomadOverviewTab.staffingShort(view))
         tt.addPara(NomadStrings.get("nomad_overview", "ov_efficiency_tip_staffing", NomadUi.i(view.staffDemand),
               NomadUi.i(view.activeResidents)), NomadUi.bad(), 3f);
      NomadOverviewTab.contributorLines(tt, view.efficiencyContributors, EFF_LABEL);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_efficiency_tip_net"), 3f,
            NomadOverviewTab.efficiencyShort(view) ? NomadUi.bad() : NomadUi.hl(),
            NomadUi.pct(view.productionEfficiency));
   }

   private static final NomadOverviewTab.ContribLabel EFF_LABEL =
         new NomadOverviewTab.ContribLabel() { public String of(NomadProduction.Contributor c) {
      String id = c.id;
      // The same contributor is labelled as under-staffed only while its factor is below 1.
      if ("nomad_eff_staffing".equals(id)) return c.value < 1f ? "人员不足" : "人员";
      if ("nomad_eff_story".equals(id)) return "剧情";
      if ("nomad_eff_trivial".equals(id)) return "琐碎";
      // The Tally Board's factor, then each effective item; anything else is a short commodity.
      if ("nomad_tally_board".equals(id)) return NomadStrings.get("nomad_crossmod", "cq_name");
      // Effective items are checked before the fallback, because every unmatched id is labelled as
      // a short commodity.
      if (NomadItems.isEffective(id)) return NomadItems.displayName(id);
      return NomadUi.commodityName(id) + " short";
   }};

   // The space card's hover: what is in the frame, what is free or over capacity, and the fill and discard rules.
   private static void spaceTooltip(TooltipMakerAPI tt, NomadEconView view, boolean over, EconConstants k) {
      tt.addPara("Space", NomadUi.base(), 0f);
      // Recomputed here rather than passed in, using the same formulas as the card so the legend
      // matches it.
      float used = view.allocSpace + view.miningSpace + view.autoforgeSpace + view.creditsSpace;
      float storeUsed = NomadProduction.totalStock(view.storage, view.trivial, k);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_used"), 3f, NomadUi.hl(),
            NomadUi.i(view.committedSpace + storeUsed), NomadUi.i(view.space));
      // Three legend lines, each in its bar segment's colour — the lines ARE the bar's key.
      tt.addPara("配给：%s。", 0f, GOLD, NomadUi.i(used));
      tt.addPara("设施：%s。", 0f, BLUE, NomadUi.i(view.worksSpace));
      tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_stored"), 0f, STORAGE, NomadUi.i(storeUsed));
      if (over) {
         tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_overcap"), NomadUi.warn(), 3f);
      } else {
         // Clamped at zero for the case where committed space plus stock slightly exceeds the
         // total without passing the half-unit over-capacity margin.
         float free = Math.max(0f, view.space - view.committedSpace - storeUsed);
         tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_free"), 3f, NomadUi.hl(), NomadUi.i(free));
      }
      tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_pool"), 3f, NomadUi.hl(), NomadUi.i(view.pool));
      tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_fill"), NomadUi.gray(), 3f);
      tt.addPara(NomadStrings.get("nomad_overview", "ov_space_tip_discard"), NomadUi.warn(), 3f);
   }

   // A single segmented bar, 10 high and at least 20 wide.
   private static void barInto(CustomPanelAPI outer, TooltipMakerAPI tip, float width, float[] fracs, Color[] colors) {
      float h = 10f;
      tip.addCustom(NomadUi.bar(outer, Math.max(20f, width), h, fracs, colors), 3f);
   }

}
