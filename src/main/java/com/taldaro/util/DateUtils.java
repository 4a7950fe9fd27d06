/*
 * Parses and formats date strings with SimpleDateFormat, mostly in UTC, and compares parsed dates
 * with each other or with the current time. The comparison helpers pick a pattern from the input's
 * length through getDatePattern and parse through getDate, which falls back to the current time on
 * bad input.
 */
package com.taldaro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * A 23-character string gets the date-time pattern with milliseconds; anything else, null
     * included, gets the date-only pattern.
     */
    private static String getDatePattern(String dateString) {
        if (dateString != null && dateString.length() == 23) {
            return "yyyy-MM-dd HH:mm:ss.SSS";
        }

        return "yyyy-MM-dd";
    }

    /**
     * Both formats use the default time zone, so the wall-clock fields carry over unshifted;
     * returns null when the input does not match originFormat.
     */
    public static String convertDateFormat(String targetDate, String originFormat, String targetFormat) {
        String result = null;

        try {
            SimpleDateFormat input = new SimpleDateFormat(originFormat, Locale.ENGLISH);
            SimpleDateFormat output = new SimpleDateFormat(targetFormat, Locale.ENGLISH);

            result = output.format(input.parse(targetDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses in UTC. It returns the current time instead when parsing fails or either argument is
     * null, so callers never get null.
     */
    public static Date getDate(String pattern, String dateString) {
        Date date = new Date();

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(dateString);
        } catch (ParseException | NullPointerException ex) {
            ex.printStackTrace();
        }

        return date;
    }

    public static String getDateString() {
        return getDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Calendar millis are counted from the epoch, so the UTC zone does not change the value.
     */
    public static long getTimestampUTC() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTimeInMillis();
    }

    public static boolean isExpired(String dateString) {
        return isExpired(dateString, getDatePattern(dateString));
    }

    public static boolean isFuture(String dateString) {
        final String pattern = getDatePattern(dateString);
        final Date newDate = getDate(pattern, dateString);
        final Date today = new Date();

        return newDate.getTime() > today.getTime();
    }

    /**
     * The first string's length picks the pattern used for both; equal dates return false.
     */
    public static boolean isGreater(String dateString1, String dateString2) {
        return isGreater(dateString1, dateString2, getDatePattern(dateString1));
    }

    /**
     * @param duration : millisecond
     * @return mm:ss or h:mm:ss
     */
    public static String serializeDuration(long duration) {
        // Negative or zero input stays 0 and prints 00:00. 3725000 ms becomes 3725 s, printed as
        // 1:02:05, while 125000 ms prints 02:05. Hours are not capped at 24.
        long _duration = 0;

        if (duration > 0) {
            _duration = duration / 1000;
        }

        if (_duration >= 3600) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", _duration / 3600, _duration % 3600 / 60, _duration % 60);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", _duration % 3600 / 60, _duration % 60);
        }
    }

    public static String toString(long timeInMillis, String format) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(new Date(timeInMillis));
    }

    public static String getDateString(String format) {
        // default format "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        // Formatting in UTC matches the literal Z in the pattern that getDateString() passes.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(new Date());
    }

    /**
     * True only when the parsed date lies strictly before the current time.
     */
    public static boolean isExpired(String dateString, String pattern) {
        Date newDate = getDate(pattern, dateString);
        Date today = new Date();

        return today.getTime() > newDate.getTime();
    }

    public static boolean isGreater(String dateString1, String dateString2, String pattern) {
        Date newDate1 = getDate(pattern, dateString1);
        Date newDate2 = getDate(pattern, dateString2);

        return newDate1.getTime() > newDate2.getTime();
    }

    /**
     * Formats in UTC, like the long overload.
     */
    public static String toString(Date sourceDate, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(sourceDate);
    }
}
