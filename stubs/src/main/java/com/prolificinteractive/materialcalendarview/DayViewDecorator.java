/*
 * Stand-in for com.prolificinteractive:material-calendarview 2.x (DayViewDecorator), which Maven
 * Central does not serve.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
