/*
 * Stand-in for com.prolificinteractive:material-calendarview 2.x (OnMonthChangedListener), which
 * Maven Central does not serve.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
