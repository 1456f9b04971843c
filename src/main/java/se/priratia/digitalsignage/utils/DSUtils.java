/*
 * Static helpers that turn dates and signset types into screen texts. Day distances are measured
 * between midnights in the device's default time zone. Weekday names come from string resources,
 * and month names are always Swedish.
 */
package se.priratia.digitalsignage.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.priratia.digitalsignage.entities.PreparationEntity;
import se.priratia.digitalsignage.interfaces.ISignsetType;
import se.priratia.mobilomsorg.R;

/**
 * Day and type texts of the signing screen.
 */
public class DSUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY (1) is index 0 and SATURDAY (7) is index
     * 6.
     */
    private static final int[] WEEKDAYS = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    private DSUtils() {
    }

    /**
     * The type's name; for a preparation followed by its form and value, e.g. "Läkemedel, tablett
     * 2.0". upperCase gives it in capitals.
     */
    public static String formatSignsetType(Context context, ISignsetType type, boolean upperCase) {
        // A null type gives an empty text rather than failing.
        if (type == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(context.getString(type.getSignsetType().getStringResource()));
        if (type instanceof PreparationEntity) {
            PreparationEntity preparation = (PreparationEntity) type;
            if (preparation.getForm() != null) {
                // Form and value are appended only when a form is set; the value is appended as it
                // stands.
                text.append(", ").append(preparation.getForm()).append(" ").append(preparation.getValue());
            }
        }
        // Capitals follow the device's default locale.
        return upperCase ? text.toString().toUpperCase() : text.toString();
    }

    /**
     * Days from today to the date's day: -1 yesterday, 0 today, 1 tomorrow (other days give their
     * own distance).
     */
    public static int getDateTitleType(Date date) {
        // One day is 86,400,000 ms.
        long day = 24L * 60 * 60 * 1000;
        long diff = startOfDay(date).getTimeInMillis() - startOfDay(new Date()).getTimeInMillis();
        // Rounding absorbs daylight-saving shifts. Across a 23-hour day the difference is 23/24 of
        // a day, about 0.96, which rounds to 1. Two days back gives -2.
        return (int) Math.round((double) diff / day);
    }

    public static int getWeekdayResId(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the device's default time zone and calendar.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getMonthName(Date date) {
        // Always Swedish, whatever the device locale: a January date gives "januari".
        return new SimpleDateFormat("MMMM", new Locale("sv", "SE")).format(date);
    }

    /**
     * Clears the time of day in the default time zone, so two times on the same day give equal
     * values.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
