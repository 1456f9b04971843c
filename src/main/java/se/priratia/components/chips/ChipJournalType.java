/*
 * A chip view that shows a text label and stores an item and a last-change date chosen by the
 * caller. It draws selection by colour only and keeps no selected flag, so the caller must track
 * which chip is selected.
 */
package se.priratia.components.chips;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import se.priratia.journal.viewmodel.JournalType;

/**
 * A chip for one of the client's journals (a journal type), labelled by its order or law and
 * group, holding an item such as its group and the time of its latest change. Selected chips are
 * drawn filled.
 */
public class ChipJournalType<T> extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_UNSELECTED = 0xFFE0E0E0;

    private final JournalType journalType;
    private final TextView chipText;
    private T item;
    private Date lastChange;

    public ChipJournalType(Context context, JournalType journalType) {
        super(context);
        this.journalType = journalType;
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp scaled to pixels; e.g. density 2 gives 16 px at the sides and 8 px at top and
        // bottom.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        chipText = new TextView(context);
        addView(chipText);
        // A new chip always starts drawn as deselected.
        showDeselected();
    }

    public JournalType getJournalType() {
        return journalType;
    }

    public void setTvChipText(String text) {
        chipText.setText(text);
    }

    public String getChipText() {
        // Returns the label as a plain string, dropping any styling.
        return chipText.getText() != null ? chipText.getText().toString() : null;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public void showSelected() {
        // Background and text colour change together so the label stays readable on either
        // background.
        setBackgroundColor(COLOR_SELECTED);
        chipText.setTextColor(Color.WHITE);
    }

    public void showDeselected() {
        setBackgroundColor(COLOR_UNSELECTED);
        chipText.setTextColor(Color.BLACK);
    }
}
