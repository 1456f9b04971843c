/*
 * Builds a tree of note templates from server template dtos. Each node sorts its subjects by
 * order, turns them into JournalSubject objects with the search words that the shared map holds
 * for each template-subject id, and recurses into child templates, which inherit the parent's note
 * type id.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import se.priratia.journal.entities.SearchWordDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.journal.entities.TemplateSubjectDto;
import se.priratia.utils.FPUtils;

public class JournalNoteType
    implements Serializable
{
    private int templateId;
    private int noteTypeId;

    private String name;
    private int order;
    private String description;
    private List<JournalSubject> subjects;
    private String type;
    private Integer extraLinks;
    private List<JournalNoteType> children;

    public List<JournalNoteType> getChildren() {
        return children;
    }

    public String getDescription() {
        return description;
    }

    public Integer getExtraLinks() {
        return extraLinks;
    }

    public int getTemplateId() {
        return templateId;
    }

    public List<JournalSubject> getSubjects() {
        return subjects;
    }

    public int getNoteTypeId() {
        return noteTypeId;
    }

    public String getName()
    {
        return name;
    }

    public String getType() {
        return type;
    }

    public JournalNoteType(TemplateDto dto, final Map<Integer,List<SearchWordDto>> sw) {
        this.templateId = dto.getID();
        this.name = dto.getName();
        // A missing order becomes 0.
        this.order = dto.getOrder() == null ? 0 : dto.getOrder();
        this.noteTypeId = dto.getNoteTypeId();
        this.description = dto.getDescription();
        this.type = dto.getType();
        this.extraLinks = dto.getExtraLinks();

        // sort subjects by order
        Collections.sort(dto.getSubjects(), new Comparator<TemplateSubjectDto>() {
            @Override
            public int compare(TemplateSubjectDto o1, TemplateSubjectDto o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });

        this.subjects = FPUtils.map(dto.getSubjects(), new FPUtils.MapFunction<TemplateSubjectDto, JournalSubject>() {
            @Override
            public JournalSubject apply(TemplateSubjectDto o) {
                // The map is keyed by template-subject id; a subject with no entry gets an empty
                // list and so ends up with no search words.
                List<SearchWordDto> wrd = sw.get(o.getID());
                if (wrd == null) wrd = new ArrayList<>();
                return new JournalSubject(o, wrd);
            }
        });

        this.children = FPUtils.map(dto.getChildren(), new FPUtils.MapFunction<TemplateDto, JournalNoteType>() {
            @Override
            public JournalNoteType apply(TemplateDto o) {
                // Each child is given the parent's note type id before it is built, so the whole
                // tree carries one noteTypeId, and the same search-word map is passed down.
                o.setNoteTypeId(noteTypeId);
                return new JournalNoteType(o, sw);
            }
        });

    }

    public JournalNoteType() {

    }
}
