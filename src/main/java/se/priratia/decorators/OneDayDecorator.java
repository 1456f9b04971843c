/*
 * Highlights a single calendar day. It starts on today's date, setDate moves it, and
 * shouldDecorate matches only that day.
 */
package se.priratia.decorators;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.time.LocalDate;

/**
 * Shows one day, the selected one, in bold and larger.
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public OneDayDecorator() {
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The null check keeps a missing date from marking any day.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // The day's text is drawn 1.4 times the normal size.
        view.addSpan(new RelativeSizeSpan(1.4f));
    }

    /**
     * The calendar must invalidate its decorators for the change to show.
     */
    public void setDate(LocalDate date) {
        this.date = CalendarDay.from(date);
    }
}
