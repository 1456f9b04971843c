/*
 * Marks calendar days that have events with a small coloured dot. The days are fixed when the
 * decorator is built.
 */
package se.priratia.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Puts a dot in the given colour under each day that has an event.
 */
public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final HashSet<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // The days are copied into a HashSet, so lookups are fast and later changes to the
        // caller's collection have no effect.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The dot has a radius of 5.
        view.addSpan(new DotSpan(5, color));
    }
}
