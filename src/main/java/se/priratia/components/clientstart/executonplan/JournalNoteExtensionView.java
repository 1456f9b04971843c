/*
 * Holds up to two signed and two unsigned journal note parts, each a title, text and author popup,
 * filled piece by piece by a caller through public setters. Every setter also raises one of two
 * flags, and updateVisibility later shows or hides the signed container and the unsigned
 * containers from them, so a caller sets all parts first and calls updateVisibility last. The
 * flags are only ever set to true in this class, so once a side has been filled it stays visible
 * on later updates. Author clicks reach the first-part popups through setOnAuthorClickListener,
 * while the second-part popups get the stored listener only when applyAuthorListener runs.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Date;

import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * Journalanteckningar, signerade och osignerade.
 */
public class JournalNoteExtensionView extends LinearLayout {

    private LinearLayout unsignedContainer;
    private RelativeLayout savedSecondContainer;
    private TextView signedTitle;
    private TextView unsignedTitle;
    private TextView signedTitleSecond;
    private TextView unsignedTitleSecond;
    private TextView signedData;
    private TextView unsignedData;
    private TextView signedDataSecond;
    private TextView unsignedDataSecond;
    private PopupAuthor popupAuthorSigned;
    private PopupAuthor popupAuthorUnsigned;
    private PopupAuthor popupAuthorSignedSecond;
    private PopupAuthor popupAuthorUnsignedSecond;
    private LinearLayout signedContainer;

    /**
     * Kept so applyAuthorListener can hand it to the second-part popups later.
     */
    private OnAuthorClickListener authorClickListener;

    /**
     * Raised by any unsigned setter and read by updateVisibility; it starts false so a view with
     * no unsigned calls keeps that side hidden.
     */
    private boolean hasUnsignedNotes = false;
    private boolean hasSignedNotes = false;

    /**
     * Konstruktorn.
     * @param context Context.
     * @param attrs Attribut.
     */
    public JournalNoteExtensionView(Context context, @Nullable AttributeSet attrs) {
        // Android's layout inflater uses this two-argument constructor for views declared in XML,
        // which is how a containing layout creates this view.
        super(context, attrs);
        initView();
    }

    /**
     * Hämtar alla objekt på sidan.
     */
    private void findViews() {
        unsignedContainer = findViewById(R.id.llUnsignedNoteContainer);
        unsignedTitle = findViewById(R.id.tvTitleUnsigned);
        unsignedData = findViewById(R.id.tvDataUnsigned);
        popupAuthorUnsigned = findViewById(R.id.popupAuthorUnsigned);

        savedSecondContainer = findViewById(R.id.rlSavedContainer2);
        unsignedTitleSecond = findViewById(R.id.tvTitleUnsigned2);
        unsignedDataSecond = findViewById(R.id.tvDataUnsigned2);
        popupAuthorUnsignedSecond = findViewById(R.id.popupAuthorUnsigned2);

        signedContainer = findViewById(R.id.llSignedNoteContainer);
        signedTitle = findViewById(R.id.tvTitleSigned);
        signedData = findViewById(R.id.tvDataSigned);
        popupAuthorSigned = findViewById(R.id.popupAuthorSigned);

        signedTitleSecond = findViewById(R.id.tvTitleSigned2);
        popupAuthorSignedSecond = findViewById(R.id.popupAuthorSigned2);
        signedDataSecond = findViewById(R.id.tvDataSigned2);

        // The unsigned side starts hidden; setUnsignedData or updateVisibility shows it once
        // content is set.
        unsignedContainer.setVisibility(GONE);
    }

    /**
     * Returnerar hasSignedNotes.
     * @return Statusen.
     */
    private boolean hasSignedNotes() {
        return hasSignedNotes;
    }

    /**
     * Returnerar hasUnsignedNotes.
     * @return Statusen.
     */
    private boolean hasUnsignedNotes() {
        return hasUnsignedNotes;
    }

    /**
     * Initierar vyn.
     */
    private void initView() {
        // Uses the same layout resource as BackgroundAndTreatmentView and then looks up its views.
        LayoutInflater.from(getContext()).inflate(R.layout.card_extension_journal_notes, this, true);
        findViews();
    }

    /**
     * Sätter hasSignedNotes till true.
     */
    private void markSigned() {
        if (!hasSignedNotes) {
            hasSignedNotes = true;
        }
    }

    /**
     * Sätter hasUnsignedNotes till true.
     */
    private void markUnsigned() {
        if (!hasUnsignedNotes) {
            hasUnsignedNotes = true;
        }
    }

    /**
     * Gömmer signedPopup.
     */
    public void hideSignedPopup() {
        // Hides only the first signed author popup; nothing in this class sets it back to visible.
        popupAuthorSigned.setVisibility(GONE);
    }

    /**
     * Slapar på OnAuthorClickListener till popupAuthorSignedSecond och popupAuthorUnsignedSecond.
     */
    public void applyAuthorListener() {
        // Without a stored listener this does nothing, so setOnAuthorClickListener must run before
        // it.
        if (authorClickListener != null) {
            popupAuthorSignedSecond.setOnAuthorClickListener(authorClickListener);
            popupAuthorUnsignedSecond.setOnAuthorClickListener(authorClickListener);
        }
    }

    /**
     * Sätter författare och datum på popupAuthorSigned.
     * @param author Författaren.
     * @param date Date.
     */
    public void setSignedAuthor(String author, Date date) {
        popupAuthorSigned.setAuthor(author);
        popupAuthorSigned.setSigned(true);
        popupAuthorSigned.setDate(CalendarUtil.format2(date, CalendarUtil.DateFormat.DATE_TIME));
        markSigned();
    }

    /**
     * Sätter författare och datum på popupAuthorSignedSecond och visar den.
     * @param author Författaren.
     * @param date Date.
     */
    public void setSignedAuthorSecond(String author, Date date) {
        popupAuthorSignedSecond.setAuthor(author);
        popupAuthorSignedSecond.setSigned(true);
        popupAuthorSignedSecond.setDate(CalendarUtil.format2(date, CalendarUtil.DateFormat.DATE_TIME));
        // The second signed popup is shown explicitly here; the second title and data are shown by
        // their own setters.
        popupAuthorSignedSecond.setVisibility(VISIBLE);
        markSigned();
    }

    /**
     * Sätter författare och datum på popupAuthorUnsigned.
     * @param author Författaren.
     * @param date Date.
     */
    public void setUnsignedAuthor(String author, Date date) {
        popupAuthorUnsigned.setSigned(false);
        popupAuthorUnsigned.setAuthor(author);
        popupAuthorUnsigned.setDate(CalendarUtil.format2(date, CalendarUtil.DateFormat.DATE_TIME));
        markUnsigned();
    }

    /**
     * Sätter författare och datum på popupAuthorUnsignedSecond.
     * @param author Författaren.
     * @param date Date.
     */
    public void setUnsignedAuthorSecond(String author, Date date) {
        popupAuthorUnsignedSecond.setSigned(false);
        popupAuthorUnsignedSecond.setAuthor(author);
        popupAuthorUnsignedSecond.setDate(CalendarUtil.format2(date, CalendarUtil.DateFormat.DATE_TIME));
        // Unlike the signed variant, this leaves the popup's visibility alone;
        // savedSecondContainer is shown by setUnsignedData2 or updateVisibility.
        markUnsigned();
    }

    /**
     * Låter vyerna sköta om sin egna visibility.
     */
    public void updateVisibility() {
        // One unsigned flag drives both the first unsigned container and savedSecondContainer.
        // Example: if only setUnsignedTitle was called, the flag is true and both containers
        // become visible.
        if (hasUnsignedNotes()) {
            unsignedContainer.setVisibility(VISIBLE);
            savedSecondContainer.setVisibility(VISIBLE);
        } else {
            unsignedContainer.setVisibility(GONE);
            savedSecondContainer.setVisibility(GONE);
        }
        signedContainer.setVisibility(hasSignedNotes() ? VISIBLE : GONE);
    }

    /**
     * Klicklyssnare till popups.
     * @param authorClickListener Lyssnaren.
     */
    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        this.authorClickListener = authorClickListener;
        // Only the first-part popups get the listener here; the second-part ones wait for
        // applyAuthorListener.
        popupAuthorUnsigned.setOnAuthorClickListener(authorClickListener);
        popupAuthorSigned.setOnAuthorClickListener(authorClickListener);
    }

    /**
     * Sätter signed data.
     * @param value Det.
     */
    public void setSignedData(String value) {
        signedData.setText(value);
        markSigned();
    }

    /**
     * Sätter signedData2.
     * @param value Det.
     */
    public void setSignedData2(String value) {
        signedDataSecond.setText(value);
        signedDataSecond.setVisibility(VISIBLE);
        markSigned();
    }

    /**
     * Sätter signed title.
     * @param value Det.
     */
    public void setSignedTitle(String value) {
        signedTitle.setText(value);
        markSigned();
    }

    /**
     * Sätter signed title.
     * @param value Det.
     */
    public void setSignedTitle2(String value) {
        signedTitleSecond.setText(value);
        signedTitleSecond.setVisibility(VISIBLE);
        markSigned();
    }

    /**
     * Sätter unsigned data.
     * @param value Det.
     */
    public void setUnsignedData(String value) {
        // Shows the unsigned container at once, before updateVisibility runs.
        unsignedContainer.setVisibility(VISIBLE);
        unsignedData.setText(value);
        markUnsigned();
    }

    /**
     * Sätter secondUnsignedData.
     * @param value Det.
     */
    public void setUnsignedData2(String value) {
        // Shows the second saved container at once, even if no other unsigned part has been set.
        savedSecondContainer.setVisibility(VISIBLE);
        unsignedDataSecond.setText(value);
        markUnsigned();
    }

    /**
     * Sätter unsignedTitle.
     * @param value Det.
     */
    public void setUnsignedTitle(String value) {
        unsignedTitle.setText(value);
        markUnsigned();
    }

    /**
     * Sets the second unsigned title and raises the unsigned flag; its visibility follows the
     * containers.
     */
    public void setUnsignedTitle2(String value) {
        unsignedTitleSecond.setText(value);
        markUnsigned();
    }
}
