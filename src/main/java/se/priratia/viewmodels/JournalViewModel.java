/*
 * Loads and holds the journal for the client in the app-wide client LiveData. It keeps all
 * entries, entries with note types applied, distinct template names, distinct codes, note types,
 * journal types, mutual groups and phrase texts. A forever observer on the client clears every
 * list when the client ID changes and calls loadEntries for the new client, and a broadcast
 * receiver re-attaches that observer when the app returns to the foreground. loadEntries sends
 * three requests, chains a note-type request onto the entries request, and drops any reply whose
 * client ID no longer matches the current client. onCleared undoes both registrations.
 */
package se.priratia.viewmodels;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.priratia.MainApp;
import se.priratia.entities.ClientEntity;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnJournalTypesCompleteListener;
import se.priratia.journal.listeners.OnMutualGroupsCompleteListener;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.journal.viewmodel.PhraseText;

public class JournalViewModel extends AndroidViewModel {
    /**
     * The last client seen. loadEntries reads it, and each reply checks its ID against the ID
     * captured when the request was sent.
     */
    private ClientEntity client;
    private MutableLiveData<List<JournalEntry>> entries;
    /**
     * allEntries gets a loaded list as soon as it arrives. entries gets the same list only after
     * note types have been applied to each entry.
     */
    private MutableLiveData<List<JournalEntry>> allEntries;
    private MutableLiveData<List<String>> entryNames;
    private MutableLiveData<List<PhraseText>> phraseTexts;

    private MutableLiveData<List<JournalNoteType>> noteTypes;

    private MutableLiveData<List<JournalType>> journalTypes;

    private MutableLiveData<List<MutualGroup>> mutualGroups;

    private MutableLiveData<List<JournalEntryCode>> entryCodes;
    private Context context;
    private Observer<ClientEntity> clientObserver;
    private BroadcastReceiver foregroundReceiver;

    public JournalViewModel(@NonNull Application application) {
        super(application);
        Log.d("JournalViewModel", "JournalViewModel()");
        context = application.getApplicationContext();
        // Read once here so the journal for an already chosen client can be loaded before any
        // change arrives.
        this.client = MainApp.getInstance().getSharedData().getClientLiveData().getValue();
        this.entries = new MutableLiveData<>();
        this.allEntries = new MutableLiveData<>();
        this.noteTypes = new MutableLiveData<>();
        this.journalTypes = new MutableLiveData<>();
        this.mutualGroups = new MutableLiveData<>();
        this.entryNames = new MutableLiveData<>();
        this.entryCodes = new MutableLiveData<>();
        this.phraseTexts = new MutableLiveData<>();

        clientObserver = new Observer<ClientEntity>() {
            @Override
            public void onChanged(ClientEntity clientEntity) {
                Log.d("JournalViewModel", "onChanged()");
                // IDs are compared with equals, so a new object for the same client only replaces
                // client and keeps the loaded lists. A null on either side counts as a change.
                boolean clientIdChanged = client == null || clientEntity == null
                        || !client.getID().equals(clientEntity.getID());
                client = clientEntity;

                if (clientIdChanged) {
                    Log.d("JournalViewModel", "onChanged() clientIdChanged");
                    allEntries.setValue(new ArrayList<>());
                    entries.setValue(new ArrayList<>());
                    allEntries.setValue(new ArrayList<>());
                    noteTypes.setValue(new ArrayList<>());
                    journalTypes.setValue(new ArrayList<>());
                    mutualGroups.setValue(new ArrayList<>());
                    entryNames.setValue(new ArrayList<>());
                    entryCodes.setValue(new ArrayList<>());
                    phraseTexts.setValue(new ArrayList<>());
                    // After a change to null the lists stay empty and nothing is requested.
                    if(clientEntity != null)
                        loadEntries(false);
                }
            }
        };
        MainApp.getInstance().getSharedData().getClientLiveData().observeForever(clientObserver);
        // The observer sees no change for the client it starts with, so that client's journal is
        // loaded here.
        if (client != null)
            loadEntries(false);

        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach it;
        // onCleared unregisters it.
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("se.priratia.ON_ENTER_FOREGROUND_DONE")) {
                    // Removing before adding makes the add a fresh registration. LiveData sends
                    // the current client to a newly added observer, so onChanged runs again and
                    // reloads if the ID differs from the stored client.
                    MainApp.getInstance().getSharedData().getClientLiveData().removeObserver(JournalViewModel.this.clientObserver);
                    MainApp.getInstance().getSharedData().getClientLiveData().observeForever(JournalViewModel.this.clientObserver);
                }
            }
        };

        // Re-attach the client observer once the app has returned to the foreground
        ContextCompat.registerReceiver(context.getApplicationContext(), foregroundReceiver, new IntentFilter("se.priratia.ON_ENTER_FOREGROUND_DONE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Static, so callers can check without a model. Returns false when there is no current user or
     * no configs.
     */
    public static boolean isJournalEnabled() {
        return MainApp.getInstance().getCurrentUser() != null
                && MainApp.getInstance().getCurrentUser().getConfigs() != null
                && MainApp.getInstance().getCurrentUser().getConfigs().isJournal();
    }

    /**
     * Turns entries into their distinct template names. HashSet removes duplicates but keeps no
     * order, so [A, B, A] becomes a two-name list in no fixed order.
     */
    private void extractEntryNames(List<JournalEntry> entries) {
        if (entryNames == null) {
            entryNames = new MutableLiveData<List<String>>();
        }

        List<String> names = new ArrayList<>();
        for (JournalEntry entry : entries) {
            names.add(entry.getTemplateName());
        }

        HashSet<String> uniqueNames = new HashSet<>(names);
        names.clear();
        names.addAll(uniqueNames);
        entryNames.setValue(names);
    }

    /**
     * Collects every code across all subjects of all entries, skipping null subject or code lists.
     * The TreeMap sorts by code string and keeps the last object for each code, so codes B2, A1,
     * B2 give [A1, B2] with the second B2 object.
     */
    private void extractEntryCodes(List<JournalEntry> entries) {
        Map<String, JournalEntryCode> codes = new TreeMap<>();
        for (JournalEntry entry : entries) {
            if (entry.getSubjects() == null) {
                continue;
            }

            for (JournalEntrySubject subject : entry.getSubjects()) {
                if (subject.getCodes() == null) {
                    continue;
                }
                for (JournalEntryCode code : subject.getCodes()) {
                    codes.put(code.getCode(), code);
                }
            }
        }
        entryCodes.setValue(new ArrayList<>(codes.values()));
    }

    public LiveData<List<PhraseText>> getPhraseTexts() {
        return phraseTexts;
    }

    public LiveData<List<JournalEntry>> getAllEntries() {
        return allEntries;
    }

    /**
     * Does nothing without a client, a context or journal access. cacheOnly goes only to the
     * entries request; journal types and mutual groups are requested in parallel with it.
     */
    public void loadEntries(boolean cacheOnly) {
        if (client != null) {
            // Captured as an int so each reply can tell whether the client changed while the
            // request was out. A reply for an earlier client is dropped.
            int clientId = client.getID();
            if (this.context != null && isJournalEnabled()) {
                JAsyncRequestUtil.getInstance().getJournalEntries(this.context, cacheOnly, client, new OnJournalEntriesCompleteListener() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onComplete(List<JournalEntry> list) {
                        // The replies write with setValue, so they must arrive on the main thread.
                        if (client != null && client.getID().intValue() == clientId) {
                            allEntries.setValue(list);
                            extractEntryNames(list);
                            extractEntryCodes(list);

                            // Note types are fetched only after the entries arrive, because
                            // selectNoteTypes needs both lists. The ID is checked again because
                            // the client can change between the two replies.
                            JAsyncRequestUtil.getInstance().getJournalNoteTypes(client, new OnJournalNoteTypesCompleteListener() {
                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onComplete(List<JournalNoteType> noteTypes) {
                                    if (client != null && client.getID().intValue() == clientId) {
                                        for (JournalEntry entry : list) {
                                            entry.selectNoteTypes(noteTypes);
                                        }

                                        // entries is set only after selectNoteTypes has run on
                                        // each entry, so its observers always get entries with
                                        // note types applied.
                                        entries.setValue(list);
                                        JournalViewModel.this.noteTypes.setValue(noteTypes);
                                    }
                                }
                            });
                        }
                    }
                });

                JAsyncRequestUtil.getInstance().getJournalTypes(client, new OnJournalTypesCompleteListener() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onComplete(List<JournalType> list) {
                        if (client != null && client.getID().intValue() == clientId) {
                            journalTypes.setValue(list);
                        }
                    }
                });

                JAsyncRequestUtil.getInstance().getMutualGroups(client, new OnMutualGroupsCompleteListener() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onComplete(List<MutualGroup> list) {
                        if (client != null && client.getID().intValue() == clientId) {
                            mutualGroups.setValue(list);
                        }
                    }
                });
            }
        }
    }

    /**
     * These setters use setValue and must be called on the main thread. They can overwrite what
     * loadEntries set.
     */
    public void setJournalTypes(List<JournalType> journalTypes) {
        this.journalTypes.setValue(journalTypes);
    }

    public void setMutualGroups(List<MutualGroup> mutualGroups) {
        this.mutualGroups.setValue(mutualGroups);
    }

    public void setPhraseTexts(List<PhraseText> phraseTexts) {
        this.phraseTexts.setValue(phraseTexts);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d("JournalViewModel", "onCleared()");
        // Undoes both registrations from the constructor. Without this, the shared client LiveData
        // and the application context would keep this model alive.
        MainApp.getInstance().getSharedData().getClientLiveData().removeObserver(clientObserver);
        context.getApplicationContext().unregisterReceiver(foregroundReceiver);
    }

    public ClientEntity getClient() {
        return client;
    }

    public LiveData<List<JournalEntry>> getEntries() {
        return entries;
    }

    public LiveData<List<String>> getEntryNames() {
        return entryNames;
    }

    public LiveData<List<JournalNoteType>> getNoteTypes() {
        return noteTypes;
    }

    public LiveData<List<JournalEntryCode>> getEntryCodes() {
        return entryCodes;
    }

    public LiveData<List<JournalType>> getJournalTypes() {
        return journalTypes;
    }

    public LiveData<List<MutualGroup>> getMutualGroups() {
        return mutualGroups;
    }
}
