// Stand-in for Starsector's com.fs.starfarer.api.ui.TextFieldAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.input.InputEventAPI;

import java.awt.Color;

/** A one-line text input: text, keyboard focus, colour. Typed characters go in while focused. */
public class TextFieldAPI extends UIComponentAPI {
    private String text = "";
    private boolean focus;

    /** An empty field. */
    public TextFieldAPI(float width, float height) {
        super(width, height);
    }

    /** The text. */
    public String getText() {
        return text;
    }

    /** Replaces the text. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** Would set the text colour; nothing is drawn here. */
    public void setColor(Color color) {
    }

    /** Takes the keyboard focus. */
    public void grabFocus(boolean playSound) {
        // This stub ignores playSound, while the game plays a sound when it is true.
        focus = true;
    }

    /** Whether it has the keyboard focus. */
    public boolean hasFocus() {
        return focus;
    }

    /** Drops the keyboard focus ({@code event} may be null). */
    public void releaseFocus(InputEventAPI event) {
        focus = false;
    }

    /** Host: applies a typed character (backspace deletes, enter/escape release the focus). */
    public void typeChar(char c) {
        if (c == '\b') {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        } else if (c == '\n' || c == '\r' || c == 27) {
            focus = false;
        } else if (c >= ' ') {
            text = text + c;
        }
    }
}
