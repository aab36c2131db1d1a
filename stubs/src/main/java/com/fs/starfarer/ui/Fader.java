// Stand-in for Starsector's fader behind a button's flash (reached by name from the mod).
package com.fs.starfarer.ui;

/** A button's flash: fade times and whether it keeps bouncing. */
public class Fader {
    private float in;
    private float out;
    private boolean active;
    private boolean bounceUp;

    /** Starts a fade in then out. */
    public void fadeIn(float in, float out) {
        this.in = in;
        this.out = out;
        active = true;
    }

    /** Keeps the flash bouncing (true) or lets it settle (false). */
    public void setBounceUp(boolean bounceUp) {
        this.bounceUp = bounceUp;
        if (!bounceUp) active = false;
    }

    /** Whether the flash is running. */
    public boolean isActive() {
        return active;
    }

    /** Whether the flash keeps bouncing. */
    public boolean isBounceUp() {
        return bounceUp;
    }
}
