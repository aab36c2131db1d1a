// Stand-in for Starsector's com.fs.starfarer.api.ui.ButtonAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.ui.ActionListener;
import com.fs.starfarer.ui.Fader;

/**
 * A button or area checkbox: label, data, enabled, checked, shortcut. A press (see
 * {@code com.fs.starfarer.ui.UiHost.press}) toggles a checkbox and goes to the button's own
 * listener if it has one, else to the plugin of the nearest panel holding it.
 */
public class ButtonAPI extends UIComponentAPI {
    private final String text;
    private final Object data;
    private final boolean checkbox;
    private boolean enabled = true;
    private boolean checked;
    private boolean clickable = true;
    private boolean highlighted;
    private int shortcutKey = -1;
    private ActionListener listener;
    private final Fader flashFader = new Fader();

    /** A button; {@code checkbox} makes a press toggle its checked state. */
    public ButtonAPI(String text, Object data, boolean checkbox, float width, float height) {
        super(width, height);
        this.text = text;
        this.data = data;
        this.checkbox = checkbox;
    }

    /** The label. */
    public String getText() {
        return text;
    }

    /** The data passed to buttonPressed. */
    public Object getData() {
        return data;
    }

    /** Whether a press toggles the checked state. */
    public boolean isCheckbox() {
        return checkbox;
    }

    /** Whether it can be pressed. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Enables or disables it. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether it is checked. */
    public boolean isChecked() {
        return checked;
    }

    /** Checks or unchecks it. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Whether clicks reach it. */
    public boolean isClickable() {
        return clickable;
    }

    /** Whether clicks reach it. */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Would show the hover tooltip even when disabled; no tooltip is drawn here. */
    public void setShowTooltipWhileInactive(boolean show) {
    }

    /** Would set the sound on mouse-over; no sound here. */
    public void setMouseOverSound(String sound) {
    }

    /** Would set the brightness of the highlight; nothing is drawn here. */
    public void setHighlightBrightness(float brightness) {
    }

    /** Highlights it. */
    public void highlight() {
        highlighted = true;
    }

    /** Removes the highlight. */
    public void unhighlight() {
        highlighted = false;
    }

    /** Whether it is highlighted. */
    public boolean isHighlighted() {
        return highlighted;
    }

    /** Starts a flash (fade in, fade out). */
    public void flash(boolean withSound, float in, float out) {
        flashFader.fadeIn(in, out);
    }

    /** The flash fader. */
    public Fader getFlashFader() {
        return flashFader;
    }

    /** A key (LWJGL code) that presses it ({@code putLast} only orders the drawn label). */
    public void setShortcut(int key, boolean putLast) {
        this.shortcutKey = key;
    }

    /** The shortcut key, -1 when none. */
    public int getShortcut() {
        return shortcutKey;
    }

    /** Host: the listener a press goes to instead of the panel plugin. */
    public ActionListener getListener() {
        return listener;
    }

    /** Host: sets the listener a press goes to instead of the panel plugin. */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
