// Stand-in for Starsector's com.fs.starfarer.api.EveryFrameScript: a script the host advances every frame.
package com.fs.starfarer.api;

/** A script the host advances each frame until it reports it is done. */
public interface EveryFrameScript {

    /** True once the script has finished; the host then drops it. */
    boolean isDone();

    /** True if the script also runs while the campaign is paused. */
    boolean runWhilePaused();

    /** Advances the script by {@code amount} seconds of real time. */
    void advance(float amount);
}
