// Stand-in for Starsector's fader behind a button's flash (reached by name from the mod).
package com.fs.starfarer.ui;

/** A button's flash. Nothing is drawn here, so the fade is not kept. */
public class Fader {

    /** Would start a fade in then out; nothing is drawn here. */
    public void fadeIn(float in, float out) {
    }

    /** Would keep the flash bouncing (true) or let it settle (false); nothing is drawn here. */
    public void setBounceUp(boolean bounceUp) {
    }
}
