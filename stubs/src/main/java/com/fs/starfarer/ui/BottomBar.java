// Stand-in for Starsector's core-screen bottom bar (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/** The row of tab buttons along the bottom of a core screen, kept by tab id. */
public class BottomBar extends UIPanelAPI {
    /** Width of a bar button. */
    public static final float BUTTON_W = 120f;
    /** Height of a bar button. */
    public static final float BUTTON_H = 20f;
    private static final float GAP = 5f;

    private final Map<Object, ButtonAPI> buttons = new LinkedHashMap<>();

    /** An empty bar. */
    public BottomBar(float width, float height) {
        super(width, height);
    }

    /**
     * Adds a button right of the last one. A press goes to {@code listener}; without one a press
     * only checks the button. {@code key} (may be null) gives its shortcut.
     */
    public ButtonAPI addButton(String label, Object tabId, KeyBinding key, ActionListener listener) {
        ButtonAPI b = new ButtonAPI(label, tabId, listener == null, BUTTON_W, BUTTON_H);
        b.setListener(listener);
        if (key != null) b.setShortcut(key.getKeyCode(), false);
        float x = GAP;
        for (UIComponentAPI c : getChildrenNonCopy()) {
            if (c instanceof ButtonAPI) {
                x = Math.max(x, c.getPosition().getX() - getPosition().getX() + c.getPosition().getWidth() + GAP);
            }
        }
        addComponent(b).inBL(x, GAP);
        buttons.put(tabId, b);
        return b;
    }

    /** The button added under {@code tabId}, or null. */
    public ButtonAPI getButton(Object tabId) {
        return buttons.get(tabId);
    }
}
