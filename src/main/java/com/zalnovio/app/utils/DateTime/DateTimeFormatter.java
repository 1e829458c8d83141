/*
 * Formats dates and times and reports the first day of the week and whether a 24-hour clock is
 * used, handing every call to one of two FormattingSupplier implementations. getFormatter reads
 * the preference and builds a fresh supplier on each call, so a changed preference applies from
 * the next call on and no supplier state lasts beyond one call. Every format overload goes through
 * format(int, long, int), which wraps the milliseconds in a Date, and then format(int, Date, int).
 */
package com.zalnovio.app.utils.DateTime;

import android.content.Context;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;

import java.util.Date;

/**
 * This class encapsulates two implementations of the date time formatting
 * 1. Using the Publisher formatting via the ILocalization service
 * 2. Using the Device formatter (device locale)
 *
 * The implementation is picked based on the use_device_locale_format_date_time preference
 */

public final class DateTimeFormatter {
    /**
     * Size codes handed to the suppliers; both suppliers treat any value other than FORMAT_MEDIUM
     * as short, and PublisherFormatter ignores size for date-time output.
     */
    public static final int FORMAT_SHORT = 0;
    public static final int FORMAT_MEDIUM = 1;
    
    /**
     * Output kinds; a value outside these three yields "" from DeviceFormatter and null from
     * PublisherFormatter.
     */
    protected static final int OUTPUT_DATE = 0;
    protected static final int OUTPUT_TIME = 1;
    protected static final int OUTPUT_DATE_TIME = 2;
    
    /**
     * Contract each formatting back end implements; size is one of the FORMAT_ codes and
     * outputType one of the OUTPUT_ codes.
     */
    protected static interface FormattingSupplier {
        public String format(int outputType, Date date, int size);
        public int getFirstDayOfWeek();
        public boolean uses24HoursFormat(Context context);
    }
    
    /**
     * The preference defaults to false, so publisher formatting is used unless the device option
     * was switched on.
     */
    private static FormattingSupplier getFormatter() {
        if (PreferencesWrapper.getBooleanValue("use_device_locale_format_date_time", false)) {
            return new DeviceFormatter();
        }
        else {
            // ILocalization is injected again on each call, since no supplier is kept.
            return new PublisherFormatter(Injector.getInstance().inject(ILocalization.class));
        }
    }
    
    public static int getFirstDayOfWeek() {
        return getFormatter().getFirstDayOfWeek();
    }
    
    public static boolean uses24HoursFormat(Context context) {
        return getFormatter().uses24HoursFormat(context);
    }
    
    public static String formatDate(long date) {
    	return format(OUTPUT_DATE, date, FORMAT_SHORT);
    }
    
    public static String formatDate(long date, int format) {
    	return format(OUTPUT_DATE, date, format);
    }
    
    public static String formatDate(Date date) {
    	return format(OUTPUT_DATE, date, FORMAT_SHORT);
    }
    
    public static String formatDate(Date date, int format) {
    	return format(OUTPUT_DATE, date, format);
    }
    
    public static String formatTime(long time) {
    	return format(OUTPUT_TIME, time, FORMAT_SHORT);
    }

    public static String formatTime(long time, int format) {
    	return format(OUTPUT_TIME, time, format);
    }
    
    public static String formatTime(Date time) {
    	return format(OUTPUT_TIME, time, FORMAT_SHORT);
    }
    
    public static String formatTime(Date time, int format) {
    	return format(OUTPUT_TIME, time, format);
    }
    
    public static String formatDateTime(long dateTime) {
    	return format(OUTPUT_DATE_TIME, dateTime, FORMAT_SHORT);
    }
    
    public static String formatDateTime(long dateTime, int format) {
    	return format(OUTPUT_DATE_TIME, dateTime, format);
    }
    
    public static String formatDateTime(Date dateTime) {
    	return format(OUTPUT_DATE_TIME, dateTime, FORMAT_SHORT);
    }
    
    public static String formatDateTime(Date dateTime, int format) {
    	return format(OUTPUT_DATE_TIME, dateTime, format);
    }
    
    /**
     * The long is milliseconds since the epoch, so 0 formats as the start of 1970 UTC shown in the
     * supplier's time zone.
     */
    private static String format(int outputType, long date, int size) {
    	return DateTimeFormatter.format(outputType, new Date(date), size);
    }
    
    private static String format(int outputType, Date date, int size) {
    	return getFormatter().format(outputType, date, size);
    }
}
