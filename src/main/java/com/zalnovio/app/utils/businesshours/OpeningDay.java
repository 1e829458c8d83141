/*
 * Holds one weekday's index and its list of opening intervals; OpeningTime stores these by that
 * index.
 */
package com.zalnovio.app.utils.businesshours;

import java.util.ArrayList;

/**
 *
 * Model class for a Day of a week
 */
public class OpeningDay {
    /**
     * Matched against Calendar.DAY_OF_WEEK - 1 in OpeningTime, so 0 is Sunday through 6 for
     * Saturday.
     */
    private int mDay;
    /**
     * Kept as given, by reference, and may be null, which OpeningTime treats as closed all day.
     */
    private ArrayList<OpeningHours> mDayHours;

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public void setDayHours(ArrayList<OpeningHours> hours) {
        this.mDayHours = hours;
    }

    public ArrayList<OpeningHours> getDayHours() {
        return mDayHours;
    }
}
