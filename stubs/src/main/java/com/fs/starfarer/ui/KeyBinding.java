// Stand-in for Starsector's keymap enum of the core screens (an obfuscated enum in the game).
package com.fs.starfarer.ui;

/** The controls a bottom-bar button can be bound to, with their LWJGL key codes. */
public enum KeyBinding {
    CORE_CHARACTER(46),
    CORE_FLEET(33),
    CORE_REFIT(19),
    CORE_CARGO(23),
    CORE_INTEL(18),
    CORE_OUTPOSTS(38);

    private final int keyCode;

    KeyBinding(int keyCode) {
        this.keyCode = keyCode;
    }

    /** The bound key. */
    public int getKeyCode() {
        return keyCode;
    }
}
