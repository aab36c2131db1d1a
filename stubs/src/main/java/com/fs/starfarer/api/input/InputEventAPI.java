// Stand-in for Starsector's com.fs.starfarer.api.input.InputEventAPI: only what the mod uses.
package com.fs.starfarer.api.input;

/**
 * One input event of a frame: its type, the mouse position (absolute, y up), the mouse button
 * (0 left, 1 right), the key code or scroll amount, the typed character, and whether a panel
 * has consumed it. The host makes them with the constructor or the static factories.
 */
public class InputEventAPI {
    /** What happened. */
    public enum Type { MOUSE_DOWN, MOUSE_UP, MOUSE_MOVE, MOUSE_SCROLL, KEY_DOWN, KEY_UP }

    /**
     * Starsector declares InputEventAPI as an interface that only the game implements. This stub
     * is a concrete class holding the event's fields, so the host can build events itself.
     */
    private final Type type;
    private final int x;
    private final int y;
    private final int button;
    private final int value;
    private final char character;
    private boolean consumed;

    /** An event; prefer the factories. */
    public InputEventAPI(Type type, int x, int y, int button, int value, char character) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.button = button;
        this.value = value;
        this.character = character;
    }

    /** A mouse press at (x, y); button 0 is left, 1 right. */
    public static InputEventAPI mouseDown(int x, int y, int button) {
        return new InputEventAPI(Type.MOUSE_DOWN, x, y, button, 0, '\0');
    }

    /** A mouse release at (x, y). */
    public static InputEventAPI mouseUp(int x, int y, int button) {
        return new InputEventAPI(Type.MOUSE_UP, x, y, button, 0, '\0');
    }

    /** The mouse moved to (x, y). */
    public static InputEventAPI mouseMove(int x, int y) {
        return new InputEventAPI(Type.MOUSE_MOVE, x, y, -1, 0, '\0');
    }

    /** A key press: LWJGL key code and the character it types ('\0' for none). */
    public static InputEventAPI keyDown(int key, char character) {
        return new InputEventAPI(Type.KEY_DOWN, 0, 0, -1, key, character);
    }

    /** Whether a panel consumed the event. */
    public boolean isConsumed() {
        return consumed;
    }

    /** Marks the event as handled. */
    public void consume() {
        consumed = true;
    }

    /** A mouse press, release, move or scroll. */
    public boolean isMouseEvent() {
        return type == Type.MOUSE_DOWN || type == Type.MOUSE_UP || type == Type.MOUSE_MOVE
                || type == Type.MOUSE_SCROLL;
    }

    /** A wheel event. */
    public boolean isMouseScrollEvent() {
        return type == Type.MOUSE_SCROLL;
    }

    /** Left button pressed. */
    public boolean isLMBDownEvent() {
        return type == Type.MOUSE_DOWN && button == 0;
    }

    /** Left button released. */
    public boolean isLMBUpEvent() {
        return type == Type.MOUSE_UP && button == 0;
    }

    /** Right button pressed. */
    public boolean isRMBDownEvent() {
        return type == Type.MOUSE_DOWN && button == 1;
    }

    /** A key press. */
    public boolean isKeyDownEvent() {
        return type == Type.KEY_DOWN;
    }

    /** A key release. */
    public boolean isKeyUpEvent() {
        return type == Type.KEY_UP;
    }

    /** Key code for key events, scroll amount for wheel events. */
    public int getEventValue() {
        return value;
    }

    /** The typed character of a key press, '\0' for none. */
    public char getEventChar() {
        return character;
    }

    /** Mouse button: 0 left, 1 right, -1 none. */
    public int getButton() {
        return button;
    }

    /** Mouse x. */
    public int getX() {
        return x;
    }

    /** Mouse y (up). */
    public int getY() {
        return y;
    }
}
