/*
 * Shows the approval and secrecy notes of a plan by forwarding them to an embedded
 * JournalNoteExtensionView, which holds a signed and an unsigned slot, each with an optional
 * second part. setViewModelData stores the model and binds its notes, then asks the embedded view
 * to show only the sections that received content. Author clicks go through the embedded view:
 * setAuthorClickListener reaches the first-part popups right away, and refreshListeners must
 * follow it to reach the second-part popups.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import se.priratia.journal.implementationplan.ApprovalAndSecrecy;
import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;

/**
 * Godkännande & Sekretess.
 */
public class ApprovalAndSecrecyView extends LinearLayout {

    private ApprovalAndSecrecy approvalPlan;
    private JournalNoteExtensionView journalNoteView;

    /**
     * Konstruktorn.
     * @param context Context.
     */
    public ApprovalAndSecrecyView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Hämtar alla objekt på sidan.
     */
    private void findViews() {
        // The embedded view comes from this layout, so it can only be found after inflation and
        // must be found before any binding.
        journalNoteView = findViewById(R.id.journalNoteExtensionView);
    }

    /**
     * Startar vyn.
     * @param context Contexten.
     */
    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_extension_approval_and_secrecy, this, true);
        findViews();
        // approvalPlan is still null during construction, so this returns without binding.
        updateContent();
    }

    /**
     * Binder notes till vyn.
     */
    private void bindNotes() {
        // Each note goes to the signed or the unsigned slot by its signed flag; when several notes
        // share a slot, later notes overwrite the fields earlier ones set. Example: notes signed A
        // then signed B leave B's title and data in the signed slot.
        for (BasicJournalNoteData data : approvalPlan.getNotes()) {
            if (data.isSigned()) {
                journalNoteView.setSignedTitle(data.getTitle());
                journalNoteView.setSignedData(data.getData());
                journalNoteView.setSignedAuthor(data.getAuthor(), data.getDate());
                if (data.hasSecondNote()) {
                    journalNoteView.setSignedTitle2(data.getSecondTitle());
                    journalNoteView.setSignedData2(data.getSecondData());
                    journalNoteView.setSignedAuthorSecond(data.getSecondAuthor(), data.getSecondDate());
                    // When a signed note has a second part, the first signed author popup is
                    // hidden, leaving the second part's popup to show an author.
                    journalNoteView.hideSignedPopup();
                }
            } else {
                journalNoteView.setUnsignedTitle(data.getTitle());
                journalNoteView.setUnsignedData(data.getData());
                journalNoteView.setUnsignedAuthor(data.getAuthor(), data.getDate());

                if (data.hasSecondNote()) {
                    journalNoteView.setUnsignedTitle2(data.getSecondTitle());
                    journalNoteView.setUnsignedData2(data.getSecondData());
                    journalNoteView.setUnsignedAuthorSecond(data.getSecondAuthor(), data.getSecondDate());
                }
            }
        }

        // Visibility is decided once, after all notes are bound, from the flags the setters
        // raised.
        journalNoteView.updateVisibility();
    }

    /**
     * Uppdaterar vyn.
     */
    private void updateContent() {
        if (approvalPlan == null) {
            return;
        }

        bindNotes();
    }

    /**
     * Uppdaterar listeners.
     */
    public void refreshListeners() {
        // Copies the stored listener to the second-part popups; it does nothing unless
        // setAuthorClickListener ran first.
        journalNoteView.applyAuthorListener();
    }

    /**
     * Sätter klicklyssnare på journal notes.
     * @param authorClickListener Lyssnaren.
     */
    public void setAuthorClickListener(OnAuthorClickListener authorClickListener) {
        journalNoteView.setOnAuthorClickListener(authorClickListener);
    }

    /**
     * Sätter vymodellen.
     * @param approvalPlan Vymodellen.
     */
    public void setViewModelData(ApprovalAndSecrecy approvalPlan) {
        this.approvalPlan = approvalPlan;
        updateContent();
    }
}
