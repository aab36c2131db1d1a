// Stand-in for Starsector's com.fs.starfarer.api.util.IntervalUtil: a repeating timer with a random interval.
package com.fs.starfarer.api.util;

import java.util.Random;

/**
 * A timer that elapses after a random interval between a minimum and a maximum, then starts
 * over with a new random interval. {@link #intervalElapsed()} is true only right after the
 * {@link #advance(float)} call that crossed the interval.
 */
public class IntervalUtil {

    private static final Random RANDOM = new Random();

    private float minInterval;
    private float maxInterval;
    private float interval;
    private float elapsed;
    private boolean intervalElapsed;

    /** A timer whose intervals fall between {@code minInterval} and {@code maxInterval}. */
    public IntervalUtil(float minInterval, float maxInterval) {
        setInterval(minInterval, maxInterval);
    }

    /** Changes the bounds and starts a new interval. */
    public void setInterval(float minInterval, float maxInterval) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.elapsed = 0f;
        this.interval = pick();
    }

    /** Adds {@code amount} to the time elapsed; at the end of the interval it flags and restarts. */
    public void advance(float amount) {
        intervalElapsed = false;
        elapsed += amount;
        if (elapsed >= interval) {
            intervalElapsed = true;
            elapsed -= interval;
            if (elapsed >= interval) elapsed = 0f;
            interval = pick();
        }
    }

    /** True if the last {@link #advance(float)} ended an interval. */
    public boolean intervalElapsed() {
        return intervalElapsed;
    }

    private float pick() {
        if (maxInterval <= minInterval) return minInterval;
        return minInterval + RANDOM.nextFloat() * (maxInterval - minInterval);
    }
}
