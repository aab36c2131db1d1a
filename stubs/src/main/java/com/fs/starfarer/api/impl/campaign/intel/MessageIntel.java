// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.intel.MessageIntel: a message for the message feed.
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** A message for the campaign's message feed: lines of text with colours, and an icon. */
public class MessageIntel extends BaseIntelPlugin {

    /** One line of the message. */
    public static class Line {
        /** The text. */
        public final String text;
        /** Its colour. */
        public final Color color;

        Line(String text, Color color) {
            this.text = text;
            this.color = color;
        }
    }

    private final List<Line> lines = new ArrayList<Line>();
    private String icon;

    /** A message whose first line is {@code text} in {@code color}. */
    public MessageIntel(String text, Color color) {
        addLine(text, color);
    }

    /** Adds a line. */
    public void addLine(String text, Color color) {
        lines.add(new Line(text, color));
    }

    /** The lines' text, joined with newlines. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Line l : lines) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(l.text);
        }
        return sb.toString();
    }

    /** Sets the icon sprite. */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    /** The first line. */
    @Override
    public String getName() {
        return lines.isEmpty() ? "" : lines.get(0).text;
    }

    /** One paragraph per line. */
    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        for (Line l : lines) info.addPara(l.text, l.color, 0f);
    }

    @Override
    public String toString() {
        return "MessageIntel[" + getText() + "]";
    }
}
