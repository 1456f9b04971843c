/*
 * Date arithmetic, formatting, parsing and duration-text helpers built on java.util.Calendar and
 * SimpleDateFormat. Formatting and parsing go through the DateFormat enum. createLocalizedFormat
 * turns each pattern into a new SimpleDateFormat for the default locale, so the format methods and
 * parseDate never share a formatter. Minute counts become display text through the hours_short and
 * minutes_short string resources, which is why those methods need a Context. The Stockholm helpers
 * give a Calendar fixed to that zone; everything else uses the device's default zone.
 */
package se.priratia.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;

public class CalendarUtil {
    public static SimpleDateFormat blankFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /***
     * Lägger till X dagar (X kan vara negativ också) .
     */
    public static Date addDays(int days, Date date) {
        // Calendar.DATE rolls over month and year boundaries, so adding 3 days to Jan 30 gives Feb
        // 2, and a negative count goes backwards. Adding days keeps the wall-clock time, so across
        // a daylight-saving change a day is not exactly 24 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /***
     * Lägger till X dagar från idag (negativ gör dagar bakåt i tiden)
     */
    public static Date addDaysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /***
     * Lägger till Y minuter (Y kan vara negativ också)
     */
    public static Date addMinutes(int minutes, Date date) {
        Calendar calendar = Calendar.getInstance();

        // If date is null, getTime throws and the exception is logged and reported. The calendar
        // then still holds the current time, so the result is now plus minutes.
        try {
            calendar.setTimeInMillis(date.getTime());
        }
        catch (Exception ex) {
            Logger.logWithReporting("CalendarUtil", ex, false, true);
        }

        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static Date addMinutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Builds a new formatter on every call from the enum's pattern, which is its toString. Callers
     * therefore hold their own instance. The default locale decides month and weekday names, as in
     * DATE_TIME_LONG.
     */
    public static SimpleDateFormat createLocalizedFormat(DateFormat format) {
        return new SimpleDateFormat(format.toString(), Locale.getDefault());
    }

    public static String formatDateLongTime(Date date) {
        return format2(date, DateFormat.DATE_LONG_TIME);
    }

    public static String formatDateTime(Date date) {
        return format2(date, DateFormat.DATE_TIME);
    }

    public static String formatDate(Date date) {
        return format2(date, DateFormat.DATE);
    }

    public static String formatTime(Date date) { return format2(date, DateFormat.TIME); }

    /**
     * Formats the calendar's instant with a default-zone formatter, so the calendar's own time
     * zone, such as the Stockholm one, does not affect the text.
     */
    public static String formatCalendar(Calendar calendar, DateFormat format) {
        SimpleDateFormat localeFormat = createLocalizedFormat(format);
        return localeFormat.format(calendar.getTime());
    }

    public static String format2(Date date, DateFormat format) {
        SimpleDateFormat localeFormat = createLocalizedFormat(format);
        return localeFormat.format(date);
    }

    /***
     * Formatera antal minuter som timmar + minuter.
     */
    public static String formatMinutesAsHours(Context context, int minutes) {

        // Integer division and remainder truncate toward zero, so both parts keep the sign of
        // minutes: -90 gives hours -1 and remainder -30. The sign is written once and both parts
        // go through Math.abs, giving "-1 <hours> 30 <min>". The minutes part is always printed:
        // 120 gives "2 <hours> 0 <min>" and 45 gives "45 <min>".
        int hours = minutes / 60;
        int remainingMinutes = minutes % 60;

        StringBuilder sb = new StringBuilder();

        if(minutes < 0) {
            sb.append("-");
        }

        if(hours != 0) {
            sb.append(Math.abs(hours)).append(" ").append(context.getString(R.string.hours_short)).append(" "); // t.
        }

        sb.append(Math.abs(remainingMinutes)).append(" ").append(context.getString(R.string.minutes_short)); // min

        return sb.toString();
    }

    /**
     * Fields read from this calendar, such as HOUR_OF_DAY, reflect Stockholm local time whatever
     * the device zone is.
     */
    public static Calendar getStockholmCalendar() {
        return Calendar.getInstance(getStockholmTimeZone());
    }

    /**
     * A Date carries no zone, so this is the same instant as now(). The Stockholm zone only
     * matters when fields are read from the calendar itself.
     */
    public static Date getStockholmNow() {
        return getStockholmCalendar().getTime();
    }

    private static TimeZone getStockholmTimeZone() {
        return TimeZone.getTimeZone("Europe/Stockholm");
    }

    /**
     * Unlike formatMinutesAsHours, a zero remainder is left out. 120 gives "2 <hours>", 135 gives
     * "2 <hours> 15 <min>", and anything under 60, negatives included, prints only minutes, such
     * as "-90 <min>".
     */
    public static String formatDuration(long minutes, Context context) {

        String result = "";

        if(minutes < 60) {
            // < 60 min = x min
            result = minutes + " " + context.getString(R.string.minutes_short);
        }
        else {

            long hours = minutes / 60;
            long remainingMinutes = minutes % 60;

            if(remainingMinutes == 0) {

                // x tim.
                result = hours + " " + context.getString(R.string.hours_short);
            }
            else {

                // x tim. y min.
                result = hours + " " + context.getString(R.string.hours_short) + " " +
                        remainingMinutes + " " + context.getString(R.string.minutes_short);
            }
        }

        return result;
    }

    public static Date now() {
        return new Date();
    }

    /***
     * Returnerar antal minuter mellan 2 datum
     */
    public static long minutesBetween(Date start, Date end) {

        // Integer division drops partial minutes, so 89 seconds apart gives 1. An end before start
        // gives a negative count.
        long diff = end.getTime() - start.getTime();
        return diff/(60*1000);
    }

    /***
     * Konverterar en sträng till ett datum
     * @throws ParseException
     */
    public static Date parseDate(String dateStr,  DateFormat format) throws ParseException {
        // SimpleDateFormat.parse reads from the start of dateStr and may ignore trailing text. A
        // string with no matching prefix throws ParseException.
        SimpleDateFormat sdf = createLocalizedFormat(format);
        return sdf.parse(dateStr);
    }

    /***
     * Konverterar en sträng till ett datum, null om det inte går
     */
    public static Date parseDateSafely(String dateStr,  DateFormat format) {
        // Only ParseException is caught, logged and turned into null, so callers must check for
        // null. Other exceptions still propagate, such as the one from a null string.
        try {
            return parseDate(dateStr, format);
        }
        catch (ParseException ex) {
            // Kan fela om text ger inkonsistent saker
            Logger.logWithReporting("CalendarUtil", ex, false, true);
            return null;
        }
    }

    /**
     * toString returns the pattern that createLocalizedFormat passes to SimpleDateFormat, so use
     * name() to get the constant's name.
     */
    public enum DateFormat {
        // Needs to conform to Java's SimpleDateFormat
        MIN_SECOND("mm:ss"),
        TIME("HH:mm"),
        DATE("yyyy-MM-dd"),
        MONTH("yyyy-MM"),
        DATE_TIME("yyyy-MM-dd HH:mm"),
        DATE_LONG_TIME("yyyy-MM-dd HH:mm:ss"),
        DATE_TIME_LONG("EEE, d MMM yyyy"),
        DATE_MONTH_DAY("MM-dd");

        private final String format;

        DateFormat(String format) { this.format = format; }

        @Override public String toString() { return format; }
    }

    public enum DateCompare { DAY_PAST, CURRENT_DAY, DAY_FUTURE, UNDEFINED }
}
