/*
 * Decides whether a business is open right now from an always-open flag, a UTC offset in hours and
 * a map from weekday index to OpeningDay. isOpenNow computes a fresh answer on each call from the
 * current clock.
 */
package com.zalnovio.app.utils.businesshours;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class OpeningTime {

    private boolean mIsAlwaysOpen;
    /**
     * Offset from UTC in hours, possibly fractional; null or NaN counts as 0.
     */
    private Double mTimezoneOffset;
    private HashMap<Integer,OpeningDay> mOpeningDaysMap;

    public OpeningTime() {
        mOpeningDaysMap = new HashMap<Integer, OpeningDay>();
    }

    public boolean getAlwaysOpen() {
        return mIsAlwaysOpen;
    }

    public Double getTimezoneOffset() {
        return mTimezoneOffset;
    }

    public HashMap<Integer, OpeningDay> getOpeningDays() {
        return mOpeningDaysMap;
    }

    public boolean isOpenNow() {
        return checkIfOpenNow();
    }

    public void setAlwaysOpen(boolean alwaysOpen) {
        this.mIsAlwaysOpen = alwaysOpen;
    }

    public void setTimezoneOffset(Double tzOffset) {
        this.mTimezoneOffset = tzOffset;
    }

    public void setOpeningDay(OpeningDay openingDay) {
        // Keyed by getDay, so a second day with the same index replaces the first.
        this.mOpeningDaysMap.put(openingDay.getDay(), openingDay);
    }

    /** Open now: always open, or now (in the branch's time zone) falls in one of today's opening hours */
    private boolean checkIfOpenNow() {
        if (mIsAlwaysOpen) {
            return true;
        }
        // The calendar stays in UTC; shifting the instant by the offset makes its fields read as
        // the branch's local wall-clock time.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset becomes whole seconds, rounded: 5.5 hours gives 19800 and -3.5 gives -12600.
        now.add(Calendar.SECOND, (int) Math.round((mTimezoneOffset == null || mTimezoneOffset.isNaN() ? 0 : mTimezoneOffset) * 3600));
        // Calendar numbers Sunday as 1, so Sunday looks up key 0.
        OpeningDay today = mOpeningDaysMap.get(now.get(Calendar.DAY_OF_WEEK) - 1);
        // E.g. 14:30:15 becomes 50400 + 1800 + 15 = 52215.
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        if (today != null && today.getDayHours() != null) {
            for (OpeningHours hours : today.getDayHours()) {
                // Start is inclusive and end exclusive, so an interval whose end is not after its
                // start matches nothing.
                if (hours.getStartTime() <= seconds && seconds < hours.getEndTime()) {
                    return true;
                }
            }
        }
        return false;
    }
}
