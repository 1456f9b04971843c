/*
 * Holds a note id, a resource id and a resource name, read and written by Gson under the
 * SerializedName keys, with no checks. getUniqueKey returns only the simple class name and uses no
 * field, so all instances share one key.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class BlacklistDto extends BaseEntity<Integer>
{
    @SerializedName("NoteId")
    private int noteId;

    @SerializedName("ResourceId")
    private int resourceId;

    @SerializedName("ResourceName")
    private String resourceName;

    public int getNoteId() {
        return noteId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public String getUniqueKey() {
        return this.getClass().getSimpleName();
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
