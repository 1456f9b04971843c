/*
 * Both callbacks pass the note type itself: one when it is chosen, one when its details are asked
 * for.
 */
package se.priratia.journal.listeners;

import se.priratia.journal.viewmodel.JournalNoteType;

public interface OnJournalNoteTypeSelectedListener {
    void onNoteTypeSelected(JournalNoteType noteType);

    void onNoteTypeDetails(JournalNoteType noteType);
}
