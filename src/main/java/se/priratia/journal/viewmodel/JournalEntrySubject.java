/*
 * A subject row of a journal note with its selected search-word codes and title. It is built
 * either from a subject being edited in a template form or from a subject row of a saved note.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.entities.NoteDataViewDto;
import se.priratia.journal.entities.NoteSearchWordViewDto;
import se.priratia.utils.FPUtils;

public class JournalEntrySubject
    extends JournalSubjectTypeWithDataOwner
    implements Serializable
{
    private List<JournalEntryCode> codes;
    private String title;
    private int orderId;

    public JournalEntrySubject(JournalSubject s) {
        // Codes follow the iteration order of the selected id set, and each id is resolved against
        // the subject's own search-word tree; orderId is not set on this path and stays 0.
        this.codes = FPUtils.map(new ArrayList<Integer>(s.getSelectedIds()), new FPUtils.MapFunction<Integer, JournalEntryCode>() {
            @Override
            public JournalEntryCode apply(Integer o) {
                return new JournalEntryCode(o, s.getSearchWords());
            }
        });
        this.title = s.getName2();
        setData(s.getData());
        setSubjectData(s.getSubjectData());
        setType(s.getType());
        setDeleted(s.isDeleted2());
    }

    public List<JournalEntryCode> getCodes() {
        return codes;
    }

    public String getTitle() {
        return title;
    }

    public JournalEntrySubject(NoteDataViewDto dto)
    {
        this.codes = FPUtils.map(dto.getSearchWords(), new FPUtils.MapFunction<NoteSearchWordViewDto, JournalEntryCode>() {
            @Override
            public JournalEntryCode apply(NoteSearchWordViewDto o) {
                return new JournalEntryCode(o);
            }
        });
        this.title = dto.getTitle();
        this.orderId = dto.getOrderId();
        setData(dto.getData());
        // Subject data and the deleted flag come from the nested subject, not from the row itself.
        setSubjectData(dto.getSubject().getData());
        setType(dto.getType());
        setDeleted(dto.getSubject().isDeleted());
    }
}
