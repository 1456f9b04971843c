/*
 * Lets a list of journal entries travel through an Android Parcel.
 */
package se.priratia.journal.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class JournalEntryCollection
    implements Parcelable
{
    List<JournalEntry> entries;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each entry in its Serializable form, since JournalEntry is not
        // Parcelable; the reading constructor must use readList in the same way.
        dest.writeList(entries);
    }

    protected JournalEntryCollection(Parcel in) {
        // A fresh list is needed because readList appends into an existing list.
        entries = new ArrayList<JournalEntry>();
        in.readList(entries, JournalEntry.class.getClassLoader());
    }

    public static final Creator<JournalEntryCollection> CREATOR = new Creator<JournalEntryCollection>() {
        @Override
        public JournalEntryCollection createFromParcel(Parcel in) {
            return new JournalEntryCollection(in);
        }

        @Override
        public JournalEntryCollection[] newArray(int size) {
            return new JournalEntryCollection[size];
        }
    };
}
