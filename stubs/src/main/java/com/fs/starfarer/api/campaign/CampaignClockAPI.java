// Stand-in for Starsector's com.fs.starfarer.api.campaign.CampaignClockAPI: the campaign date and timestamps.
package com.fs.starfarer.api.campaign;

/**
 * The campaign clock: a date (cycle, month, day) of twelve 30-day months, and a timestamp
 * that counts game milliseconds and only grows. The host advances it.
 */
public class CampaignClockAPI {

    /** Timestamp units in one day. */
    public static final long MS_PER_DAY = 24L * 60L * 60L * 1000L;
    /** Days in a month of this calendar. */
    public static final int DAYS_PER_MONTH = 30;

    private static final String[] MONTH_NAMES = {
            "一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"
    };

    private final int startCycle;
    private final int startMonth;
    private final int startDay;
    /** Game time since the start date, in timestamp units. */
    private long timestamp;

    /** A clock at the start of day {@code day} of month {@code month} (1-12) of cycle {@code cycle}. */
    public CampaignClockAPI(int cycle, int month, int day) {
        this.startCycle = cycle;
        this.startMonth = Math.max(1, Math.min(12, month));
        this.startDay = Math.max(1, Math.min(DAYS_PER_MONTH, day));
        this.timestamp = 1L;
    }

    /** A clock at cycle 206, the first day of March. */
    public CampaignClockAPI() {
        this(206, 3, 1);
    }

    /** The current timestamp; it only grows. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Days of game time since {@code timestamp}. */
    public float getElapsedDaysSince(long timestamp) {
        return (float) ((double) (this.timestamp - timestamp) / MS_PER_DAY);
    }

    /** Days since the clock started, as a fraction. */
    private double totalDays() {
        double startOffset = ((startMonth - 1) * DAYS_PER_MONTH) + (startDay - 1);
        return startOffset + (double) timestamp / MS_PER_DAY;
    }

    /** The current cycle (year). */
    public int getCycle() {
        return startCycle + (int) (totalDays() / (12 * DAYS_PER_MONTH));
    }

    /** The current month, 1 to 12. */
    public int getMonth() {
        int dayOfYear = (int) (totalDays() % (12 * DAYS_PER_MONTH));
        return dayOfYear / DAYS_PER_MONTH + 1;
    }

    /** The current day of the month, 1 to 30. */
    public int getDay() {
        int dayOfYear = (int) (totalDays() % (12 * DAYS_PER_MONTH));
        return dayOfYear % DAYS_PER_MONTH + 1;
    }

    /** The current month's name. */
    public String getMonthString() {
        return MONTH_NAMES[getMonth() - 1];
    }

    /** The date as text, e.g. "206年三月1日". */
    public String getDateString() {
        return getCycle() + "年" + getMonthString() + getDay() + "日";
    }

    /** Host hook: moves the clock forward by {@code days} days. */
    public void advance(float days) {
        if (days > 0f) timestamp += Math.round((double) days * MS_PER_DAY);
    }
}
