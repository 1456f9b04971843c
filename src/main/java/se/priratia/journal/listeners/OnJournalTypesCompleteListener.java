/*
 * Receives journal types mapped from ClientTypeFlatDto, or onFailure, on the main thread.
 */
package se.priratia.journal.listeners;

import java.util.List;

import se.priratia.journal.viewmodel.JournalType;

public interface OnJournalTypesCompleteListener {
    void onFailure();

    void onComplete(List<JournalType> list);
}
