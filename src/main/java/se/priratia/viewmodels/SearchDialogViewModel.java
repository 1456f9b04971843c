/*
 * Keeps a search dialog's state in LiveData: contacts and recipients as lists of key-to-checked
 * pairs, filtered copies of both, two boolean flags and a one-shot message event. Screens read
 * through the LiveData getters and write through the setters, and the methods at the end are
 * second names that forward to the same fields. The constructor observes the application's shared
 * client LiveData forever. When the client changes, reset empties all four lists and lowers both
 * flags, and onCleared removes the observer. The setters use setValue, so they must be called on
 * the main thread.
 */
package se.priratia.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.components.KeyValuePair;
import se.priratia.entities.ClientEntity;
import se.priratia.utils.SingleLiveEvent;

public class SearchDialogViewModel extends AndroidViewModel {
    /**
     * Like contacts, this starts with no value, so getValue returns null until a setter or reset
     * runs; uncheckRecipient and uncheckContact need a list by then.
     */
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> recipients = new MutableLiveData();
    private MutableLiveData<Boolean> emptyState;
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> filteredContacts;
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> filteredRecipients;
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> contacts = new MutableLiveData();
    private MutableLiveData<Boolean> searchEnabled;
    private SingleLiveEvent<Boolean> messageEvent;
    private Observer<ClientEntity> clientObserver;
    private ClientEntity client;

    public SearchDialogViewModel(@NonNull Application application) {
        super(application);
        searchEnabled = new MutableLiveData<>(false);
        emptyState = new MutableLiveData<>(false);
        filteredContacts = new MutableLiveData<>();
        filteredRecipients = new MutableLiveData<>();
        messageEvent = new SingleLiveEvent<>();

        this.clientObserver = new Observer<ClientEntity>() {
            @Override
            public void onChanged(ClientEntity client) {
                // The first non-null client is remembered, and each later change replaces it, so
                // the latest client is the reference for the next comparison.
                if (SearchDialogViewModel.this.client == null && client != null)
                    SearchDialogViewModel.this.client = client;

                // This is a reference comparison, so a different object for the same client still
                // resets. A change to null resets and stores null, and the next non-null client is
                // then taken by the check above without a reset.
                if(SearchDialogViewModel.this.client != client) {
                    SearchDialogViewModel.this.reset();
                    SearchDialogViewModel.this.client = client;
                }
            }
        };
        // observeForever has no lifecycle owner, so the observer stays registered until onCleared
        // removes it. If a client is already set, the observer receives it at once, and the first
        // check adopts it without a reset.
        MainApp.getInstance().getSharedData().getClientLiveData().observeForever(clientObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        MainApp.getInstance().getSharedData().getClientLiveData().removeObserver(clientObserver);
    }

    public void uncheckContact(String contact) {
        // Unchecks every pair whose key equals the argument, duplicates included, by changing the
        // pair in place. Contacts is not set again, so observers are not notified. If no list has
        // been set yet, this throws NullPointerException.
        for (KeyValuePair<String, Boolean> element : contacts.getValue()) {
            if (element.getKey().equals(contact)) {
                element.setValue(false);
            }
        }
    }

    public void uncheckRecipient(String recipient) {
        // Unchecks recipients in place in the same way, and likewise needs a list to be set first.
        for (KeyValuePair<String, Boolean> element : recipients.getValue()) {
            if (element.getKey().equals(recipient)) {
                element.setValue(false);
            }
        }
    }

    public LiveData<List<KeyValuePair<String, Boolean>>> getContacts() {
        return contacts;
    }

    public LiveData<List<KeyValuePair<String, Boolean>>> getRecipients() {
        return recipients;
    }

    public LiveData<Boolean> getSearchEnabled() {
        return searchEnabled;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public SingleLiveEvent<Boolean> getMessageEvent() {
        return messageEvent;
    }

    /**
     * Resets the values of the existing LiveData objects, so observers already attached through
     * the getters are notified. messageEvent is kept.
     */
    public void reset() {
        // Fresh empty lists are set rather than clearing the old ones, so a list an observer
        // already holds keeps its items.
        contacts.setValue(new ArrayList<>());
        recipients.setValue(new ArrayList<>());
        filteredContacts.setValue(new ArrayList<>());
        filteredRecipients.setValue(new ArrayList<>());
        searchEnabled.setValue(false);
        emptyState.setValue(false);
    }

    public void setContacts(List<KeyValuePair<String, Boolean>> value) {
        contacts.setValue(value);
    }

    public void setRecipients(List<KeyValuePair<String, Boolean>> value) {
        recipients.setValue(value);
    }

    public void setSearchEnabled(boolean value) {
        searchEnabled.setValue(value);
    }

    public void setEmptyState(boolean value) {
        emptyState.setValue(value);
    }

    public void setMessageEvent(boolean value) {
        messageEvent.setValue(value);
    }

    public void setFilteredContacts(List<KeyValuePair<String, Boolean>> value) {
        filteredContacts.setValue(value);
    }

    public void setFilteredRecipients(List<KeyValuePair<String, Boolean>> value) {
        filteredRecipients.setValue(value);
    }

    // The search dialog's names for the same lists and flags: the note types are the contacts and
    // the search words the recipients; the filter screen watches searchEnabled (note types
    // changed), emptyState (search words changed) and messageEvent (confirmed).
    public LiveData<List<KeyValuePair<String, Boolean>>> getNoteTypeItems() {
        return contacts;
    }

    public LiveData<List<KeyValuePair<String, Boolean>>> getSearchWordItems() {
        return recipients;
    }

    public void setNoteTypeItems(List<KeyValuePair<String, Boolean>> value) {
        setContacts(value);
    }

    public void setSearchWordItems(List<KeyValuePair<String, Boolean>> value) {
        setRecipients(value);
    }

    public void setInitialNoteTypeItems(List<KeyValuePair<String, Boolean>> value) {
        setFilteredContacts(value);
    }

    public void setInitialSearchWordItems(List<KeyValuePair<String, Boolean>> value) {
        setFilteredRecipients(value);
    }

    public void setNoteTypesChanged(boolean value) {
        setSearchEnabled(value);
    }

    public void setSearchWordsChanged(boolean value) {
        setEmptyState(value);
    }

    public void setConfirmed(boolean value) {
        setMessageEvent(value);
    }
}
