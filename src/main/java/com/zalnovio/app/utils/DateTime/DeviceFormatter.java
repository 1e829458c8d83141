/*
 * Formats with java.text.DateFormat's SHORT or MEDIUM styles in the device's default locale, and
 * takes the 24-hour setting from Android and the first weekday from Calendar.
 */
package com.zalnovio.app.utils.DateTime;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DeviceFormatter implements DateTimeFormatter.FormattingSupplier {
    /**
     * Locks the default locale the first time this instance needs it; as DateTimeFormatter builds
     * a new instance per call, the current default is read on each public call.
     */
    private synchronized Locale getLocale() {
        if (mLocale == null) {
            mLocale = Locale.getDefault();
        }
        return mLocale;
    }
    
    /**
     * mUses24HoursFormat is a tri-state cache: -1 not yet asked, 1 for 24-hour, 0 for 12-hour.
     */
    public boolean uses24HoursFormat(Context context) {
        if (-1 == mUses24HoursFormat) {
            if (DateFormat.is24HourFormat(context)) {
                mUses24HoursFormat = 1;
            }
            else {
                mUses24HoursFormat = 0;
            }
        }
        return 1 == mUses24HoursFormat;
    }
    
    public int getFirstDayOfWeek() {
        // Uses the default locale's rule and returns a Calendar constant, where 1 is Sunday and 2
        // is Monday.
        return Calendar.getInstance().getFirstDayOfWeek();
    }
    
    public String format(int outputType, Date date, int size) {
        String result = "";
        int androidFormat;
        switch (size) {
            case DateTimeFormatter.FORMAT_MEDIUM:
                androidFormat = java.text.DateFormat.MEDIUM;
                break;
            case DateTimeFormatter.FORMAT_SHORT:
            // Any unknown size falls through to SHORT.
            default:
                androidFormat = java.text.DateFormat.SHORT;
        }
        java.text.DateFormat formatter = null;
        switch(outputType) {
            case DateTimeFormatter.OUTPUT_DATE:
                formatter = SimpleDateFormat.getDateInstance(androidFormat, getLocale());
                break;
            case DateTimeFormatter.OUTPUT_TIME:
                formatter = SimpleDateFormat.getTimeInstance(androidFormat, getLocale());
                break;
            case DateTimeFormatter.OUTPUT_DATE_TIME:
                formatter = SimpleDateFormat.getDateTimeInstance(androidFormat, androidFormat, getLocale());
                break;
        }
        // An unknown outputType leaves formatter null, so the result stays "".
        if (null != formatter) {
            result = formatter.format(date);
        }
        return result;
    }
    
    private int mUses24HoursFormat = -1;
    private Locale mLocale;
}
