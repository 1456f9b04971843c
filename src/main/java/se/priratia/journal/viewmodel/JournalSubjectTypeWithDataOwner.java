package se.priratia.journal.viewmodel;

import java.io.Serializable;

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
        return data != null && !data.trim().isEmpty();
    }
}
