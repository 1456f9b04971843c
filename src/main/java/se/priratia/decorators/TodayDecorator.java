/*
 * Colours the calendar cell for the current date.
 */
package se.priratia.decorators;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import se.priratia.mobilomsorg.R;

/**
 * Shows today's date in the accent colour.
 */
public class TodayDecorator implements DayViewDecorator {

    private final int color;

    public TodayDecorator(Context context) {
        // The colour is looked up once, when the decorator is built.
        color = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Today is read on every check, so a redecorate after midnight marks the new date.
        return day.equals(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(color));
    }
}
