// Stand-in for Starsector's com.fs.starfarer.ui.newui.Y: a core tab that is told when it closes.
package com.fs.starfarer.ui.newui;

/** A panel shown as a core tab; the core calls {@link #tabClosed()} when it dismisses it. */
public interface Y {
    /** The core closed this tab. */
    void tabClosed();
}
