/*
 * Stand-in for com.prolificinteractive:material-calendarview 2.x (CalendarDay), which Maven
 * Central does not serve (only 1.4.x, built on the old support library). Months are 1-based as in
 * 2.x; getDate() gives a java.time.LocalDate.
 */
package com.prolificinteractive.materialcalendarview;

import java.time.LocalDate;

/**
 * Holds only the date: unlike 2.x, there is no isBefore, isAfter or isInRange here.
 */
public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay today() {
        return new CalendarDay(LocalDate.now());
    }

    /**
     * @param month 1 to 12.
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    public static CalendarDay from(LocalDate date) {
        return date == null ? null : new CalendarDay(date);
    }

    public int getYear() {
        return date.getYear();
    }

    /**
     * 1 to 12.
     */
    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date + "}";
    }
}
