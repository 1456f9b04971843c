/*
 * One plan note in the shape the plan cards bind to. appendLabel and appendValue build label and
 * value line by line, joining with a newline, so the n-th title line matches the n-th value line
 * when both are appended in step. Several getters are aliases over one field: getTitle and
 * getHeading read label, and getText and getData read value. The continuation, latest and visible
 * flags together decide whether the header and date lines show. A second note, when present, is
 * read through the Second and 2-suffixed getters.
 */
package se.priratia.journal.implementationplan;

import java.util.Date;

import se.priratia.journal.adapters.LifeAreaNoteAdapter;

/**
 * One plan note as the plan cards show it: who wrote it and when, its template, the subjects'
 * titles (label) and their values, one line each.
 */
public class BasicJournalNoteData {

    /**
     * The kind of background information a note covers, read back through getCategory.
     */
    public enum Information {
        ECONOMY,
        PHYSICAL_HEALTH,
        LEGAL,
        BACKGROUND
    }

    /**
     * The kind of related factor a note covers, read back through getRelatedFactor.
     */
    public enum RelatedFactor {
        PERSONAL,
        ENVIROMENTAL,
        HEALTH
    }

    private String author;
    private Date date;
    private boolean signed;
    private String templateName;
    private String label;
    private String value;
    /**
     * The card colour, as the LifeAreaNoteAdapter's NoteColor type.
     */
    private LifeAreaNoteAdapter.NoteColor color;
    private boolean continuation;
    private boolean visible;
    private boolean latest;
    private Information information;
    private RelatedFactor relatedFactor;
    private BasicJournalNoteData secondNote;

    /**
     * The note's title line is its author: name and profession.
     */
    public void setTitle(String author) {
        this.author = author;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A null label takes the argument as it is, and later calls join with a newline: appending
     * "Goal" and then "Step" gives "Goal\nStep". Calling setLabel(null) starts the lines over.
     */
    public void appendLabel(String label) {
        this.label = this.label == null ? label : this.label + "\n" + label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Same joining as appendLabel, so calling the two in step keeps each value on the same line
     * number as its title.
     */
    public void appendValue(String value) {
        this.value = this.value == null ? value : this.value + "\n" + value;
    }

    public void setColor(LifeAreaNoteAdapter.NoteColor color) {
        this.color = color;
    }

    /**
     * A follow-up of an earlier note: shown in italics under the header of the newest one.
     */
    public void setContinuation(boolean continuation) {
        this.continuation = continuation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void markAsLatest() {
        this.latest = true;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public void setRelatedFactor(RelatedFactor relatedFactor) {
        this.relatedFactor = relatedFactor;
    }

    public String getAuthor() {
        return author;
    }

    public Date getDate() {
        return date;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * The subjects' titles.
     */
    public String getTitle() {
        return label;
    }

    public String getHeading() {
        return label;
    }

    /**
     * The life-area note's header: its template.
     */
    public String getHeader() {
        return templateName;
    }

    /**
     * The subjects' values.
     */
    public String getText() {
        return value;
    }

    public String getData() {
        return value;
    }

    /**
     * Whitespace counts as empty: a label of " " with a null value gives false, while one
     * non-blank line in either field gives true.
     */
    public boolean hasContent() {
        return (label != null && !label.trim().isEmpty()) || (value != null && !value.trim().isEmpty());
    }

    public LifeAreaNoteAdapter.NoteColor getNoteColor() {
        return color;
    }

    public Information getCategory() {
        return information;
    }

    public RelatedFactor getRelatedFactor() {
        return relatedFactor;
    }

    /**
     * The expanded state is the continuation flag itself, so continuation notes are the expanded
     * ones.
     */
    public boolean isExpanded() {
        return continuation;
    }

    /**
     * A note that is not a continuation always shows its header, and a continuation shows it only
     * once markAsLatest has run. Nothing clears latest, so an object once marked stays marked.
     */
    public boolean isHeaderVisible() {
        return !continuation || latest;
    }

    /**
     * The same pattern with visible: a continuation hides its date unless setVisible(true) was
     * called.
     */
    public boolean isDateVisible() {
        return !continuation || visible;
    }

    public boolean isAuthorVisible() {
        // Shown whenever setTitle gave a non-null author, even an empty string.
        return author != null;
    }

    /**
     * A saved note that is not signed yet may still be removed by its author.
     */
    public boolean isDeletable() {
        // The answer depends only on the signed flag, so a note that was never marked signed
        // counts as deletable.
        return !signed;
    }

    public boolean hasSecondNote() {
        return secondNote != null;
    }

    public boolean hasSecondary() {
        return hasSecondNote();
    }

    /**
     * Requires a second note: check hasSecondNote first, because this and the other second-note
     * getters throw NullPointerException when secondNote is null.
     */
    public String getSecondTitle() {
        return secondNote.getTitle();
    }

    public String getSecondData() {
        return secondNote.getData();
    }

    public String getSecondAuthor() {
        return secondNote.getAuthor();
    }

    public Date getSecondDate() {
        return secondNote.getDate();
    }

    /**
     * The 2-suffixed getters repeat the Second getters under other names and have the same
     * precondition.
     */
    public String getTitle2() {
        return getSecondTitle();
    }

    public String getText2() {
        return getSecondData();
    }

    public String getAuthor2() {
        return getSecondAuthor();
    }

    public Date getDate2() {
        return getSecondDate();
    }
}
