// Stand-in for Starsector's com.fs.starfarer.api.ui.TooltipMakerAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.ui.Image;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A panel that stacks what is added to it top-down: each element goes below the previous one
 * after its pad, at the left edge. Keeps every element as a child, with its text.
 */
public class TooltipMakerAPI extends UIPanelAPI {

    /** Builds the contents of a hover tooltip. */
    public interface TooltipCreator {
        /** Whether the tooltip has an expanded form. */
        boolean isTooltipExpandable(Object tooltipParam);

        /** The tooltip's width. */
        float getTooltipWidth(Object tooltipParam);

        /** Fills {@code tooltip}. */
        void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object tooltipParam);
    }

    /** Where a hover tooltip opens relative to its component. */
    public enum TooltipLocation {
        BELOW, LEFT, RIGHT
    }

    private static final Color DEFAULT_TEXT = new Color(200, 200, 200);
    private static final Color DEFAULT_HIGHLIGHT = new Color(255, 200, 0);

    private final ScrollPanelAPI scroller;
    private float heightSoFar;
    private UIComponentAPI prev;
    private String codexEntryId;
    private List<String> iconGroup;

    /** An empty tooltip of the given size, with a scroller when asked. */
    public TooltipMakerAPI(float width, float height, boolean withScroller) {
        super(width, height);
        scroller = withScroller ? new ScrollPanelAPI(this, width, height) : null;
    }

    /** Width of {@code s} in the default font: 7 px a Latin character, 14 px a wide (CJK) one. */
    public static float textWidth(String s) {
        if (s == null) return 0f;
        float w = 0f;
        for (int i = 0; i < s.length(); i++) {
            w += s.charAt(i) >= 0x2E80 ? 14f : 7f;
        }
        return w;
    }

    /** Height of everything added so far, pads included. */
    public float getHeightSoFar() {
        return heightSoFar;
    }

    /** The scroller around this tooltip, or null when it does not scroll. */
    public ScrollPanelAPI getExternalScroller() {
        return scroller;
    }

    /** Width of {@code s} in the default font. */
    public float computeStringWidth(String s) {
        return textWidth(s);
    }

    /** Would make buttons added next use the Victor 14 font; nothing is drawn here. */
    public void setButtonFontVictor14() {
    }

    /** The codex entry opened from this tooltip. */
    public void setCodexEntryId(String id) {
        codexEntryId = id;
    }

    /** A paragraph, taken literally, in the default colour. */
    public LabelAPI addPara(String text, float pad) {
        return para(text, DEFAULT_TEXT, pad);
    }

    /** A paragraph, taken literally, in {@code color}. */
    public LabelAPI addPara(String text, Color color, float pad) {
        return para(text, color, pad);
    }

    /**
     * A paragraph from a format: each {@code %s} is filled with the next highlight, shown in
     * {@code hl} ({@code %%} is a literal percent).
     */
    public LabelAPI addPara(String format, float pad, Color hl, String... highlights) {
        LabelAPI l = para(String.format(format, (Object[]) safe(highlights)), DEFAULT_TEXT, pad);
        l.setHighlight(safe(highlights));
        l.setHighlightColor(hl);
        return l;
    }

    /** As {@link #addPara(String, float, Color, String...)} with one colour per highlight. */
    public LabelAPI addPara(String format, float pad, Color[] hl, String... highlights) {
        LabelAPI l = para(String.format(format, (Object[]) safe(highlights)), DEFAULT_TEXT, pad);
        l.setHighlight(safe(highlights));
        l.setHighlightColors(hl);
        return l;
    }

    /** A paragraph whose {@code {{...}}} parts are highlighted. */
    public LabelAPI addParaWithMarkup(String text, Color color, float pad) {
        List<String> parts = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf("{{", i);
            int close = open < 0 ? -1 : text.indexOf("}}", open + 2);
            if (open < 0 || close < 0) {
                out.append(text, i, text.length());
                break;
            }
            out.append(text, i, open);
            String part = text.substring(open + 2, close);
            parts.add(part);
            out.append(part);
            i = close + 2;
        }
        LabelAPI l = para(out.toString(), color, pad);
        l.setHighlight(parts.toArray(new String[0]));
        l.setHighlightColor(DEFAULT_HIGHLIGHT);
        return l;
    }

    /** A title line. */
    public LabelAPI addTitle(String text, Color color) {
        LabelAPI l = new LabelAPI("title", text, getPosition().getWidth());
        add(l, 0f);
        return l;
    }

    /** A section heading across the full width. */
    public LabelAPI addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad) {
        LabelAPI l = new LabelAPI("heading", text, getPosition().getWidth());
        l.setAlignment(align);
        add(l, pad);
        return l;
    }

    /** A section heading across the full width, in the default colours. */
    public LabelAPI addSectionHeading(String text, Alignment align, float pad) {
        return addSectionHeading(text, DEFAULT_HIGHLIGHT, null, align, pad);
    }

    /** A button. */
    public ButtonAPI addButton(String text, Object data, Color base, Color bg,
                               float width, float height, float pad) {
        return addButton(text, data, base, bg, Alignment.MID, CutStyle.TOP, width, height, pad);
    }

    /** A button with its text alignment and corner style. */
    public ButtonAPI addButton(String text, Object data, Color base, Color bg, Alignment align,
                               CutStyle style, float width, float height, float pad) {
        ButtonAPI b = new ButtonAPI(text, data, false, width, height);
        add(b, pad);
        return b;
    }

    /** An area checkbox: a button whose press toggles its checked state. */
    public ButtonAPI addAreaCheckbox(String text, Object data, Color base, Color bg, Color bright,
                                     float width, float height, float pad) {
        ButtonAPI b = new ButtonAPI(text, data, true, width, height);
        add(b, pad);
        return b;
    }

    /** An empty text field. */
    public TextFieldAPI addTextField(float width, float height, String font, float pad) {
        TextFieldAPI f = new TextFieldAPI(width, height);
        add(f, pad);
        return f;
    }

    /** An image of the named sprite. */
    public void addImage(String spriteName, float width, float height, float pad) {
        add(new Image(spriteName, width, height), pad);
    }

    /** Adds a component (a custom panel, usually) as the next element. */
    public UIComponentAPI addCustom(UIComponentAPI comp, float pad) {
        add(comp, pad);
        return comp;
    }

    /** Gives the last element a hover tooltip. */
    public void addTooltipToPrevious(TooltipCreator creator, TooltipLocation location) {
        if (prev != null) prev.setHoverTooltip(creator, location);
    }

    /** Starts a row of commodity icons. */
    public void beginIconGroup() {
        iconGroup = new ArrayList<>();
    }

    /** Adds {@code count} icons of a commodity to the row. */
    public void addIcons(CommoditySpecAPI spec, int count, IconRenderMode mode) {
        if (iconGroup == null) beginIconGroup();
        iconGroup.add(spec.getId() + " x" + count);
    }

    /** Adds the icon row as the next element. */
    public void addIconGroup(float pad) {
        List<String> icons = iconGroup == null ? new ArrayList<>() : iconGroup;
        iconGroup = null;
        add(new Image("icons: " + String.join(", ", icons), 32f * Math.max(1, icons.size()), 32f), pad);
    }

    private LabelAPI para(String text, Color color, float pad) {
        LabelAPI l = new LabelAPI("para", text, getPosition().getWidth());
        add(l, pad);
        return l;
    }

    private void add(UIComponentAPI c, float pad) {
        addComponent(c).inTL(0f, heightSoFar + pad);
        heightSoFar += pad + c.getPosition().getHeight();
        prev = c;
    }

    private static String[] safe(String[] a) {
        return a == null ? new String[0] : a;
    }
}
