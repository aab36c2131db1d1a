// Stand-in for Starsector's com.fs.starfarer.api.ui.LabelAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import java.awt.Color;

/**
 * A piece of text: paragraph, title or section heading. Keeps its text, colour, highlighted
 * parts and alignment; its height follows the text wrapped to its width.
 */
public class LabelAPI extends UIComponentAPI {
    /** Line height used to size wrapped text. */
    public static final float LINE_HEIGHT = 15f;

    private final String kind;
    private String text;
    private Color color;
    private String[] highlights = new String[0];
    private Color[] highlightColors = new Color[0];
    private Alignment alignment = Alignment.LMID;
    private boolean italic;

    /**
     * A label of {@code width}, sized to its wrapped text; {@code kind} is "para", "title" or
     * "heading" (how the host prints it).
     */
    public LabelAPI(String kind, String text, Color color, float width) {
        super(width, 0f);
        this.kind = kind;
        this.color = color;
        setText(text);
    }

    /** "para", "title" or "heading". */
    public String getKind() {
        return kind;
    }

    /** The text. */
    public String getText() {
        return text;
    }

    /** Replaces the text and resizes the height to the wrapped lines. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        PositionAPI p = getPosition();
        p.setSize(p.getWidth(), linesFor(p.getWidth()) * LINE_HEIGHT);
    }

    /** The text colour. */
    public Color getColor() {
        return color;
    }

    /** Sets the text colour. */
    public void setColor(Color color) {
        this.color = color;
    }

    /** The highlighted substrings. */
    public String[] getHighlights() {
        return highlights.clone();
    }

    /** The highlight colours, one per highlight (or one for all). */
    public Color[] getHighlightColors() {
        return highlightColors.clone();
    }

    /** Highlights these substrings. */
    public void setHighlight(String... parts) {
        highlights = parts == null ? new String[0] : parts.clone();
    }

    /** Highlights the first occurrence of {@code part}. */
    public void highlightFirst(String part) {
        setHighlight(part);
    }

    /** One colour for every highlight. */
    public void setHighlightColor(Color c) {
        highlightColors = new Color[] {c};
    }

    /** One colour per highlight. */
    public void setHighlightColors(Color... colors) {
        highlightColors = colors == null ? new Color[0] : colors.clone();
    }

    /** The alignment. */
    public Alignment getAlignment() {
        return alignment;
    }

    /** Sets the alignment. */
    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /** Draws the text in italics. */
    public void italicize() {
        italic = true;
    }

    /** Whether the text is in italics. */
    public boolean isItalic() {
        return italic;
    }

    /** Width of {@code s} in this label's font. */
    public float computeTextWidth(String s) {
        return TooltipMakerAPI.textWidth(s);
    }

    /** Sets the width and wraps the text to it. */
    public PositionAPI autoSizeToWidth(float width) {
        PositionAPI p = getPosition();
        p.setSize(width, linesFor(width) * LINE_HEIGHT);
        return p;
    }

    private int linesFor(float width) {
        if (width <= 0f) return 1;
        int lines = 0;
        for (String line : text.split("\n", -1)) {
            lines += Math.max(1, (int) Math.ceil(TooltipMakerAPI.textWidth(line) / width));
        }
        return Math.max(1, lines);
    }
}
