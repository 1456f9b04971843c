/*
 * Stand-in for com.prolificinteractive:material-calendarview 2.x (MaterialCalendarView), which
 * Maven Central does not serve: a month grid with previous/next buttons, one selected day and
 * day decorators (background, selection drawable, text spans).
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    private static final int SELECTION_COLOR = 0x331565C0;

    private final TextView title;
    private final LinearLayout grid;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private LocalDate month;
    private CalendarDay selectedDate;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month = LocalDate.now().withDayOfMonth(1);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> goToMonth(month.minusMonths(1)));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> goToMonth(month.plusMonths(1)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    public void addDecorators(DayViewDecorator... newDecorators) {
        decorators.addAll(Arrays.asList(newDecorators));
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public void invalidateDecorators() {
        render();
    }

    /**
     * Selects the day and shows its month, without calling the listeners.
     */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null)
            month = day.getDate().withDayOfMonth(1);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    private void goToMonth(LocalDate first) {
        month = first;
        render();
        if (monthChangedListener != null)
            monthChangedListener.onMonthChanged(this, CalendarDay.from(month));
    }

    private void select(CalendarDay day) {
        selectedDate = day;
        render();
        if (dateSelectedListener != null)
            dateSelectedListener.onDateSelected(this, day, true);
    }

    private void render() {
        if (grid == null)
            return;
        title.setText(month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())));
        grid.removeAllViews();

        LinearLayout weekdays = newRow();
        // The week always starts on Monday here, while the library takes its first day from an
        // attribute or else from the locale.
        for (int i = 0; i < 7; i++)
            weekdays.addView(newCell(DayOfWeek.MONDAY.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault())));
        grid.addView(weekdays);

        int offset = month.getDayOfWeek().getValue() - 1;
        LocalDate day = month.minusDays(offset);
        // Rows are added only for the weeks the month spans, so the grid grows from four to six
        // rows; the library keeps six rows unless dynamic height is turned on.
        while (day.isBefore(month.plusMonths(1))) {
            LinearLayout row = newRow();
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                if (day.getMonthValue() != month.getMonthValue()) {
                    row.addView(newCell(""));
                    continue;
                }
                row.addView(newDayCell(CalendarDay.from(day)));
            }
            grid.addView(row);
        }
    }

    private TextView newDayCell(CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day))
                decorator.decorate(facade);
        }

        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans)
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView cell = newCell(text);
        Drawable background = facade.backgroundDrawable;
        // A selected day shows only the selection drawable, or else a fixed translucent color, and
        // loses the decorator's background; the library draws the background beneath its
        // selection, in the theme's accent color unless one is set.
        if (day.equals(selectedDate))
            background = facade.selectionDrawable != null ? facade.selectionDrawable : new ColorDrawable(SELECTION_COLOR);
        if (background != null)
            cell.setBackground(background);
        if (facade.daysDisabled) {
            cell.setTextColor(Color.LTGRAY);
        } else {
            cell.setOnClickListener(v -> select(day));
        }
        return cell;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newCell(CharSequence text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
