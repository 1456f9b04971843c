/*
 * The journal's read operations. Each one answers through a listener instead of a return value.
 * JAsyncRequestUtil implements them: it fetches the server's DTOs, turns them into view models and
 * calls the listener on the main thread. The get/fetch pairs differ in content, not in transport:
 * getJournalNoteTypes gives templates with an empty search-word map, while fetchJournalNoteTypes
 * also gathers each subject's search words before answering.
 */
package se.priratia.journal.interfaces;

import android.content.Context;

import se.priratia.entities.ClientEntity;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnJournalTypesCompleteListener;
import se.priratia.journal.listeners.OnMutualGroupsCompleteListener;
import se.priratia.journal.listeners.OnPhraseTextsCompleteListener;

/**
 * The journal's reads.
 */
public interface JAsyncRequests {
    void requestJournalEntries(boolean forceRefresh, OnJournalEntriesCompleteListener listener);

    /**
     * cacheOnly is inverted into the refresh flag. The client's notes still waiting on the device
     * are appended before onComplete.
     */
    void getJournalEntries(Context context, boolean cacheOnly, ClientEntity client, OnJournalEntriesCompleteListener listener);

    void getJournalNoteTypes(ClientEntity client, OnJournalNoteTypesCompleteListener listener);

    void fetchJournalNoteTypes(ClientEntity client, OnJournalNoteTypesCompleteListener listener);

    void getJournalTypes(ClientEntity client, OnJournalTypesCompleteListener listener);

    void getMutualGroups(ClientEntity client, OnMutualGroupsCompleteListener listener);

    void fetchPhraseTexts(int groupId, OnPhraseTextsCompleteListener listener);
}
