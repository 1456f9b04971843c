/*
 * Shows journal notes in a signed and an unsigned section, each with a heading, text and an author
 * popup carrying author, signed state and a formatted date. setViewModelData stores the list and
 * binds it; each note with content is written to the section matching its signed flag, and section
 * visibility is decided only after the loop. Whether a section has content is read back from its
 * text views: a section counts as empty while its title or text still equals the uph_title string
 * resource. setOnAuthorClickListener gives the same listener to both popups and can be called any
 * time after construction.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * Journalanteckningar, signerade och osignerade.
 */
public class BackgroundAndTreatmentView extends LinearLayout {

    private TextView titleSigned;
    private TextView titleUnsigned;
    private TextView dataSigned;
    private TextView dataUnsigned;
    private PopupAuthor popupAuthorSigned;
    private PopupAuthor popupAuthorUnsigned;
    private LinearLayout unsignedContainer;
    private LinearLayout signedContainer;

    /**
     * Holds the last list given; while it is null nothing is bound.
     */
    private List<BasicJournalNoteData> notes;

    /**
     * Konstruktorn.
     * @param context Context.
     */
    public BackgroundAndTreatmentView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Hämtar alla objekt på sidan.
     */
    private void findViews() {
        titleSigned = findViewById(R.id.tvTitleSigned);
        titleUnsigned = findViewById(R.id.tvTitleUnsigned);
        dataSigned = findViewById(R.id.tvDataSigned);
        dataUnsigned = findViewById(R.id.tvDataUnsigned);
        popupAuthorSigned = findViewById(R.id.popupAuthorSigned);
        popupAuthorUnsigned = findViewById(R.id.popupAuthorUnsigned);
        signedContainer = findViewById(R.id.llSignedNoteContainer);
        unsignedContainer = findViewById(R.id.llUnsignedNoteContainer);
    }

    /**
     * Om det finns signed content.
     * @return Med eller utan signed.
     */
    private boolean hasSignedContent() {
        // Both title and data must differ from the uph_title resource; if either still equals it
        // the signed section counts as empty.
        return !titleSigned.getText().equals(getResources().getString(R.string.uph_title)) &&
                !dataSigned.getText().equals(getResources().getString(R.string.uph_title));
    }

    /**
     * Om det finns unsigned content.
     * @return Med eller utan unsigned.
     */
    private boolean hasUnsignedContent() {
        return !titleUnsigned.getText().equals(getResources().getString(R.string.uph_title)) &&
                !dataUnsigned.getText().equals(getResources().getString(R.string.uph_title));
    }

    /**
     * Initierar vyn.
     * @param context Contexten.
     */
    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_extension_journal_notes, this, true);
        findViews();
        // notes is null at construction, so bindNotes returns here and binding waits for
        // setViewModelData.
        bindNotes();
    }

    /**
     * Binder notes till vyn.
     */
    private void bindNotes() {
        if (notes == null) {
            return;
        }

        for (BasicJournalNoteData data : notes) {
            // Notes without content are skipped by both branches. When several notes fall into one
            // section, the later note overwrites the earlier one's heading, text and author.
            if (data.isSigned() && data.hasContent()) {
                titleSigned.setText(data.getHeading());
                dataSigned.setText(data.getData());
                popupAuthorSigned.setAuthor(data.getAuthor());
                popupAuthorSigned.setSigned(true);
                // Dates are shown in CalendarUtil's DATE_TIME format.
                popupAuthorSigned.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
            } else if (data.hasContent()) {
                titleUnsigned.setText(data.getHeading());
                dataUnsigned.setText(data.getData());
                popupAuthorUnsigned.setAuthor(data.getAuthor());
                popupAuthorUnsigned.setSigned(false);
                popupAuthorUnsigned.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
            }
        }

        // Example: a list with one signed note with content and no unsigned note leaves the
        // unsigned texts untouched, so that section is hidden while they still equal uph_title.
        updateContainerVisibility();
    }

    /**
     * Uppdaterar hur containrarna ska visas.
     */
    private void updateContainerVisibility() {
        unsignedContainer.setVisibility(hasUnsignedContent() ? VISIBLE : GONE);
        signedContainer.setVisibility(hasSignedContent() ? VISIBLE : GONE);
    }

    /**
     * Kan sätta en lyssnare till PopupAuthor.
     * @param authorClickListener Lyssnaren.
     */
    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        popupAuthorSigned.setOnAuthorClickListener(authorClickListener);
        popupAuthorUnsigned.setOnAuthorClickListener(authorClickListener);
    }

    /**
     * Kan göra titeln osynlig.
     * @param value True eller False.
     */
    public void setTitleVisibile(boolean value) {
        // Shows or hides the two headings only; section visibility stays with
        // updateContainerVisibility.
        titleUnsigned.setVisibility(value ? VISIBLE : GONE);
        titleSigned.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * Sätter hela vymodellen.
     * @param notes Vymodellen.
     */
    public void setViewModelData(List<BasicJournalNoteData> notes) {
        this.notes = notes;
        // A null list is stored but leaves the current texts and section visibility as they were.
        if (notes == null) {
            return;
        }
        bindNotes();
    }
}
