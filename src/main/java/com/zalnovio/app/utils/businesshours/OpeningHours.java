/*
 * Holds one opening interval as two times of day, compared by OpeningTime with seconds since
 * midnight.
 */
package com.zalnovio.app.utils.businesshours;

/**
 * Model class for hours
 */
public class OpeningHours {
    /**
     * Seconds since midnight, inclusive start, so 9:00 is 32400; mEndTime is exclusive.
     */
    private int mStartTime;
    private int mEndTime;

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setStartTime(int start) {
        this.mStartTime = start;
    }

    public void setEndTime(int end) {
        this.mEndTime = end;
    }
}
