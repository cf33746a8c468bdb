/*
 * Formats dates for display and parses the "yyyy-MM-dd HH:mm:ss" text form. Each formatter builds
 * a new SimpleDateFormat per call in the default locale and time zone, so calls share no format
 * state. formatRelativeTime picks a localized string resource by elapsed time, and isToday goes
 * through parseDateTime before comparing calendar fields.
 */
package com.telterix.utils;

import android.content.Context;

import com.telterix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String formatRelativeTime(Context context, Date date) {

        // A date in the future gives a negative value, which falls into the first branch and reads
        // as now. Each bucket truncates by integer division, so 90,000 ms is below one hour and
        // gives time_min with "1".
        long elapseTime = System.currentTimeMillis() - date.getTime();

        if (elapseTime < 1000) {
            return context.getString(R.string.time_now);
        }
        else if (elapseTime < 60 * 1000) {
            return context.getString(R.string.time_sec, elapseTime / 1000 + "");
        }
        else if (elapseTime < 60 * 60 * 1000) {
            return context.getString(R.string.time_min, elapseTime / (60 * 1000) + "");
        }
        else if ((elapseTime) < 24 * 60 * 60 * 1000) {
            return context.getString(R.string.time_hour, elapseTime / (60 * 60 * 1000) + "");
        }
        else if (elapseTime < 7 * 24 * 60 * 60 * 1000) {
            // Seven days is 604,800,000 ms, which still fits in int arithmetic, and 3.5 days gives
            // "3". Older dates fall to the absolute yyyy.MM.dd form.
            return context.getString(R.string.time_day, elapseTime / (24 * 60 * 60 * 1000) + "");
        }
        else {
            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }
    }

    public static String formatMonthDayTime(Date date) {
        return new SimpleDateFormat("MM.dd HH:mm").format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDotDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    public static String formatChineseMonthDay(Date date) {
        return new SimpleDateFormat("MM月dd日").format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDotDateTime(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
    }

    /**
     * Calendar arithmetic rolls over month and year ends, and a negative num moves back; a null
     * num throws NullPointerException on unboxing.
     */
    public static Date addDays(Date date, Integer num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, num);
        return calendar.getTime();
    }

    public static Date parseDateTime(String dateTime) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(dateTime);
    }

    /**
     * Truncates toward zero on raw milliseconds, so 36 hours apart gives 1, and an endDate before
     * beginDate gives a negative count.
     */
    public static long daysBetween(Date beginDate, Date endDate) {
        return (endDate.getTime() - beginDate.getTime()) / 1000 / 60 / 60 / 24;
    }

    public static String formatTimeRange(Date beginTime, Date endTime) {
        if (beginTime == null || endTime == null) {
            return null;
        }

        // Hours come from the deprecated Date.getHours with no zero padding, and the minutes are
        // always written as 00, e.g. "03月05日 9:00-17:00".
        return DateUtils.formatChineseMonthDay(beginTime) + " " + beginTime.getHours() + ":00-" + endTime.getHours()
                + ":00";
    }

    public static String formatYesterday(Date date) {
        // Subtracts a fixed 86,400,000 ms rather than a calendar day, then formats as yyyy.MM.dd
        // HH:mm.
        Date yesterday = new Date(date.getTime() - 24 * 60 * 60 * 1000);
        return formatDotDateTime(yesterday);
    }

    public static boolean isToday(String dateTime) throws ParseException {
        if (dateTime == null || dateTime.isEmpty()) {
            return false;
        }

        // Throws ParseException when the text doesn't match yyyy-MM-dd HH:mm:ss; the match
        // compares year, month and day in the default time zone.
        Date date = parseDateTime(dateTime);
        Date today = new Date();

        return date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today.getDate();
    }

    public static long millisBetween(Date beginTime, Date endTime) {
        return endTime.getTime() - beginTime.getTime();
    }
}
