// Stand-in for Starsector's com.fs.starfarer.api.campaign.listeners.EconomyTickListener: the economy's ticks.
package com.fs.starfarer.api.campaign.listeners;

/** Told of each economy tick (several a month) and of each month's end. */
public interface EconomyTickListener {

    /** One economy tick; {@code iterIndex} counts the ticks within the month from 0. */
    void reportEconomyTick(int iterIndex);

    /** The month ended. */
    void reportEconomyMonthEnd();
}
