/*
 * A plan's life area with the plan's notes about it. The single note shown on the card is set
 * apart from the full notes list, so the two need not agree. getTitle and getName both read title.
 * getPlanNoteCount treats a null list as zero, so a category whose notes were never set reports 0
 * instead of throwing.
 */
package se.priratia.journal.implementationplan;

import java.util.List;

/**
 * One life area of a plan with the plan's notes about it.
 */
public class LifeAreaCategory {

    private int id;
    private int planId;
    /**
     * Integer rather than int, so null can be stored when there is no node.
     */
    private Integer orderDataNodeId;
    private String title;
    private BasicJournalNoteData note;
    private List<BasicJournalNoteData> notes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setOrderDataNodeId(Integer orderDataNodeId) {
        this.orderDataNodeId = orderDataNodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    /**
     * The note shown on the life area's card.
     */
    public void setRepresentativeNote(BasicJournalNoteData note) {
        this.note = note;
    }

    public BasicJournalNoteData getNote() {
        return note;
    }

    public List<BasicJournalNoteData> getNotes() {
        return notes;
    }

    public void setNotes(List<BasicJournalNoteData> notes) {
        this.notes = notes;
    }

    /**
     * How many notes the plan holds about this life area; none means it comes only from the
     * assignment.
     */
    public int getPlanNoteCount() {
        // For example, null gives 0 and a list of three notes gives 3.
        return notes == null ? 0 : notes.size();
    }
}
