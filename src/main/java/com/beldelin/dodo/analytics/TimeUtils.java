/*
 * Formats durations as hours and minutes, formats and parses dates with SimpleDateFormat patterns,
 * and maps month numbers to English abbreviations. Each formatting or parsing call builds its own
 * formatter.
 */
package com.beldelin.dodo.analytics;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static int HOUR_MS = 60 * 60 * 1000;
    public static int MINUTE_MS = 60 * 1000;

    /**
     * Seconds are dropped and hours are not capped: 3,725,000 ms gives 1 hour and 2 minutes, so
     * "01:02", and 100 hours or more gives three hour digits.
     */
    public static String formatDuration(int durationInMillis) {
        StringBuilder sb = new StringBuilder();
        int hours = durationInMillis / HOUR_MS;
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");

        int minutes = (durationInMillis % HOUR_MS) / MINUTE_MS;
        if (minutes < 10) {
            sb.append("0");
        }

        sb.append(minutes);
        return sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time, String pattern) {
        // The pattern uses SimpleDateFormat syntax, with the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatNow(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * On a parse failure the stack trace is printed and the current time is returned, so this
     * never returns null and a failed parse looks like a valid date.
     */
    public static Date parseTime(String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            date = new Date();
        }

        return date;
    }

    /**
     * Takes months numbered 1 to 12, e.g. 3 gives "Mar"; any other value leaves the initial result
     * unchanged.
     */
    public static String getMonthAbbreviation(int month) {
        String result = "";
        switch (month) {
            case 1:
                result = "Jan";
                break;
            case 2:
                result = "Feb";
                break;
            case 3:
                result = "Mar";
                break;
            case 4:
                result = "Apr";
                break;
            case 5:
                result = "May";
                break;
            case 6:
                result = "Jun";
                break;
            case 7:
                result = "Jul";
                break;
            case 8:
                result = "Aug";
                break;
            case 9:
                result = "Sep";
                break;
            case 10:
                result = "Oct";
                break;
            case 11:
                result = "Nov";
                break;
            case 12:
                result = "Dec";
                break;
        }

        return result;
    }

}
