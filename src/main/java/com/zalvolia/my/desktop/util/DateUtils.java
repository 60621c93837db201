/*
 * Formats timestamps for display in the default time zone. The short form shows only the time for
 * today and the time after a yesterday prefix for yesterday; otherwise it shows the date with
 * hours and minutes. The two calendar-day checks below decide which form applies.
 */
package com.zalvolia.my.desktop.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Formatters shared by all callers: the full form includes seconds, the short form stops at
     * minutes, and the last shows only hours and minutes.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private static SimpleDateFormat shortDateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static SimpleDateFormat currentDayDateFormatter = new SimpleDateFormat("HH:mm");

    public static String formatDate(Date date) {
        return dateFormatter.format(date);
    }

    public static String formatShortDate(Date date) {
        if (isDateInToday(date.getTime()))
            return currentDayDateFormatter.format(date);
        else if (isDateInYesterday(date.getTime()))
            return String.format("Вчера, %s", currentDayDateFormatter.format(date));

        return shortDateFormatter.format(date);
    }

    public static String formatDate(long date) {
        return dateFormatter.format(new Date(date));
    }

    public static String formatShortDate(long date) {
        if (isDateInToday(date))
            return currentDayDateFormatter.format(new Date(date));
        else if (isDateInYesterday(date))
            return String.format("Вчера, %s", currentDayDateFormatter.format(new Date(date)));

        return shortDateFormatter.format(new Date(date));
    }

    /**
     * Compares year and day of year against now minus one day. Calendar.add carries into the year,
     * so on the first of January the previous year's last day counts as yesterday.
     */
    public static boolean isDateInYesterday(long dueDate) {
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DAY_OF_YEAR, -1);//yesterday

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(dueDate);

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * True when the timestamp falls on the current calendar day, checked by year and day of year.
     */
    public static boolean isDateInToday(long dueDate) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(dueDate);

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
    }
}
