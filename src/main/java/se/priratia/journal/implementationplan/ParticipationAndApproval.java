/*
 * Three separate note lists for the participation card: those present, those at the client's
 * start, and those at the follow-up. Each list has a plain getter and setter, is stored and
 * returned as given, and stays null until set. A reader must therefore handle null as well as an
 * empty list.
 */
package se.priratia.journal.implementationplan;

import java.util.List;

/**
 * The participation card: who took part in the plan, at the client's start and at the follow-up.
 */
public class ParticipationAndApproval {

    private List<BasicJournalNoteData> presentNotes;
    private List<BasicJournalNoteData> clientStartNotes;
    private List<BasicJournalNoteData> followUpNotes;

    public List<BasicJournalNoteData> getPresentNotes() {
        return presentNotes;
    }

    public void setPresentNotes(List<BasicJournalNoteData> presentNotes) {
        this.presentNotes = presentNotes;
    }

    public List<BasicJournalNoteData> getClientStartNotes() {
        return clientStartNotes;
    }

    public void setClientStartNotes(List<BasicJournalNoteData> clientStartNotes) {
        this.clientStartNotes = clientStartNotes;
    }

    public List<BasicJournalNoteData> getFollowUpNotes() {
        return followUpNotes;
    }

    public void setFollowUpNotes(List<BasicJournalNoteData> followUpNotes) {
        this.followUpNotes = followUpNotes;
    }
}
