/*
 * Builds the pieces of the allocations tab on a UI panel: icon-and-text rate strips that wrap,
 * two-column rate stacks, fixed-height stat boxes, a balance button and a one-row production
 * stepper. Strip layout runs in two stages: layoutStrip fills parallel position arrays, then
 * rateStrip draws from them, and stripHeight runs the same pass so callers can reserve height
 * before drawing. Buttons carry data strings such as "ov_balance*key" or "ov_alloc*key*10" that
 * name the action for the click handler. Whether each button is enabled is decided once, at build
 * time, from the econ view, the econ constants and the player's credits.
 */
package nomad.ui;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI.TooltipLocation;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.awt.Color;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadEcon;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.data.NomadFleetData;

/** Chip / stepper / stat builders for the allocations tab. */
final class NomadAllocParts {

	/** Fixed height for every uniform stat box. */
	static final float STAT_H = 34f;

	// compact production stepper: [-MAX][-100][-10][-][value][+][+10][+100][+MAX]
	private static final float STEP_VAL = NomadColumns.STEP_VAL;
	private static final float SGAP = NomadColumns.SGAP;
	private static final float STEP_VAL_INSET = 14f;

	// Compact icon rate strip.
	private static final float STRIP_ICON_W = 22f;
	private static final float STRIP_ICON_GAP = 6f;
	private static final float STRIP_TEXT_DY = 3f;
	/**
	 * Negative, so the icon is drawn 4 units lower, since callers subtract it from the row's y.
	 */
	private static final float STRIP_ICON_DY = -4f;
	private static final float STRIP_SEP_W = 8f;
	private static final float STRIP_SEG_GAP = 3f;
	static final float STRIP_LINE_H = 22f;
	private static final float STRIP_GAP_BETWEEN = 14f;

	// Wide stat boxes, uniform height.
	static final float WIDE_STAT_H = 46f;
	private static final float WIDE_STAT_VAL_PAD = 15f;

	private NomadAllocParts() {
	}

	/**
	 * Right-aligns the stepper inside a section of width sw; if the stepper is wider than the
	 * section, the result clamps to 0 instead of going negative.
	 */
	static float stepperX(float sw) {
		return Math.max(0f, sw - NomadColumns.stepperW(sw));
	}

	// ── Icon rate strip ───
	// Independently wrapping items, each: icon + colored text, a thin "|" between
	// items.

	static void rateStrip(CustomPanelAPI panel, float x, float y, float width,
			List<String> icons, List<String> texts, List<Color> cols,
			NomadTip tip) {
		// Parallel arrays indexed like texts: the left x, the line y and the text-box width of
		// each item, all filled by layoutStrip.
		float[] px = new float[texts.size()], py = new float[texts.size()], pw = new float[texts.size()];
		float h = layoutStrip(texts, width, px, py, pw);
		// Items go into a nested custom panel so the whole strip is one block.
		CustomPanelAPI box = panel.createCustomPanel(width, h, null);
		for (int i = 0; i < texts.size(); i++) {
			// layoutStrip resets x to 0 at the start of every line, so only items after the first
			// on a line get a "|". It sits 11 units left of the item, inside the 14-unit gap.
			if (px[i] > 0f) {
				TooltipMakerAPI sb = box.createUIElement(STRIP_SEP_W, STRIP_LINE_H, false);
				sb.addPara("|", NomadUi.gray(), 2f);
				box.addUIElement(sb).inTL(px[i] - STRIP_SEP_W - STRIP_SEG_GAP, py[i]);
			}
			TooltipMakerAPI ib = box.createUIElement(STRIP_ICON_W, STRIP_LINE_H, false);
			NomadUi.iconInline(ib, icons.get(i), STRIP_ICON_W - 4f, 0f);
			box.addUIElement(ib).inTL(px[i], py[i] - STRIP_ICON_DY);
			TooltipMakerAPI tb = box.createUIElement(pw[i], STRIP_LINE_H, false);
			tb.addPara(texts.get(i), cols.get(i), 2f);
			box.addUIElement(tb).inTL(px[i] + STRIP_ICON_W + STRIP_ICON_GAP, py[i] + STRIP_TEXT_DY);
		}
		// The whole box goes into one outer element so a single tooltip covers the strip.
		TooltipMakerAPI wrap = panel.createUIElement(width, h, false);
		wrap.addCustom(box, 0f);
		if (tip != null) {
			wrap.addTooltipToPrevious(tip, TooltipLocation.RIGHT);
		}
		panel.addUIElement(wrap).inTL(x, y);
	}

	/**
	 * Runs the same layout into throwaway arrays, so for the same texts and width the height
	 * matches what rateStrip will draw.
	 */
	static float stripHeight(List<String> texts, float width) {
		return layoutStrip(texts, width, new float[texts.size()], new float[texts.size()],
				new float[texts.size()]);
	}

	// Greedy wrap: items on a line are separated by STRIP_GAP_BETWEEN; overflow
	// starts a new line. Positions go into the x/y/w arrays.
	private static float layoutStrip(List<String> texts, float width,
			float[] x, float[] y, float[] w) {
		float curX = 0f;
		int lineIdx = 0;
		for (int i = 0; i < texts.size(); i++) {
			// For example, "abc" estimates as 3*6.7+8 = 28.1, so the item takes 22+6+28.1 = 56.1
			// units.
			float iw = STRIP_ICON_W + STRIP_ICON_GAP + stripTextW(texts.get(i));
			// The first item on a line never wraps. An item wider than the strip still stays on
			// its own line rather than looping.
			if (curX > 0f) {
				if (curX + STRIP_GAP_BETWEEN + iw > width) {
					lineIdx++;
					curX = 0f;
				} else {
					curX += STRIP_GAP_BETWEEN;
				}
			}
			x[i] = curX;
			y[i] = lineIdx * STRIP_LINE_H;
			curX += iw;
		}
		// Last item on each line takes up the remaining width of the box.
		for (int i = 0; i < texts.size(); i++) {
			// i == size-1 is tested first, so y[i + 1] is never read past the end. A change in y
			// marks a line break.
			boolean lastOnLine = (i == texts.size() - 1) || (y[i + 1] != y[i]);
			float textX = x[i] + STRIP_ICON_W + STRIP_ICON_GAP;
			// Max keeps the estimated width when the item already reaches past the right edge.
			w[i] = lastOnLine ? Math.max(stripTextW(texts.get(i)), width - textX)
					: stripTextW(texts.get(i));
		}
		// With an empty list lineIdx stays 0, so the height is still one line (22).
		return (lineIdx + 1) * STRIP_LINE_H;
	}

	/**
	 * For example, a 40-character text gives 40*6.7+8 = 276, which is capped to 260.
	 */
	private static float stripTextW(String s) {
		// Estimated text width from the character count, capped at 260.
		return Math.min(260f, s.length() * 6.7f + 8f);
	}

	// ── Icon rate rows: icon + colored text, in two columns ─────────

	/**
	 * One colored text per element; texts0 fills column 1, texts1 column 2.
	 */
	static void rateColumns(CustomPanelAPI panel, NomadColumns.Layout cl, float y,
			List<String> icons, List<String> texts0, List<String> texts1,
			List<Color> cols, NomadTip tip) {
		// Both columns index the same icons and cols lists, so neither texts list may be longer
		// than those.
		rateStack(panel, cl.x(1), cl.w(1), y, icons, texts0, cols, tip);
		rateStack(panel, cl.x(2), cl.w(2), y, icons, texts1, cols, tip);
	}

	private static void rateStack(CustomPanelAPI panel, float x, float w, float y,
			List<String> icons, List<String> texts, List<Color> cols,
			NomadTip tip) {
		// An empty column draws nothing and adds no element, so an unused column leaves no tooltip
		// area.
		if (texts.isEmpty()) {
			return;
		}
		// Rows do not wrap: each text gets exactly one 22-unit line.
		float h = texts.size() * STRIP_LINE_H;
		CustomPanelAPI box = panel.createCustomPanel(w, h, null);
		for (int i = 0; i < texts.size(); i++) {
			float ry = i * STRIP_LINE_H;
			TooltipMakerAPI ib = box.createUIElement(STRIP_ICON_W, STRIP_LINE_H, false);
			NomadUi.iconInline(ib, icons.get(i), STRIP_ICON_W - 4f, 0f);
			box.addUIElement(ib).inTL(0f, ry - STRIP_ICON_DY);
			// The text width is floored at 24 so a narrow column still gets a usable box.
			TooltipMakerAPI tb = box.createUIElement(Math.max(24f, w - STRIP_ICON_W - STRIP_ICON_GAP), STRIP_LINE_H, false);
			tb.addPara(texts.get(i), cols.get(i), 2f);
			box.addUIElement(tb).inTL(STRIP_ICON_W + STRIP_ICON_GAP, ry + STRIP_TEXT_DY);
		}
		TooltipMakerAPI wrap = panel.createUIElement(w, h, false);
		wrap.addCustom(box, 0f);
		if (tip != null) {
			wrap.addTooltipToPrevious(tip, TooltipLocation.RIGHT);
		}
		panel.addUIElement(wrap).inTL(x, y);
	}

	/**
	 * Drops a trailing ".0" from the one-decimal form, so 3.0 shows as "3" while 2.5 stays "2.5".
	 */
	static String rateNum(float v) {
		String s = NomadUi.f1(v);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	// Height the text occupies when wrapped at width w.
	static float textH(CustomPanelAPI panel, String text, float w) {
		// The element is never added to the panel; it only measures the wrapped paragraph. The 10f
		// height is replaced by the autosize.
		TooltipMakerAPI fb = panel.createUIElement(Math.max(24f, w), 10f, false);
		return fb.addPara(text, 0f).autoSizeToWidth(Math.max(24f, w)).getHeight();
	}

	// Stepper row top position inside a section of height h.
	static float stepperY(float h) {
		// Centers a 22-unit row: h = 60 gives 19, while h = 30 gives 4, which is clamped up to 6.
		return Math.max(6f, (h - 22f) / 2f);
	}

	// Stat block: per-100 staff need, then required total staff and the produced
	// amount on one line. Fixed STAT_H box; the tooltip is on both lines.
	static void statBlock(CustomPanelAPI panel, float x, float y, float w,
			float per100, float total, String prod, Color prodCol,
			String indProd, Color indProdCol, NomadTip tip) {
		TooltipMakerAPI b = panel.createUIElement(w, STAT_H, false);
		b.addPara("每 100 配给需人员 %s", 0f, NomadUi.hl(), new String[]{NomadUi.i(per100)});
		// tip is attached to each paragraph separately and used without a null check, so callers
		// must pass one.
		b.addTooltipToPrevious(tip, TooltipLocation.RIGHT);
		// indProd is an optional third value. When it is null, the line ends after the produced
		// amount.
		if (indProd != null) {
			b.addPara("所需总人员 %s   |   产出 %s   %s", 0f,
					new Color[]{NomadUi.hl(), prodCol, indProdCol},
					new String[]{NomadUi.i(total), prod, indProd});
		} else {
			b.addPara("所需总人员 %s   |   产出 %s", 0f,
					new Color[]{NomadUi.hl(), prodCol},
					new String[]{NomadUi.i(total), prod});
		}
		b.addTooltipToPrevious(tip, TooltipLocation.RIGHT);
		panel.addUIElement(b).inTL(x, y);
	}

	// One column of a wide stat row: the given line as a single highlighted
	// paragraph in a WIDE_STAT_H box.
	static void statCol(CustomPanelAPI panel, float x, float w, float top,
			String line, Color col, NomadTip tip) {
		TooltipMakerAPI c = panel.createUIElement(w, WIDE_STAT_H, false);
		// Using "%s" makes the whole line take the highlight color col. The 15-unit pad pushes it
		// down inside the 46-unit box.
		c.addPara("%s", WIDE_STAT_VAL_PAD, col, new String[]{line});
		if (tip != null) {
			c.addTooltipToPrevious(tip, TooltipLocation.RIGHT);
		}
		panel.addUIElement(c).inTL(x, top);
	}

	// ── Balance button + stepper ────────────────────────────────────────────────

	static void balanceButton(CustomPanelAPI panel, float x, float top, String key, boolean limited,
			NomadEconView view, List<String> keys, EconConstants k, float sw, NomadFleetData data) {
		float stepW = NomadColumns.stepperW(sw);
		TooltipMakerAPI btb = panel.createUIElement(stepW, 22f, false);
		// All four of these checks must pass for the button to be enabled. The tooltip below
		// repeats each failing one as a warning.
		boolean atCap = NomadOverviewTab.staffCapReached(view);
		float free = NomadOverviewTab.allocatable(view, k);
		float own = NomadOverviewTab.staffLimited(view, key, keys, k);
		// Free room under 0.5 counts as none, so 0.4 still blocks balancing even though stepStrip
		// allows adding at any value above 0.
		boolean noRoom = free < 0.5f;
		// Checks that the player can afford one unit only, not the whole balanced amount.
		boolean canAfford = NomadProduction.canAfford(NomadOverviewTab.playerCredits(), 1, k);
		boolean canBalance = !limited && !atCap && !noRoom && canAfford;
		NomadUi.setEnabledSayingWhy(btb.addButton("平衡", "ov_balance*" + key, NomadUi.base(),
				NomadUi.dark(), Alignment.MID, CutStyle.NONE, stepW, 20f, 0f), canBalance);
		btb.addTooltipToPrevious(new NomadTip() {
			@Override
			public void createTooltip(TooltipMakerAPI t, boolean exp, Object d) {
				t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_what"), 3f);
				if (canBalance) {
					// Computed when the tooltip is built, not when the button is built. Below
					// BALANCE_MIN_ADD no preview is shown. The cost uses the rounded amount, so
					// 12.6 is priced as 13 units.
					float add = NomadOverviewActions.plannedAdd(data, key, false, view, k);
					if (add >= NomadOverviewTab.BALANCE_MIN_ADD) {
						int units = Math.round(add);
						t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_preview"), 3f,
								NomadUi.hl(), new String[]{NomadUi.i(add), NomadUi.credits(NomadProduction.allocCost(units, k))});
					}
				}
				t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_sizing"), 3f);
				t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_cost"), 3f,
						NomadUi.hl(), new String[]{NomadUi.credits(k.allocCost)});
				if (canBalance) {
					t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_headroom"), 3f,
							NomadUi.hl(), new String[]{NomadUi.i(free), NomadUi.i(own)});
				}
				// These checks are independent, so several warnings can show at once.
				if (limited) {
					t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_input_short"), NomadUi.warn(), 3f);
				}
				if (atCap) {
					t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_staff_cap"), NomadUi.warn(), 3f);
				}
				if (noRoom) {
					t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_no_space"), NomadUi.warn(), 3f);
				}
				if (!canAfford) {
					t.addPara(NomadStrings.get("nomad_allocations", "al_balance_tip_no_credits",
									NomadUi.credits(k.allocCost), NomadUi.credits(NomadOverviewTab.playerCredits())),
							NomadUi.warn(), 3f);
				}
			}
		}, TooltipLocation.BELOW);
		panel.addUIElement(btb).inTL(x, top);
	}

	// Compact strip: [-MAX][-100][-10][-][value][+][+10][+100][+MAX] in one row.
	// Adding needs allocatable room and credits; removing needs a current value.
	static void stepStrip(CustomPanelAPI panel, float x, float top, String key, float alloc,
			NomadEconView view, float sw) {
		float btnW = NomadColumns.stepBtnW(sw);
		EconConstants k = NomadEcon.constants();
		// Adding needs both free allocatable room and credits for one unit at allocCost. Both
		// checks happen only at build time.
		boolean canAdd = NomadOverviewTab.allocatable(view, k) > 0f
				&& NomadProduction.canAfford(NomadOverviewTab.playerCredits(), 1, k);
		boolean canRemove = alloc > 0f;
		String tipAdd = NomadStrings.get("nomad_allocations", "al_stepper_add_tip",
				NomadUi.credits(k.allocCost));
		String tipRemove = NomadStrings.get("nomad_allocations", "al_stepper_remove_tip");
		// Only the first button is placed at absolute x; each later one is anchored to the element
		// returned before it. The data token is ZERO, MAX or a signed step, with "-" sending -1.
		UIComponentAPI last = stepButton(panel, null, x, top, btnW, "-MAX",
				"ov_alloc*" + key + "*ZERO", canRemove, tipRemove);
		last = stepButton(panel, last, SGAP, top, btnW, "-100", "ov_alloc*" + key + "*-100", canRemove, tipRemove);
		last = stepButton(panel, last, SGAP, top, btnW, "-10", "ov_alloc*" + key + "*-10", canRemove, tipRemove);
		last = stepButton(panel, last, SGAP, top, btnW, "-", "ov_alloc*" + key + "*-1", canRemove, tipRemove);
		// The value element's return is not kept, so last still points at the "-" button. The
		// 44-unit offset below is what leaves room for the value box, drawn 9 units past it.
		stepValue(panel, last, top, alloc);
		// The plus block is placed relative to the last minus button.
		last = stepButton(panel, last, 44f, top, btnW, "+", "ov_alloc*" + key + "*1", canAdd, tipAdd);
		last = stepButton(panel, last, SGAP, top, btnW, "+10", "ov_alloc*" + key + "*10", canAdd, tipAdd);
		last = stepButton(panel, last, SGAP, top, btnW, "+100", "ov_alloc*" + key + "*100", canAdd, tipAdd);
		stepButton(panel, last, SGAP, top, btnW, "+MAX", "ov_alloc*" + key + "*MAX", canAdd, tipAdd);
	}

	static UIComponentAPI stepButton(CustomPanelAPI panel, UIComponentAPI anchor, float offset,
			float top, float w, String label, String data, boolean enabled, String tip) {
		TooltipMakerAPI tb = panel.createUIElement(w, 22f, false);
		ButtonAPI btn = tb.addButton(label, data, NomadUi.text(), NomadUi.dark(),
				Alignment.MID, CutStyle.NONE, w, 20f, 0f);
		// Disabled buttons still show their tooltip, so the reason text stays readable.
		btn.setEnabled(enabled);
		btn.setShowTooltipWhileInactive(true);
		if (tip != null) {
			tb.addTooltipToPrevious(new NomadTip() {
				@Override
				public void createTooltip(TooltipMakerAPI t, boolean exp, Object d) {
					t.addPara(tip, 3f);
				}
			}, TooltipLocation.BELOW);
		}
		if (anchor == null) {
			panel.addUIElement(tb).inTL(offset, top);
		} else {
			// An offset of 0 or less falls back to SGAP, so anchored buttons never overlap.
			panel.addUIElement(tb).rightOfMid(anchor, offset > 0f ? offset : SGAP);
		}
		// Returns the wrapping element, not the button, and the next button anchors to that.
		return tb;
	}

	private static UIComponentAPI stepValue(CustomPanelAPI panel, UIComponentAPI anchor,
			float top, float alloc) {
		// Formats the allocation with NomadUi.i before drawing.
		return stepValue(panel, anchor, top, NomadUi.i(alloc));
	}

	private static UIComponentAPI stepValue(CustomPanelAPI panel, UIComponentAPI anchor,
			float top, String val) {
		// The box has a fixed STEP_VAL width, so a long number does not shift the plus buttons,
		// which are anchored to the "-" button instead.
		TooltipMakerAPI vb = panel.createUIElement(STEP_VAL, 22f, false);
		vb.addPara(val, NomadUi.hl(), 3f).setAlignment(Alignment.MID);
		panel.addUIElement(vb).rightOfMid(anchor, 9f);
		return vb;
	}

}
