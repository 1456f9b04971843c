/*
 * Both fields stay null until their setters run. The notes list is stored as given and returned by
 * getNotes as the same list object.
 */
package se.priratia.journal.implementationplan;

import java.util.List;

/**
 * The consent card: the newest consent text and all consent notes.
 */
public class ApprovalAndSecrecy {

    private String secrecyText;
    private List<BasicJournalNoteData> notes;

    public void setSecrecyText(String secrecyText) {
        this.secrecyText = secrecyText;
    }

    public void setSecrecyNotes(List<BasicJournalNoteData> notes) {
        this.notes = notes;
    }

    public List<BasicJournalNoteData> getNotes() {
        return notes;
    }
}
