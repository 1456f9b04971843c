/*
 * A text view showing a note's author and date. It keeps the author, date and signed state so that
 * a tap can report all three to the listener.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;

/**
 * Författaren av en anteckning i planen. Ett tryck visar status, författare och datum.
 */
public class PopupAuthor extends AppCompatTextView {

    private String author;
    private String date;
    private boolean signed;
    private OnAuthorClickListener authorClickListener;

    public PopupAuthor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (authorClickListener != null) {
                // The status text is chosen from signed at tap time, so a later setSigned changes
                // what the listener gets.
                authorClickListener.onAuthorClick(getResources().getString(signed ? R.string.signed_upper : R.string.unsigned_upper),
                        author, date);
            }
        });
    }

    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        this.authorClickListener = authorClickListener;
    }

    public void setAuthorVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAuthor(String author) {
        this.author = author;
        showAuthor();
    }

    public void setSigned(boolean signed) {
        // Does not redraw, because the signed state is not part of the shown text.
        this.signed = signed;
    }

    public void setDate(String date) {
        this.date = date;
        showAuthor();
    }

    private void showAuthor() {
        // E.g. author A and date D show A, D; with date null only the author shows.
        setText(date == null ? author : author + ", " + date);
    }
}
