/*
 * Replaces its children with one block per note: a bold heading for the note's related factor, the
 * note's text, and a PopupAuthor carrying the author, signed state, formatted date and the current
 * listener.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * Påverkande faktorer: personliga, omgivnings- och hälsofaktorer.
 */
public class RelatedFactorsView extends LinearLayout {

    private OnAuthorClickListener authorClickListener;

    public RelatedFactorsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Varje anteckning visas under rubriken för sin faktor.
     * @param notes Anteckningarna.
     */
    public void setData(List<BasicJournalNoteData> notes) {
        // A null list leaves the view empty, and so does an empty one.
        removeAllViews();
        if (notes == null) {
            return;
        }
        // Notes keep the list's order and each gets its own heading, so two notes of the same
        // factor show that heading twice.
        for (BasicJournalNoteData note : notes) {
            TextView heading = new TextView(getContext());
            heading.setText(headingOf(note.getRelatedFactor()));
            heading.setTypeface(heading.getTypeface(), android.graphics.Typeface.BOLD);
            addView(heading);
            TextView text = new TextView(getContext());
            text.setText(note.getData());
            addView(text);
            // A fresh popup is made for each note; its date is formatted with CalendarUtil's
            // date-and-time format.
            PopupAuthor popup = new PopupAuthor(getContext(), null);
            popup.setAuthor(note.getAuthor());
            popup.setSigned(note.isSigned());
            popup.setDate(CalendarUtil.format2(note.getDate(), CalendarUtil.DateFormat.DATE_TIME));
            // Null is passed on as is; a popup with no listener ignores taps.
            popup.setOnAuthorClickListener(authorClickListener);
            addView(popup);
        }
    }

    private int headingOf(BasicJournalNoteData.RelatedFactor factor) {
        switch (factor) {
            case PERSONAL:
                return R.string.related_factors_personal;
            case ENVIROMENTAL:
                return R.string.related_factors_environmental;
            // Every factor other than PERSONAL and ENVIROMENTAL, health included, gets the health
            // heading.
            default:
                return R.string.related_factors_health;
        }
    }

    /**
     * Lyssnaren når anteckningarna vid nästa setData.
     * @param authorClickListener Lyssnaren.
     */
    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        this.authorClickListener = authorClickListener;
    }
}
