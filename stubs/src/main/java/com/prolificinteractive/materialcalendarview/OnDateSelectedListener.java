/*
 * Stand-in for com.prolificinteractive:material-calendarview 2.x (OnDateSelectedListener), which
 * Maven Central does not serve.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
