// Stand-in for Starsector's com.fs.starfarer.api.ui.LabelAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import java.awt.Color;

/**
 * A piece of text: paragraph, title or section heading. Keeps its text; its height follows the
 * text wrapped to its width. Colours, highlights and alignment are not kept (nothing is drawn).
 */
public class LabelAPI extends UIComponentAPI {
    /** Line height used to size wrapped text. */
    public static final float LINE_HEIGHT = 15f;

    private final String kind;
    private String text;

    /**
     * A label of {@code width}, sized to its wrapped text; {@code kind} is "para", "title" or
     * "heading" (how the host prints it).
     */
    public LabelAPI(String kind, String text, float width) {
        super(width, 0f);
        this.kind = kind;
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

    /** Would set the text colour; not kept, nothing is drawn here. */
    public void setColor(Color color) {
    }

    /** Would highlight these substrings; not kept, nothing is drawn here. */
    public void setHighlight(String... parts) {
    }

    /** Would highlight the first occurrence of {@code part}; not kept, nothing is drawn here. */
    public void highlightFirst(String part) {
    }

    /** Would set one colour for every highlight; not kept, nothing is drawn here. */
    public void setHighlightColor(Color c) {
    }

    /** Would set one colour per highlight; not kept, nothing is drawn here. */
    public void setHighlightColors(Color... colors) {
    }

    /** Would set the alignment; not kept, nothing is drawn here. */
    public void setAlignment(Alignment alignment) {
    }

    /** Would draw the text in italics; not kept, nothing is drawn here. */
    public void italicize() {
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
