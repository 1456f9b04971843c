/*
 * Holds the navigation arguments for the note file screen, read from a Bundle into a map under the
 * key "conntectedFiles". fromBundle requires that key to be present with a non-null array and
 * throws IllegalArgumentException otherwise. getConnectedFiles reads the array back out of the
 * map.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.HashMap;

import se.priratia.journal.entities.FileInfoDto;

public class JournalNoteFileFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private JournalNoteFileFragmentArgs() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static JournalNoteFileFragmentArgs fromBundle(@NonNull Bundle bundle) {
        JournalNoteFileFragmentArgs __result = new JournalNoteFileFragmentArgs();
        // Lets the bundle unmarshal FileInfoDto, an app class that the default class loader may
        // not find.
        bundle.setClassLoader(JournalNoteFileFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("conntectedFiles")) {
            FileInfoDto[] conntectedFiles;
            Parcelable[] __array = bundle.getParcelableArray("conntectedFiles");
            if (__array != null) {
                conntectedFiles = new FileInfoDto[__array.length];
                // getParcelableArray returns Parcelable[], which can't be cast to FileInfoDto[],
                // so the elements are copied into a typed array; an element of another type makes
                // arraycopy throw ArrayStoreException.
                System.arraycopy(__array, 0, conntectedFiles, 0, __array.length);
            } else {
                conntectedFiles = null;
            }
            if (conntectedFiles == null) {
                throw new IllegalArgumentException("Argument \"conntectedFiles\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("conntectedFiles", conntectedFiles);
        } else {
            throw new IllegalArgumentException("Required argument \"conntectedFiles\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public FileInfoDto[] getConnectedFiles() {
        return (FileInfoDto[]) arguments.get("conntectedFiles");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        JournalNoteFileFragmentArgs that = (JournalNoteFileFragmentArgs) object;
        if (arguments.containsKey("conntectedFiles") != that.arguments.containsKey("conntectedFiles")) {
            return false;
        }
        if (getConnectedFiles() != null ? !getConnectedFiles().equals(that.getConnectedFiles()) : that.getConnectedFiles() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Hashes the array by its contents through Arrays.hashCode.
        result = 31 * result + (Arrays.hashCode(getConnectedFiles()));
        return result;
    }

    @Override
    public String toString() {
        // Concatenating the array prints its type and identity hash, not its elements.
        return "JournalNoteFileFragmentArgs{"
            + "conntectedFiles=" + getConnectedFiles()
            + "}";
    }

    public static final class Builder {
    }
}
