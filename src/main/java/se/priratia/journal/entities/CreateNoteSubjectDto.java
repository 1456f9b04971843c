/*
 * Carries one subject of a new note: its template subject id, its text data and the selected
 * search word ids. It is built either empty or from a JournalSubject.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import se.priratia.entities.BaseEntity;
import se.priratia.journal.viewmodel.JournalSubject;

public class CreateNoteSubjectDto extends BaseEntity<Integer>
{
    private static final long serialVersionUID = 1L;

    @SerializedName("TemplateSubjectId")
    private int templateSubjectId;

    @SerializedName("Data")
    private String data;

    @SerializedName("SearchWordIds")
    private List<Integer> searchWordIds;

    public String getData() {
        return data;
    }

    public List<Integer> getSearchWordIds() {
        return searchWordIds;
    }

    public int getTemplateSubjectId() {
        return templateSubjectId;
    }

    @Override
    public String getUniqueKey() {
        return this.getClass().getSimpleName();
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSearchWordIds(List<Integer> searchWordIds) {
        this.searchWordIds = searchWordIds;
    }

    public void setTemplateSubjectId(int templateSubjectId) {
        this.templateSubjectId = templateSubjectId;
    }

    /**
     * Copies from a JournalSubject: the subject id becomes the inherited entity id through setID,
     * and the selected ids go into a new ArrayList, so later changes to the subject's selection do
     * not reach this object.
     */
    public CreateNoteSubjectDto(JournalSubject subject)
    {
        setID(subject.getSubjectId());
        this.templateSubjectId = subject.getTemplateSubjectId();
        this.data = subject.getData();
        this.searchWordIds = new ArrayList<>(subject.getSelectedIds());
    }

    /**
     * Leaves every field at its default; values then come only through the setters.
     */
    public CreateNoteSubjectDto()
    {

    }
}
