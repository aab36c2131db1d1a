package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.IconRenderMode;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;

import nomad.campaign.NomadManager;

/**
 * Shared presentation constants and small helpers for the Nomad panels:
 * palette, number formatting, icons, illustrations, docking state queries
 * and a segmented progress bar.
 */
public final class NomadUi {
	/**
	 * "Point" currency icon id in the {@code icons} sprite namespace. Rendered
	 * as an image inside its own UI element (see pointCost()).
	 */
	public static final String POINT_ICON = "nomad_autoforge_production";
	public static final String CREDITS_ICON = "nomad_credits";

	/** Square size for a row icon that is not a commodity. */
	private static final float ROW_ICON_PX = 32.0f;
	/** Small inline icon size inside a detail paragraph. */
	static final float INLINE_ICON_PX = 18.0f;
	/** Standard pane inset, applied on each side. */
	public static final float PANE_INSET = 10f;

	private NomadUi() {}

	// ----- palette (delegate to the base / dark / bright scheme) -----
	public static Color base() { return Misc.getBasePlayerColor(); }
	public static Color dark() { return Misc.getDarkPlayerColor(); }
	public static Color bright() { return Misc.getBrightPlayerColor(); }
	public static Color text() { return Misc.getTextColor(); }
	public static Color gray() { return Misc.getGrayColor(); }
	public static Color hl() { return Misc.getHighlightColor(); }
	public static Color good() { return Misc.getPositiveHighlightColor(); }
	public static Color bad() { return Misc.getNegativeHighlightColor(); }
	public static Color warn() { return new Color(255, 160, 60); }

	/** Row plugin that routes input via NomadConsoleRoute. */
	public static CustomUIPanelPlugin consoleRow() { return NomadConsoleRoute.INSTANCE; }

	// ----- number formatting -----
	public static String i(float v) { return "" + Math.round(v); }
	public static String f1(float v) { return String.format("%.1f", v); }
	public static String pct(float v) { return Math.round(v * 100f) + "%"; }
	/** Signed value: "+6.0" / "-3.0" / "0" (within 0.05). Show the sign. */
	public static String signed(float v) {
		// The 0.05 cut matches f1's rounding, so tiny values print "0" rather than "+0.0" or
		// "-0.0". For example, 0.04 gives "0", 0.06 gives "+0.1" and -3 gives "-3.0".
		if (Math.abs(v) < 0.05f) return "0";
		return v > 0 ? ("+" + f1(v)) : f1(v);
	}

	public static String credits(float amount) {
		return Misc.getDGSCredits(amount);
	}

	/** Positive = good (green), negative = bad (red), ~0 = neutral (white). */
	public static Color colorFor(float value) {
		// This is the same 0.05 band as signed(), so a value shown as "0" is always drawn in the
		// neutral color.
		if (value > 0.05f) return good();
		if (value < -0.05f) return bad();
		return text();
	}

	/** The positive highlight color at one third brightness, fully opaque. */
	public static Color darkGreen() {
		Color g = good();
		// Integer division floors each channel, so a channel of 255 becomes 85 and 100 becomes 33.
		return new Color(g.getRed() / 3, g.getGreen() / 3, g.getBlue() / 3, 255);
	}

	/** Rounded day count with the "天" suffix, at least 1. */
	public static String days(float days) {
		// Rounding happens before the clamp, so 0.4, 0 and negative values all show as "1 天".
		int n = Math.max(1, Math.round(days));
		return n == 1 ? "1 天" : (n + " 天");
	}

	// ----- width policy: only a wide console uses the wide table layout;
	// narrower ones fall back to the compact vertical stack.
	public static final float WIDE_MIN_W = 1000f;
	public static final float WIDE_SCREEN_FRAC = 0.70f;

	/** Text / content width after the standard 10px pane inset (both sides). */
	public static float contentW(float panelW) { return panelW - PANE_INSET * 2f; }

	/** True when the console is wide enough for the 3-column table. */
	public static boolean isWide(float panelW) {
		// Both limits must hold. On a 1920 px screen the console needs at least 1344 px, and never
		// less than 1000.
		return panelW >= WIDE_MIN_W && panelW >= WIDE_SCREEN_FRAC * Global.getSettings().getScreenWidth();
	}

	/** Default width:height ratio of a band illustration when the sprite size is unknown. */
	public static final float BAND_ASPECT = 3.2f;

	// ----- commodity item -> name / base price / icon -----
	public static String commodityName(String id) {
		CommoditySpecAPI s = Global.getSettings().getCommoditySpec(id);
		// An unknown commodity id is shown as the raw id.
		return s != null ? s.getName() : id;
	}

	public static float basePrice(String id) {
		CommoditySpecAPI s = Global.getSettings().getCommoditySpec(id);
		return s != null ? s.getBasePrice() : 0f;
	}

	public static CommoditySpecAPI spec(String id) {
		return Global.getSettings().getCommoditySpec(id);
	}

	/** Render <count> x the item icon(s). Falls back to the raw "icons" sprite
	 *  for ids that are not commodities. */
	public static void icon(TooltipMakerAPI t, String id, int count, float padTop) {
		CommoditySpecAPI s = spec(id);
		if (s != null) {
			t.beginIconGroup();
			// The count is clamped to at least 1. The non-commodity fallback below ignores count
			// and always draws a single image.
			t.addIcons(s, Math.max(1, count), IconRenderMode.NORMAL);
			t.addIconGroup(padTop);
			return;
		}
		String path = iconSprite(id);
		// When the id is neither a commodity nor a registered icon, nothing is added and no space
		// is taken.
		if (path != null) t.addImage(path, ROW_ICON_PX, ROW_ICON_PX, padTop);
	}

	/** The item's own sprite in a square box of the given size. Falls back to
	 *  the raw "icons" sprite for ids that are not commodities. */
	public static void iconInline(TooltipMakerAPI t, String id, float heightPx, float padTop) {
		CommoditySpecAPI s = spec(id);
		if (s != null) {
			String p = s.getIconName();
			// A commodity with a null or empty icon name falls through to the icons namespace
			// lookup.
			if (p != null && !p.isEmpty()) {
				t.addImage(p, heightPx, heightPx, padTop);
				return;
			}
		}
		String path = iconSprite(id);
		if (path != null) t.addImage(path, heightPx, heightPx, padTop);
	}

	/** The sprite path for an icon id from the `icons` sprite namespace, via
	 *  Global.getSettings().getSpriteName("icons", id); returns null when the
	 *  id isn't registered or the lookup fails. */
	public static String iconSprite(String id) {
		try {
			// Any exception from the lookup is treated the same as an unregistered id.
			String s = Global.getSettings().getSpriteName("icons", id);
			return (s != null && !s.isEmpty()) ? s : null;
		} catch (Exception e) { return null; }
	}

	/** A point-cost row: the point icon followed by the given text in the
	 *  given color. Without the icon sprite only the text is shown. */
	public static void pointCost(CustomPanelAPI parent, TooltipMakerAPI tt, float contentW,
			String text, Color color, float pad) {
		// One custom panel: [image][amount] share the row.
		final float S = 22f; // icon box = the panel height itself
		// The 18 px icon sits 2 px down inside the 22 px row (2 + 18 + 2 = 22), so it is
		// vertically centered.
		CustomPanelAPI strip = parent.createCustomPanel(contentW, S, null);
		String path = iconSprite(POINT_ICON);
		TooltipMakerAPI img = strip.createUIElement(S, S, false);
		boolean has = path != null;
		if (has) img.addImage(path, INLINE_ICON_PX, INLINE_ICON_PX, 0f);
		strip.addUIElement(img).inTL(0f, 2f); // inset the smaller icon within the bigger S box
		// Width left for the text is the content width minus the icon box and a 4 px gap, but at
		// least 20. For example, 300 gives 274.
		TooltipMakerAPI txt = strip.createUIElement(Math.max(20f, contentW - S - 4f), S, false);
		txt.addPara(text, color, 3f);
		// The empty img element is added even without an icon, so in that case the text starts at
		// the left edge on top of it.
		if (has) strip.addUIElement(txt).rightOfMid(img, 3f);
		else strip.addUIElement(txt).inTL(0f, 2f);
		tt.addCustom(strip, pad);
	}

	// ----- shared flotilla / interaction state queries -----
	public static CampaignFleetAPI flotillaFleet() {
		NomadManager m = NomadManager.getInstance();
		return m == null ? null : m.getFlagshipFleet();
	}

	public static InteractionDialogAPI currentDialog() {
		CampaignUIAPI ui = Global.getSector() == null ? null : Global.getSector().getCampaignUI();
		return ui == null ? null : ui.getCurrentInteractionDialog();
	}

	/** The player's docking relationship with the dialog target. DOCKED =
	 *  the target market has a station or spaceport industry AND the target is
	 *  in a trade mode other than NONE. NO_PORT = in a trade mode, but the
	 *  market has neither. Everything else is NOT_DOCKED. */
	public static enum DockState { DOCKED, NOT_DOCKED, NO_PORT }

	public static DockState dockState() {
		InteractionDialogAPI d = currentDialog();
		if (d == null || d.getInteractionTarget() == null) return DockState.NOT_DOCKED;
		SectorEntityToken target = d.getInteractionTarget();
		MarketAPI market = target.getMarket();
		if (market == null) return DockState.NOT_DOCKED;
		// The memory value may be the enum or its name as a string. Null, the enum NONE and the
		// string "NONE" all count as not trading.
		Object tradeMode = target.getMemory().get("$tradeMode");
		if (tradeMode == null || tradeMode.equals(CampaignUIAPI.CoreUITradeMode.NONE)
				|| tradeMode.equals("NONE")) return DockState.NOT_DOCKED;
		for (Industry ind : market.getIndustries()) {
			// docking-capable structure = has either a station industry or a spaceport
			if (ind.getSpec().hasTag("station") || ind.getSpec().hasTag("spaceport")) return DockState.DOCKED;
		}
		return DockState.NO_PORT;
	}

	/** True when dockState() is DOCKED. */
	public static boolean playerIsDocked() { return dockState() == DockState.DOCKED; }

	/** The dialog target's market, only while docked (null otherwise). */
	public static MarketAPI dockedMarket() {
		// The dialog is read again after dockState(), so a null check is still needed here.
		if (dockState() != DockState.DOCKED) return null;
		InteractionDialogAPI d = currentDialog();
		return (d == null || d.getInteractionTarget() == null) ? null : d.getInteractionTarget().getMarket();
	}

	/** Sets the enabled state and keeps the tooltip visible while the button
	 *  is disabled, so the reason can be shown on hover. */
	public static void setEnabledSayingWhy(ButtonAPI b, boolean enabled) {
		b.setEnabled(enabled);
		// The tooltip flag is set on every call, whether the button ends up enabled or disabled.
		b.setShowTooltipWhileInactive(true);
	}

	/** Adds an illustration at most <panelW> wide (and at most the content
	 *  width minus the insets, but at least 120), in a 480:300 aspect.
	 *  Returns FALSE (nothing added) when the sprite is absent. */
	public static boolean addIllustration(CustomPanelAPI host, TooltipMakerAPI panel, float contentW, float panelW,
			String spriteId, float padTop) {
		String p;
		try { p = Global.getSettings().getSpriteName("illustrations", spriteId); }
		catch (Exception e) { return false; }
		if (p == null || p.isEmpty()) return false;
		final float NATIVE_W = 480f, NATIVE_H = 300f; // aspect preserved from the authored size
		// The width is capped by panelW, and contentW loses another inset on each side. For
		// example, contentW 600 and panelW 700 give w = 580 and h = 362.5.
		float w = Math.min(panelW, Math.max(120f, contentW - PANE_INSET * 2f));
		float h = w * NATIVE_H / NATIVE_W;
		CustomPanelAPI cp = host.createCustomPanel(w, h, null);
		TooltipMakerAPI img = cp.createUIElement(w, h, false);
		img.addImage(p, w, h, 0f);
		cp.addUIElement(img).inTL(0f, 0f);
		panel.addCustom(cp, padTop);
		return true;
	}

	/** Height a band illustration occupies at <contentW>. Preserves the
	 *  sprite's actual pixel aspect; falls back to BAND_ASPECT when the sprite
	 *  size is unknown. */
	public static float bandHeight(String illustrationId, float contentW) {
		// This is the fallback height, for example 640 / 3.2 = 200.
		float h = Math.round(contentW / BAND_ASPECT);
		try {
			SpriteAPI sp = Global.getSettings().getSprite("illustrations", illustrationId);
			// Both dimensions must be positive, so the ratio never divides by zero.
			if (sp != null && sp.getWidth() > 0 && sp.getHeight() > 0)
				h = Math.round(contentW * sp.getHeight() / sp.getWidth());
		} catch (Exception e) { /* sprite missing → keep the BAND_ASPECT default */ }
		return h;
	}

	/** Band illustration at least 120 wide, height from bandHeight(); no
	 *  margins. Returns FALSE (nothing added) when the sprite is absent. */
	public static boolean band(CustomPanelAPI host, TooltipMakerAPI panel, float contentW, String illustrationId, float padTop) {
		String p;
		try { p = Global.getSettings().getSpriteName("illustrations", illustrationId); }
		catch (Exception e) { return false; }
		if (p == null || p.isEmpty()) return false;
		// Height is computed from the clamped width, so a band narrower than 120 keeps its aspect
		// at 120.
		float w = Math.max(120f, contentW);
		float h = bandHeight(illustrationId, w);
		CustomPanelAPI cp = host.createCustomPanel(w, h, null);
		TooltipMakerAPI img = cp.createUIElement(w, h, false);
		img.addImage(p, w, h, 0f);
		cp.addUIElement(img).inTL(0f, 0f);
		panel.addCustom(cp, padTop);
		return true;
	}

	/**
	 * Proportional progress bar built from non-clickable ButtonAPI segments
	 * laid out left to right in a custom panel.
	 *
	 * fractions[i] in 0..1, summing <= 1; colors[i] drawn for that slice. The
	 * remainder is painted in the dark track color.
	 */
	public static CustomPanelAPI bar(CustomPanelAPI parent, float width, float height, float[] fractions, Color[] colors) {
		CustomPanelAPI bar = parent.createCustomPanel(width, height, new BaseCustomUIPanelPlugin());
		UIElementPrev last = new UIElementPrev();
		float used = 0f;
		for (int i = 0; i < fractions.length; i++) {
			// Each slice is clamped to what is left of 1, so the segments never overflow the bar.
			// Negative fractions count as 0. For example, {0.7, 0.5} draws 0.7 and 0.3.
			float f = Math.max(0f, Math.min(1f - used, fractions[i]));
			// Near-zero slices are skipped, and so are their colors. colors must have an entry for
			// every index that draws.
			if (f <= 0.0001f) continue;
			addSegment(bar, width * f, height, colors[i], last);
			used += f;
		}
		float rest = 1f - used;
		// The unfilled remainder gets the track color. For example, {0.25, 0.5} leaves a 0.25
		// track.
		if (rest > 0.0001f) addSegment(bar, width * rest, height, trackColor(), last);
		return bar;
	}

	/**
	 * This is a mutable holder so each addSegment call can chain off the segment the previous call
	 * added.
	 */
	private static final class UIElementPrev {
		TooltipMakerAPI el; // last created segment, to chain the next to its right
	}

	private static void addSegment(CustomPanelAPI bar, float w, float h, Color color, UIElementPrev last) {
		TooltipMakerAPI seg = bar.createUIElement(w, h, false);
		// Each button gets its own fresh data object. The same color is used for both states so
		// the segment looks flat.
		ButtonAPI b = seg.addButton("", new Object(), color, color, Alignment.MID, CutStyle.NONE, w, h, 0f);
		b.setClickable(false);         // non-interactive
		b.setMouseOverSound(null);
		b.setHighlightBrightness(0f);
		// Segments sit edge to edge with no gap, so their widths add up to the bar width.
		if (last.el == null) bar.addUIElement(seg).inTL(0f, 0f);
		else bar.addUIElement(seg).rightOfTop(last.el, 0f);
		last.el = seg;
	}

	private static Color trackColor() {
		Color d = dark();
		// The track is the dark scheme color at alpha 90 of 255.
		return new Color(d.getRed(), d.getGreen(), d.getBlue(), 90);
	}

}
