/*
 * Rebuilds its children from a ParticipationAndApproval model. Each non-empty group gets a bold
 * heading, then for each note its text and a PopupAuthor with the author, signed state and
 * formatted date. The popups are also kept in a list, so a listener set after the data still
 * reaches them.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.implementationplan.ParticipationAndApproval;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * Delaktighet: vilka som deltog i planen, vid klientens start och vid uppföljningen.
 */
public class ParticipationAndApprovalView extends LinearLayout {

    /**
     * Holds exactly the popups now shown; it is cleared along with the views on every new data
     * set.
     */
    private final List<PopupAuthor> popups = new ArrayList<>();
    private OnAuthorClickListener authorClickListener;

    public ParticipationAndApprovalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Visar de tre grupperna; en grupp utan anteckningar visas inte.
     * @param data Vymodellen, eller null innan planen har laddats.
     */
    public void setParticipationAndApprovalData(ParticipationAndApproval data) {
        // Old views and popups are removed first, so a null model leaves the view empty.
        removeAllViews();
        popups.clear();
        if (data == null) {
            return;
        }
        // Groups appear in this fixed order: present, client start, follow-up.
        addGroup(R.string.participation_present, data.getPresentNotes());
        addGroup(R.string.participation_client_start, data.getClientStartNotes());
        addGroup(R.string.participation_client_followup, data.getFollowUpNotes());
    }

    private void addGroup(int headingRes, List<BasicJournalNoteData> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        TextView heading = new TextView(getContext());
        heading.setText(headingRes);
        heading.setTypeface(heading.getTypeface(), android.graphics.Typeface.BOLD);
        addView(heading);
        for (BasicJournalNoteData note : notes) {
            TextView text = new TextView(getContext());
            text.setText(note.getData());
            addView(text);
            PopupAuthor popup = new PopupAuthor(getContext(), null);
            popup.setAuthor(note.getAuthor());
            popup.setSigned(note.isSigned());
            popup.setDate(CalendarUtil.format2(note.getDate(), CalendarUtil.DateFormat.DATE_TIME));
            // A null listener is not set here, but setOnAuthorClickListener pushes even null to
            // every kept popup.
            if (authorClickListener != null) {
                popup.setOnAuthorClickListener(authorClickListener);
            }
            addView(popup);
            popups.add(popup);
        }
    }

    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        this.authorClickListener = authorClickListener;
        // Updates popups already shown as well as those built by later calls.
        for (PopupAuthor popup : popups) {
            popup.setOnAuthorClickListener(authorClickListener);
        }
    }
}
