/*
 * Formats dates using SimpleDateFormat patterns looked up by placeholder keys in the ILocalization
 * service, and reads the first weekday and the 12/24-hour choice from other keys of that service.
 */
package com.zalnovio.app.utils.DateTime;

import android.content.Context;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class PublisherFormatter implements DateTimeFormatter.FormattingSupplier {
    /**
     * Used when the first-day key is blank or not a whole number.
     */
    public static final int FIRST_DAY_OF_WEEK_DEFAULT = 1;
    
    private ILocalization mLocalization;
    
    public PublisherFormatter(ILocalization localization) {
        mLocalization = localization;
    }
    
    @Override
    public boolean uses24HoursFormat(Context context) {
        // The context is not used; the short-time pattern decides, where H (0-23) and k (1-24) are
        // 24-hour letters, so "HH:mm" gives true and "h:mm a" gives false.
        String shortTime = mLocalization.getTranslatedString("{$_shortTime}", null, null);
        return (null != shortTime && (shortTime.contains("H") || shortTime.contains("k")));
    }
    
    @Override
    public int getFirstDayOfWeek() {
        int firstDayOfWeek = FIRST_DAY_OF_WEEK_DEFAULT;
        String firstDayOfWeekStr = mLocalization.getTranslatedString("{$_firstDayOfWeek}", null, null);
        // A blank value keeps the default; a non-numeric one such as "Mon" logs a warning and
        // keeps 1. Parsed numbers are not range-checked.
        if (!Utils.Strings.isBlankString(firstDayOfWeekStr)) {
            try {
                firstDayOfWeek = Integer.parseInt(firstDayOfWeekStr);
            }
            catch (NumberFormatException e) {
                Utils.Log.w(PublisherFormatter.class.getName(), "failed to parse firstDayOfWeek", e);
            }
        }
        return firstDayOfWeek;
    }
    
    public String format(int outputType, Date date, int size) {
        String result = null;
        String format = null;
        switch(outputType) {
            case DateTimeFormatter.OUTPUT_DATE:
                // FORMAT_MEDIUM selects the long keys and any other size the short UNI keys;
                // date-time has one key whatever the size.
                format = (DateTimeFormatter.FORMAT_MEDIUM == size) ? 
                        "{$_longDate}" : "{$_shortDateUNI}";
                break;
            case DateTimeFormatter.OUTPUT_TIME:
                format = (DateTimeFormatter.FORMAT_MEDIUM == size) ? 
                        "{$_longTime}" : "{$_shortTimeUNI}";
                break;
            case DateTimeFormatter.OUTPUT_DATE_TIME:
                format = "{$_dateTime}";
                break;
        }
        if (null != format) {
            // The translated string must be a valid SimpleDateFormat pattern, or the constructor
            // throws IllegalArgumentException; the formatter uses the default time zone and
            // locale.
            DateFormat formatter = new SimpleDateFormat(mLocalization.getTranslatedString(format, null, null));
            result = formatter.format(date);
        }
        // Null when outputType matched no case.
        return result;
    }
}
