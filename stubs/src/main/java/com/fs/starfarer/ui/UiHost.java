// Stand-in for the game's UI loop: what the engine does with a UI tree (input, frames, presses, text).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TextFieldAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The host side of a UI tree: presses buttons, types into fields, delivers input events and
 * frames to panel plugins, builds hover tooltips and prints a tree as indented text.
 */
public final class UiHost {
    private static final Set<ButtonAPI> ARMED = Collections.newSetFromMap(new IdentityHashMap<>());

    private UiHost() {
    }

    // ---- finding ---------------------------------------------------------------------------

    /** Every button in the tree, in tree order. */
    public static List<ButtonAPI> buttons(UIComponentAPI root) {
        List<ButtonAPI> out = new ArrayList<>();
        collect(root, ButtonAPI.class, out);
        return out;
    }

    /** Every text field in the tree, in tree order. */
    public static List<TextFieldAPI> textFields(UIComponentAPI root) {
        List<TextFieldAPI> out = new ArrayList<>();
        collect(root, TextFieldAPI.class, out);
        return out;
    }

    /** Every label in the tree, in tree order. */
    public static List<LabelAPI> labels(UIComponentAPI root) {
        List<LabelAPI> out = new ArrayList<>();
        collect(root, LabelAPI.class, out);
        return out;
    }

    /** The first button whose label or data (as text) equals {@code labelOrData}, or null. */
    public static ButtonAPI findButton(UIComponentAPI root, String labelOrData) {
        for (ButtonAPI b : buttons(root)) {
            if (labelOrData.equals(b.getText())) return b;
        }
        for (ButtonAPI b : buttons(root)) {
            if (b.getData() != null && labelOrData.equals(String.valueOf(b.getData()))) return b;
        }
        return null;
    }

    private static <T> void collect(UIComponentAPI c, Class<T> type, List<T> out) {
        if (c == null) return;
        if (type.isInstance(c)) out.add(type.cast(c));
        if (c instanceof UIPanelAPI) {
            for (UIComponentAPI child : new ArrayList<>(((UIPanelAPI) c).getChildrenNonCopy())) collect(child, type, out);
        }
    }

    // ---- pressing and typing ---------------------------------------------------------------

    /**
     * Presses {@code b}: a checkbox toggles; the press goes to the button's listener if it has
     * one, else to {@code buttonPressed(data)} of the nearest custom panel holding it that has
     * a plugin. False when the button is disabled or not clickable.
     */
    public static boolean press(ButtonAPI b) {
        if (!b.isEnabled() || !b.isClickable()) return false;
        if (b.isCheckbox()) b.setChecked(!b.isChecked());
        if (b.getListener() != null) {
            b.getListener().actionPerformed(null, b);
            return true;
        }
        for (UIPanelAPI p = b.getParent(); p != null; p = p.getParent()) {
            if (p instanceof CustomPanelAPI && ((CustomPanelAPI) p).getPlugin() != null) {
                ((CustomPanelAPI) p).getPlugin().buttonPressed(b.getData());
                return true;
            }
        }
        return true;
    }

    /** Focuses {@code field} and types {@code text} into it, character by character. */
    public static void type(TextFieldAPI field, String text) {
        field.grabFocus(false);
        for (char c : text.toCharArray()) field.typeChar(c);
    }

    /** The hover tooltip of {@code c}, built by its creator, or null when it has none. */
    public static TooltipMakerAPI hover(UIComponentAPI c) {
        TooltipMakerAPI.TooltipCreator tc = c.getTooltipCreator();
        if (tc == null) return null;
        TooltipMakerAPI tt = new TooltipMakerAPI(tc.getTooltipWidth(null), 0f, false);
        tc.createTooltip(tt, false, null);
        tt.getPosition().setSize(tt.getPosition().getWidth(), tt.getHeightSoFar());
        return tt;
    }

    // ---- frames -----------------------------------------------------------------------------

    /**
     * One frame on a tree: the events (may be null) go topmost-first to panel plugins'
     * {@code processInput}, buttons (left click, shortcut key) and text fields (focus, typed
     * characters); then every panel plugin's {@code advance(amount)} runs, parents first.
     */
    public static void frame(UIComponentAPI root, float amount, List<InputEventAPI> events) {
        List<InputEventAPI> ev = events == null ? new ArrayList<>() : events;
        for (InputEventAPI e : ev) {
            if (e.isMouseEvent() && Global.getSettings() != null) Global.getSettings().setMousePosition(e.getX(), e.getY());
        }
        if (!ev.isEmpty()) deliver(root, ev);
        advance(root, amount);
    }

    private static void deliver(UIComponentAPI c, List<InputEventAPI> events) {
        if (c.getOpacity() <= 0f) return;
        if (c instanceof UIPanelAPI) {
            UIPanelAPI p = (UIPanelAPI) c;
            List<UIComponentAPI> kids = new ArrayList<>(p.getChildrenNonCopy());
            for (int i = kids.size() - 1; i >= 0; i--) {
                if (kids.get(i).getParent() == p) deliver(kids.get(i), events);
            }
        }
        if (c instanceof CustomPanelAPI) {
            CustomUIPanelPlugin plugin = ((CustomPanelAPI) c).getPlugin();
            if (plugin != null) plugin.processInput(events);
        } else if (c instanceof ButtonAPI) {
            buttonInput((ButtonAPI) c, events);
        } else if (c instanceof TextFieldAPI) {
            fieldInput((TextFieldAPI) c, events);
        }
    }

    private static void buttonInput(ButtonAPI b, List<InputEventAPI> events) {
        for (InputEventAPI e : events) {
            if (e.isConsumed()) continue;
            boolean inside = e.isMouseEvent() && b.getPosition().containsEvent(e.getX(), e.getY());
            if (e.isLMBDownEvent() && inside) {
                ARMED.add(b);
                e.consume();
            } else if (e.isLMBUpEvent() && ARMED.contains(b)) {
                ARMED.remove(b);
                if (inside) {
                    e.consume();
                    press(b);
                }
            } else if (e.isKeyDownEvent() && b.getShortcut() >= 0 && e.getEventValue() == b.getShortcut()
                    && b.isEnabled()) {
                e.consume();
                press(b);
            }
        }
    }

    private static void fieldInput(TextFieldAPI f, List<InputEventAPI> events) {
        for (InputEventAPI e : events) {
            if (e.isConsumed()) continue;
            if (e.isLMBDownEvent()) {
                if (f.getPosition().containsEvent(e.getX(), e.getY())) {
                    f.grabFocus(false);
                    e.consume();
                } else {
                    f.releaseFocus(e);
                }
            } else if (e.isKeyDownEvent() && f.hasFocus()) {
                char ch = e.getEventChar();
                if (e.getEventValue() == 14) ch = '\b';
                if (ch != '\0') f.typeChar(ch);
                e.consume();
            }
        }
    }

    private static void advance(UIComponentAPI c, float amount) {
        if (c instanceof CustomPanelAPI) {
            CustomUIPanelPlugin plugin = ((CustomPanelAPI) c).getPlugin();
            if (plugin != null) plugin.advance(amount);
        }
        if (c instanceof UIPanelAPI) {
            UIPanelAPI p = (UIPanelAPI) c;
            for (UIComponentAPI child : new ArrayList<>(p.getChildrenNonCopy())) {
                if (child.getParent() == p) advance(child, amount);
            }
        }
    }

    // ---- printing ---------------------------------------------------------------------------

    /** The tree as indented text: panels, labels, [buttons] with their state, text fields. */
    public static String print(UIComponentAPI root) {
        return print(root, false);
    }

    /** As {@link #print(UIComponentAPI)}, with each component's rectangle when {@code withRects}. */
    public static String print(UIComponentAPI root, boolean withRects) {
        StringBuilder sb = new StringBuilder();
        print(root, 0, withRects, sb);
        return sb.toString();
    }

    private static void print(UIComponentAPI c, int depth, boolean withRects, StringBuilder sb) {
        String pad = "  ".repeat(depth);
        sb.append(pad).append(describe(c));
        if (c.getOpacity() <= 0f) sb.append(" (hidden)");
        if (c.getTooltipCreator() != null) sb.append(" (tooltip)");
        if (withRects) {
            PositionAPI p = c.getPosition();
            sb.append(String.format(" @%.0f,%.0f %.0fx%.0f", p.getX(), p.getY(), p.getWidth(), p.getHeight()));
        }
        sb.append('\n');
        if (c instanceof UIPanelAPI) {
            for (UIComponentAPI child : new ArrayList<>(((UIPanelAPI) c).getChildrenNonCopy())) {
                print(child, depth + 1, withRects, sb);
            }
        }
    }

    /** One component as one line of text. */
    public static String describe(UIComponentAPI c) {
        if (c instanceof ButtonAPI) {
            ButtonAPI b = (ButtonAPI) c;
            StringBuilder s = new StringBuilder();
            if (b.isCheckbox()) s.append(b.isChecked() ? "[x] " : "[ ] ");
            s.append('[').append(b.getText()).append(']');
            if (!b.isCheckbox() && b.isChecked()) s.append(" checked");
            if (!b.isEnabled()) s.append(" disabled");
            if (b.isHighlighted()) s.append(" highlighted");
            s.append(" data=").append(b.getData());
            return s.toString();
        }
        if (c instanceof LabelAPI) {
            LabelAPI l = (LabelAPI) c;
            String text = l.getText().replace("\n", " / ");
            if ("title".equals(l.getKind())) return "# " + text;
            if ("heading".equals(l.getKind())) return "== " + text + " ==";
            return "\"" + text + "\"";
        }
        if (c instanceof TextFieldAPI) {
            TextFieldAPI f = (TextFieldAPI) c;
            return "<field \"" + f.getText() + "\"" + (f.hasFocus() ? " focused" : "") + ">";
        }
        if (c instanceof Image) return "(image " + ((Image) c).getDescription() + ")";
        if (c instanceof TooltipMakerAPI) return "Tooltip";
        if (c instanceof CustomPanelAPI) {
            CustomUIPanelPlugin plugin = ((CustomPanelAPI) c).getPlugin();
            if (plugin == null) return "Panel";
            String name = plugin.getClass().getName();
            return "Panel (" + name.substring(name.lastIndexOf('.') + 1) + ")";
        }
        return c.getClass().getSimpleName();
    }
}
