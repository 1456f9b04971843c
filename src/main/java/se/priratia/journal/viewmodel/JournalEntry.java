/*
 * Turns a server note view into a mutable, serializable journal note for display and editing. The
 * constructor copies the note's fields through populateFrom, keeps the original view in noteView,
 * converts each data row into a JournalEntrySubject, and starts the note active, unhighlighted and
 * unpinned. selectNoteTypes must be called separately with the loaded template tree before
 * getNoteTypes returns anything but null. The setters let callers build or adjust an entry field
 * by field, starting from the empty constructor.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import se.priratia.journal.entities.BlacklistDto;
import se.priratia.journal.entities.CreateNoteDto;
import se.priratia.journal.entities.FileInfoDto;
import se.priratia.journal.entities.NoteDataViewDto;
import se.priratia.journal.entities.NoteViewDto;
import se.priratia.journal.enums.LawType;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.utils.FPUtils;

public class JournalEntry implements Serializable {

    private boolean active;
    private boolean signed;
    private boolean createdByResource;
    private LawType law;
    private boolean highlighted;
    private boolean pinned;
    private List<FileInfoDto> connectedFiles;
    private boolean flagged;
    private int templateId;
    private String templateName;
    private int lifeAreaId;
    private String planName;
    private String planType;
    /**
     * Not taken from the dto; it stays false until setEditable is called.
     */
    private boolean editable;

    private Date occurred;
    private Date created;
    private Date signedDate;
    private CreateNoteDto createNoteDto;
    /**
     * The dto constructor does not assign this; only setUuid does.
     */
    private UUID uuid;
    private NoteViewDto noteView;
    private List<JournalEntrySubject> subjects;
    private Date crossedOut;
    private String crossedOutReason;
    private List<BlacklistDto> blacklist;
    private boolean userBlacklisted;
    private int id; // NOT the group id (get if from note view dto)

    private int groupId;
    private int clientId;
    private int typeId;
    private int lawId;
    private boolean hasYoungerSibling;
    private int createdById;
    private boolean hasChildren;
    /**
     * Null when the note has no parent; together with hasChildren it drives isNested.
     */
    private Integer parentId;
    private Integer healthPlanId;
    /**
     * Holds the same template name as templateName at construction, but setTemplateName does not
     * change it.
     */
    private String templateLabel;
    private String templateType;

    private String createdByName;
    private String createdByTitle;
    private String groupName;

    /**
     * Null until selectNoteTypes runs; afterwards the child note types of the matching template.
     */
    private List<JournalNoteType> noteTypes;

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedByTitle(String title) {
        this.createdByTitle = title;
    }

    public void setConnectedFiles(List<FileInfoDto> connectedFiles) {
        this.connectedFiles = connectedFiles;
    }

    public void setCreateNoteDto(CreateNoteDto createNoteDto) {
        this.createNoteDto = createNoteDto;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTemplateName(String s)
    {
        templateName = s;
    }

    public void setSubjects(List<JournalEntrySubject> subjects) {
        this.subjects = subjects;
    }

    public void setOccurred(Date occurred) {
        this.occurred = occurred;
    }

    public void setCreated(Date d)
    {
        created = d;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setEditable(boolean v) {
        editable = v;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getCreatedByTitle() {
        return createdByTitle;
    }

    public List<BlacklistDto> getBlacklist() {
        return blacklist;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public List<JournalNoteType> getNoteTypes() {
        return noteTypes;
    }

    public void setSigned(boolean v) {
        signed = v;
    }

    public int getClientId() {
        return clientId;
    }

    public void setSignedDate(Date signedDate) {
        this.signedDate = signedDate;
    }

    public List<FileInfoDto> getConnectedFiles() {
        return connectedFiles;
    }

    public void setLaw(LawType law) {
        this.law = law;
    }

    public CreateNoteDto getCreateNoteDto() {
        return createNoteDto;
    }

    public Date getCrossedOut() {
        return crossedOut;
    }

    public String getCrossedOutReason() {
        return crossedOutReason;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTemplateName() { return templateName; }

    public List<JournalEntrySubject> getSubjects() {
        return subjects;
    }

    public Date getOccurred() {
        return occurred;
    }

    public Date getCreated() {
        return created;
    }

    public int getLifeAreaId() {
        return lifeAreaId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getId() {
        return id;
    }

    public NoteViewDto getNoteView() {
        return noteView;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanType() {
        return planType;
    }

    public Date getSignedDate() {
        return signedDate;
    }

    /**
     * Copies the display fields from the dto; signed is derived from the sign date rather than
     * read on its own, so a note whose sign date is null counts as unsigned.
     */
    private void populateFrom(NoteViewDto dto) {
        this.id = dto.getID();
        this.groupId = dto.getGroupId();
        this.createdByName = dto.getCreatedByName();
        this.createdByTitle = dto.getCreatedByTitle();
        this.groupName = dto.getGroupName();
        this.signedDate = dto.getSigned();
        this.signed = dto.getSigned() != null;
        this.law = LawHelper.getLawType(dto.getLawName());
        this.created = dto.getCreated();
        this.occurred = dto.getOccurred();
        this.crossedOut = dto.getCrossedOut();
        this.crossedOutReason = dto.getCrossedOutReason();
        this.createdById = dto.getCreatedById();
        this.templateId = dto.getTemplateId();
        this.templateName = dto.getTemplateName();
        this.createdByResource = dto.isCreatedByResource();
        this.flagged = dto.isFlagged();
        this.blacklist = dto.getBlacklist();
        this.userBlacklisted = dto.isUserBlacklisted();
        this.planName = dto.getPlanName();
        this.planType = dto.getPlanType();
        this.connectedFiles = dto.getConnectedFiles();
        // Without data rows, subjects stays null rather than becoming an empty list; every field
        // above is already set by this point.
        if (dto.getData() == null) return;
        // Each data row becomes one JournalEntrySubject, in the order the dto lists them.
        this.subjects = FPUtils.map(dto.getData(), new FPUtils.MapFunction<NoteDataViewDto, JournalEntrySubject>() {
            @Override
            public JournalEntrySubject apply(NoteDataViewDto o) {
                return new JournalEntrySubject(o);
            }
        });

    }

    /**
     * populateFrom and the lines below read the same dto getters for groupId, flagged, blacklist,
     * userBlacklisted and connectedFiles, so these fields are assigned twice from the same source.
     * Fields not read from the dto, such as editable, noteTypes and uuid, keep their defaults.
     */
    public JournalEntry(NoteViewDto dto)
    {
        // New entries start active, unhighlighted and unpinned; only the setters change these.
        this.active = true;
        this.highlighted = false;
        this.pinned = false;
        populateFrom(dto);
        this.noteView = dto;
        this.groupId = dto.getGroupId();
        this.clientId = dto.getClientId();
        this.typeId = dto.getTypeId();
        this.lawId = dto.getLawId();
        this.hasYoungerSibling = dto.hasYoungerSibling();
        this.hasChildren = dto.hasChildren();
        this.parentId = dto.getParentId();
        this.healthPlanId = dto.getHealthPlanId();
        this.templateLabel = dto.getTemplateName();
        this.templateType = dto.getTemplateType();
        this.flagged = dto.isFlagged();
        this.blacklist = dto.getBlacklist();
        this.userBlacklisted = dto.isUserBlacklisted();
        this.lifeAreaId = dto.getLifeAreaId();
        this.connectedFiles = dto.getConnectedFiles();
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTemplateLabel() {
        return templateLabel;
    }

    public String getTemplateType() {
        return templateType;
    }

    public LawType getLaw() {return law;}

    public int getTypeId() {
        return typeId;
    }

    /**
     * True for both a parent (hasChildren) and a child (non-null parentId); a standalone note with
     * no children and a null parentId is not nested.
     */
    public boolean isNested() {
        return hasChildren || parentId != null;
    }

    public boolean hasYoungerSibling() { return hasYoungerSibling; }

    /**
     * Searches the top-level list for the note type whose templateId and noteTypeId both match
     * this entry's templateId and typeId, and stores that type's children; the first match wins.
     * Example: with templateId 4 and typeId 2, a type with template 4 and type 3 is skipped. No
     * match, or an empty list, leaves noteTypes as an empty list, so callers can iterate it
     * without a null check.
     */
    public void selectNoteTypes(List<JournalNoteType> list) {
        // find the relevant templates!
        JournalNoteType note = FPUtils.findFirst(list, new FPUtils.PredicateFunction<JournalNoteType>() {
            @Override
            public boolean test(JournalNoteType journalNoteType) {
                return journalNoteType.getTemplateId() == templateId && journalNoteType.getNoteTypeId() == typeId;
            }
        });
        if (note == null) {
            noteTypes = new ArrayList<>();
        }
        else {
            noteTypes = note.getChildren();
        }
    }

    public boolean isCreatedByResource() {
        return createdByResource;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isUserBlacklisted() {
        return userBlacklisted;
    }

    /**
     * Leaves every field at its default: lists and dates null, flags false, and ids such as id and
     * groupId at 0, since no setter exists for them.
     */
    public JournalEntry()
    {

    }
}
