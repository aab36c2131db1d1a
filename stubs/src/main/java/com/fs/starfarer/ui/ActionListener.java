// Stand-in for Starsector's core-UI button listener (an obfuscated interface in the game).
package com.fs.starfarer.ui;

/** Gets the presses of a bottom-bar button. */
public interface ActionListener {
    /** {@code source} (the button) was pressed; {@code input} is the triggering event or null. */
    void actionPerformed(Object input, Object source);
}
