/*
 * Holds a subject's type string, its settings and its entered data, and dispatches on the type.
 * The type decides which checks apply and which typed wrapper, built around this object, a handler
 * receives. The entered value is the single field data, reached through both getData/setData and
 * getValue/setValue, so a write through either pair is seen by the other. Subclasses share this
 * state, and the type strings compared here must match the stored type exactly, case included.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;

import se.priratia.journal.entities.JournalSubjectDataDate;
import se.priratia.journal.entities.JournalSubjectDataDynamicSearchWord;
import se.priratia.journal.entities.JournalSubjectDataNumber;
import se.priratia.journal.entities.JournalSubjectDataSingleQuestion;
import se.priratia.journal.entities.JournalSubjectDataText;
import se.priratia.journal.interfaces.IJournalSubjectTypeWithDataHandler;

/**
 * What a subject of a note template and a subject of a saved note share: the subject's type, the
 * subject's own data (its settings) and the data entered for it.
 */
public abstract class JournalSubjectTypeWithDataOwner implements Serializable
{
    private String type;
    private String data;
    private String subjectData;
    private boolean deleted;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The data entered for the subject.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The subject's own settings, e.g. the answers of a question.
     */
    public String getSubjectData() {
        return subjectData;
    }

    public void setSubjectData(String subjectData) {
        this.subjectData = subjectData;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Data has been entered.
     */
    public boolean hasValue() {
        // Whitespace-only data counts as no value: "  " trims to empty and gives false, as null
        // does.
        return data != null && !data.trim().isEmpty();
    }

    /**
     * The value entered, as sent to the server.
     */
    public String getValue() {
        return data;
    }

    public void setValue(String value) {
        this.data = value;
    }

    /**
     * A subject whose value is typed or chosen in the note itself (not through search words).
     */
    public boolean isValueField() {
        // The constant is the receiver of equals, so a null type gives false instead of throwing;
        // dynamicsearchword is the one dispatched type that is not a value field.
        return "text".equals(type) || "number".equals(type) || "singlequestion".equals(type) || "date".equals(type);
    }

    /**
     * Text, number and single-question subjects are checked as they are filled in.
     */
    public boolean needsValidation() {
        // A date subject counts as a value field but is not in this list.
        return "text".equals(type) || "number".equals(type) || "singlequestion".equals(type);
    }

    /**
     * Calls the handler's callback of this subject's type with its data; an unknown type calls
     * none.
     */
    public void handleData(IJournalSubjectTypeWithDataHandler handler) {
        // A switch on a null String would throw NullPointerException, so a null type returns here.
        if (type == null)
            return;
        // Each wrapper is given this object itself, and at most one callback runs per call.
        switch (type) {
            case "text":
                handler.onText(new JournalSubjectDataText(this));
                break;
            case "number":
                handler.onNumber(new JournalSubjectDataNumber(this));
                break;
            case "singlequestion":
                handler.onSingleQuestion(new JournalSubjectDataSingleQuestion(this));
                break;
            case "date":
                handler.onDate(new JournalSubjectDataDate(this));
                break;
            case "dynamicsearchword":
                handler.onDynamicSearchWord(new JournalSubjectDataDynamicSearchWord(this));
                break;
        }
    }
}
