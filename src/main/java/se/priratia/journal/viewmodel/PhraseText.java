/*
 * Holds one phrase. Title and text are fixed, and the expanded flag is the only state that
 * changes, set by callers to show or hide the text.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;

import se.priratia.journal.entities.PhraseTextDto;

/**
 * A ready phrase that can be put into a note's text; shown collapsed to its title.
 */
public class PhraseText implements Serializable
{
    private final String title;
    private final String text;
    private boolean expanded;
    private int journalTypeId;
    private int templateSubjectId;
    private String law;

    public PhraseText(String title, String text) {
        this.title = title;
        this.text = text;
    }

    /**
     * Built from a DTO, the phrase also records the journal type, template subject and law it
     * applies to; the two-argument constructor leaves these at 0, 0 and null.
     */
    public PhraseText(PhraseTextDto dto) {
        this(dto.getTitle(), dto.getText());
        this.journalTypeId = dto.getJournalTypeId();
        this.templateSubjectId = dto.getTemplateSubjectId();
        this.law = dto.getLaw();
    }

    /**
     * The journal type the text is written for; 0 for any.
     */
    public int getJournalTypeId() {
        return journalTypeId;
    }

    public int getTemplateSubjectId() {
        return templateSubjectId;
    }

    public String getLaw() {
        return law;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
