/*
 * Lets a list of note-type trees be passed through an Android Parcel.
 */
package se.priratia.journal.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class JournalNoteTypeCollection
    implements Parcelable
{
    List<JournalNoteType> noteTypes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // JournalNoteType is only Serializable, so writeList writes each element, with its
        // subjects and children, in serialized form; readList below reads them back with the class
        // loader of JournalNoteType.
        dest.writeList(noteTypes);
    }

    protected JournalNoteTypeCollection(Parcel in) {
        // readList appends, so it is given a fresh list.
        noteTypes = new ArrayList<>();
        in.readList(noteTypes, JournalNoteType.class.getClassLoader());
    }

    public static final Creator<JournalNoteTypeCollection> CREATOR = new Creator<JournalNoteTypeCollection>() {
        @Override
        public JournalNoteTypeCollection createFromParcel(Parcel in) {
            return new JournalNoteTypeCollection(in);
        }

        @Override
        public JournalNoteTypeCollection[] newArray(int size) {
            return new JournalNoteTypeCollection[size];
        }
    };
}
