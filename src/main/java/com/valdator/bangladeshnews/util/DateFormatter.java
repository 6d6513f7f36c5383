/*
 * Formats Date values for display, replacing the day with localized today or yesterday words from
 * string resources when the date falls on either, judged in the device's default time zone and
 * calendar.
 */
package com.valdator.bangladeshnews.util;

import android.content.Context;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatRelativeDateTime(Context ctx, Date unformattedDate) {
        Calendar date = Calendar.getInstance();
        // A null date throws here, since Calendar.setTime reads the date's time; only formatTime
        // accepts null.
        date.setTime(unformattedDate);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by stepping the calendar back one day, so on 1 January it lands in
        // the previous year and the year plus day-of-year check still matches 31 December.
        yesterday.add(Calendar.DATE, -1);
        // Dates after today, such as tomorrow, fall through to the full date-and-time format.
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            // date is today's date
            return ctx.getString(R.string.date_today) + " " + AppConstants.TIME_FORMAT.format(date.getTime());
        } else if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            // Date is yesterday's date
            return ctx.getString(R.string.yesterday) + " " + AppConstants.TIME_FORMAT.format(date.getTime());
        } else {
            // any other date
            return AppConstants.DATE_TIME_FORMAT.format(date.getTime());
        }
    }

    public static String formatRelativeDate(Context ctx, Date unformattedDate) {
        Calendar date = Calendar.getInstance();
        date.setTime(unformattedDate);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            // date is today's date
            return ctx.getString(R.string.date_today);
        } else if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            // Date is yesterday's date
            return ctx.getString(R.string.yesterday);
        } else {
            // any other date
            SimpleDateFormat parser = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            // The pattern dd MMMM gives the day and month name in the default locale, e.g. 05
            // March, with no year, so the same day in different years reads alike.
            return parser.format(date.getTime());

        }
    }

    public static String formatTime(Date date) {
        if (date != null) {
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // HH is the 24-hour clock, so 3:07 pm prints as 15:07.
            return simpleTimeFormat.format(date.getTime());
        } else {
            return null;
        }
    }
}
