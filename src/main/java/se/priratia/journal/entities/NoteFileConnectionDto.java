/*
 * Gson fills the note id from the NoteId key, and with no setter, deserialization is the only way
 * the field gets a value.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A journal note that a file is connected to.
 */
public class NoteFileConnectionDto implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("NoteId")
    private int noteId;

    public int getNoteId() {
        return noteId;
    }
}
