/*
 * Turns server timestamps of the form "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" into display text.
 * getCreatedTime reads a timestamp through parseDate and subtracts it from the current time. It
 * then tests the elapsed milliseconds from the longest span down: a year or more, two or more
 * days, one day, hours, minutes, and otherwise "just now". The date-based buckets format the
 * shifted time with a pattern and AM/PM symbols taken from string resources. The remaining public
 * methods reformat the same input as dotted numeric dates, or turn ISO 8601 duration text into a
 * clock string.
 */
package com.taldaro.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.taldaro.travalloon.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {

    private static final int MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int HOURS_PER_DAY = 24;
    private static final int DAYS_PER_YEAR = 365;  // ignore leap-year

    /**
     * The 'Z' in the pattern is a quoted literal, so the text is read as a time in the device's
     * default zone. That zone's offset at the parsed instant is then added; for example, a +09:00
     * zone adds 32,400,000 ms.
     */
    private static long parseDate(String dateString) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Stays 0 for null, empty or unparseable input. getCreatedTime then sees decades of
        // elapsed time and formats time 0 in the over-one-year branch.
        long time = 0;
        try {
            if (!TextUtils.isEmpty(dateString)) {
                // time zone fix
                long rawTime = originalFormat.parse(dateString).getTime();
                long offset = TimeZone.getDefault().getOffset(rawTime);
                long changedTime = rawTime + offset;
                Date date = new Date();
                date.setTime(changedTime);
                time = changedTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Builds the formatter from a resource pattern and swaps in resource AM/PM strings, so an "a"
     * field in the pattern prints those strings. The two methods below differ only in which
     * pattern resource they read.
     */
    private static String formatDateAfterOneYear(Context context, long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat(
                context.getString(R.string.date_format_after_one_year_date));

        // for AM/PM symbol
        DateFormatSymbols symbols = new DateFormatSymbols();
        // DateFormatSymbols takes AM at index 0 and PM at index 1.
        String[] amPm = new String[2];
        amPm[0] = context.getString(R.string.date_format_am_symbol);
        amPm[1] = context.getString(R.string.date_format_pm_symbol);
        symbols.setAmPmStrings(amPm);
        format.setDateFormatSymbols(symbols);

        return format.format(date);
    }

    private static String formatDateAfterOneDay(Context context, long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat(
                context.getString(R.string.date_format_after_one_day_date));

        // for AM/PM symbol
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] amPm = new String[2];
        amPm[0] = context.getString(R.string.date_format_am_symbol);
        amPm[1] = context.getString(R.string.date_format_pm_symbol);
        symbols.setAmPmStrings(amPm);
        format.setDateFormatSymbols(symbols);

        return format.format(date);
    }

    private static String formatDateAfterTwoDays(Context context, long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat(
                context.getString(R.string.date_format_after_two_days_date));

        // for AM/PM symbol
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] amPm = new String[2];
        amPm[0] = context.getString(R.string.date_format_am_symbol);
        amPm[1] = context.getString(R.string.date_format_pm_symbol);
        symbols.setAmPmStrings(amPm);
        format.setDateFormatSymbols(symbols);

        return format.format(date);
    }

    private static long toYears(long millis) {
        return toDays(millis) / DAYS_PER_YEAR;
    }

    /**
     * Counts elapsed hours, not calendar days: 30 hours ago counts as yesterday, while 23 hours
     * ago does not.
     */
    private static boolean isYesterday(long millis) {
        return toHours(millis) >= HOURS_PER_DAY && toHours(millis) < (HOURS_PER_DAY * 2);
    }

    private static boolean isOverOneYear(long millis) {
        return toYears(millis) >= 1;
    }

    private static long toDays(long millis) {
        return toHours(millis) / HOURS_PER_DAY;
    }

    private static boolean isHoursAgo(long millis) {
        return toHours(millis) >= 1 && toHours(millis) < HOURS_PER_DAY;
    }

    private static boolean isOverTwoDays(long millis) {
        return toDays(millis) >= 2;
    }

    private static long toHours(long millis) {
        return toMinutes(millis) / MINUTES_PER_HOUR;
    }

    /**
     * True for 6 to 59 whole minutes, so anything under 6 minutes falls through to "just now".
     */
    private static boolean isMinutesAgo(long millis) {
        return toMinutes(millis) >= 6 && toMinutes(millis) < MINUTES_PER_HOUR;
    }

    /**
     * Integer division truncates at each step of the toMinutes, toHours, toDays, toYears chain. So
     * 119 seconds is 1 minute, and 47 hours 59 minutes is 1 day.
     */
    private static long toMinutes(long millis) {
        return millis / MILLIS_PER_SECOND / SECONDS_PER_MINUTE;
    }

    /**
     * Keep the checks in this order, because a span that passes an earlier test can also pass a
     * later one; a year-old item also has two or more days. A future timestamp gives a negative
     * difference, every test fails, and "just now" is returned.
     */
    public static String getCreatedTime(Context context, String dateString) {
        long parsedTime = parseDate(dateString);
        long difference = System.currentTimeMillis() - parsedTime;

        String createdTime;
        if (isOverOneYear(difference)) {
            createdTime = formatDateAfterOneYear(context, parsedTime);
        } else if (isOverTwoDays(difference)) {
            createdTime = formatDateAfterTwoDays(context, parsedTime);
        } else if (isYesterday(difference)) {
            // The day-ago string takes the time, formatted with the one-day pattern, as its
            // argument.
            createdTime = context.getString(R.string.time_set_day_ago, formatDateAfterOneDay(context, parsedTime));
        } else if (isHoursAgo(difference)) {
            // Above one hour the plural resource is used. For example, 90 minutes gives 1 and the
            // singular string, and 150 minutes gives 2 and the plural.
            if (toHours(difference) > 1) {
                createdTime = context.getString(R.string.time_set_hours_ago, toHours(difference));
            } else {
                createdTime = context.getString(R.string.time_set_hour_ago, toHours(difference));
            }
        } else if (isMinutesAgo(difference)) {
            createdTime = context.getString(R.string.time_set_minute_ago, toMinutes(difference));
        } else {
            createdTime = context.getString(R.string.time_set_just_now);
        }
        return createdTime;
    }

    /**
     * Unlike getCreatedTime, no zone offset is added here. Parsing and formatting both use the
     * default zone, so the output date equals the date written in the input.
     */
    public static String getDate(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Output is numeric, such as 2020.03.15, and a parse failure gives an empty string.
        if (date == null) {
            return "";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd");
        return outputFormat.format(date);
    }

    /**
     * The "hh" output field is 12-hour with no AM/PM marker, so an input time of 15:04:05 prints
     * as 03:04:05.
     */
    public static String getTimeDate(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss");
        return outputFormat.format(date);
    }

    /**
     * durationString must be non-null. Patterns are tried in order and the first that parses wins.
     * Example: "PT4M" fails the first pattern at the missing seconds, the second on 'M' versus
     * 'H', and the third on 'M' versus 'S'. It matches the fourth and gives "04:00".
     */
    public static String getYouTubeDuration(String durationString) {
        String timeString = durationString.toUpperCase(Locale.US);
        // Each input pattern with its output pattern. Hours are formatted with hh, a 12-hour field.
        String[][] patterns = {
                {"'PT'mm'M'ss'S'", "mm:ss"},
                {"'PT'hh'H'mm'M'ss'S'", "hh:mm:ss"},
                {"'PT'ss'S'", "mm:ss"},
                {"'PT'mm'M'", "mm:ss"},
                {"'PT'hh'H'mm'M'", "hh:mm:ss"},
                {"'PT'hh'H'ss'S'", "hh:mm:ss"},
                {"'PT'hh'H'", "hh:mm:ss"}};
        ParseException lastFailure = null;
        for (String[] pattern : patterns) {
            try {
                Date date = new SimpleDateFormat(pattern[0]).parse(timeString);
                return new SimpleDateFormat(pattern[1]).format(date);
            } catch (ParseException e) {
                lastFailure = e;
            }
        }
        // Reached only after every pattern has failed, so lastFailure holds the last pattern's
        // exception and "00:00" is the fallback.
        lastFailure.printStackTrace();
        return "00:00";
    }
}
