/*
 * Holds the journal filter choices and the filter page index. The choices are signed, archived,
 * flagged, type and status filters, and selected journal-type IDs. They are reset whenever the
 * shared current client changes to another object. The constructor observes the app-wide client
 * LiveData forever, and onCleared detaches it because no lifecycle owner would stop that
 * observation. Filter writes use setValue, so apart from setPageIndex they must run on the main
 * thread, as must construction, since both reset and observeForever need it.
 */
package se.priratia.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import se.priratia.MainApp;
import se.priratia.dialogs.SpinnerSearchDialog;
import se.priratia.components.KeyValuePair;
import se.priratia.entities.ClientEntity;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.utils.SingleLiveEvent;

public class JournalFilterViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> signed;
    private MutableLiveData<Boolean> flagged;
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> typeFilters;
    private MutableLiveData<List<KeyValuePair<String, Boolean>>> statusFilters;
    private MutableLiveData<Boolean> archived;
    private MutableLiveData<List<Integer>> selectedIds;
    private MutableLiveData<Integer> pageIndex;
    /**
     * journalTypes is a plain list set from outside; its size serves as the full-set size in
     * hasActiveFilters.
     */
    private List<JournalType> journalTypes;
    private SingleLiveEvent<Void> resetEvent;
    private ClientEntity client;
    private Observer<ClientEntity> clientObserver;

    private MutableLiveData<ClientEntity> clientLive;

    private SpinnerSearchDialog.SpinnerType spinnerType;

    public JournalFilterViewModel(@NonNull Application application) {
        super(application);
        this.signed = new MutableLiveData<>();
        this.archived = new MutableLiveData<>();
        this.flagged = new MutableLiveData<>();
        this.clientLive = new MutableLiveData<>();
        this.resetEvent = new SingleLiveEvent<>();
        this.selectedIds = new MutableLiveData<>();
        this.typeFilters = new MutableLiveData<>();
        this.statusFilters = new MutableLiveData<>();
        this.pageIndex = new MutableLiveData<>();

        // observeForever passes the current client straight to onChanged when one is set, so a
        // model built while a client is shown takes that client without resetting.
        clientObserver = new Observer<ClientEntity>() {
            @Override
            public void onChanged(ClientEntity clientEntity) {
                // client is taken from the first non-null value without a reset, and afterwards
                // follows each value that differs from it.
                if(client == null && clientEntity != null)
                    client = clientEntity;

                // This compares references, not IDs, so a new ClientEntity object for the same
                // client also resets the filters. A change to null resets as well and leaves
                // client null.
                if(client != clientEntity) {
                    // Make sure the filters are reseted when data for a new client is loaded
                    reset();
                    client = clientEntity;
                }
            }
        };
        MainApp.getInstance().getSharedData().getClientLiveData().observeForever(clientObserver);

        // Sets the starting filter values. It runs after any initial onChanged, so the result does
        // not depend on whether a client was already set.
        reset();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // This must pair with the observeForever call in the constructor; otherwise the shared
        // client LiveData keeps this model and its observer alive after it is cleared.
        MainApp.getInstance().getSharedData().getClientLiveData().removeObserver(clientObserver);
    }

    public LiveData<List<KeyValuePair<String, Boolean>>> getTypeFilters() {
        return typeFilters;
    }

    public LiveData<List<KeyValuePair<String, Boolean>>> getStatusFilters() {
        return statusFilters;
    }

    public LiveData<Void> getResetEvent() {
        return resetEvent;
    }

    public LiveData<Boolean> getSigned() {
        return signed;
    }

    public LiveData<List<Integer>> getSelectedIds() {
        return selectedIds;
    }


    public LiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public SpinnerSearchDialog.SpinnerType getSpinnerType() {
        return spinnerType;
    }

    public boolean hasActiveFilters() {

        // Compares counts only. With 5 journal types and 4 selected IDs this is true; with 5
        // selected it is false whatever the IDs are; a null selection never counts.
        boolean idsAddedOrRemoved = selectedIds.getValue() != null
                && journalTypes != null
                && selectedIds.getValue().size() != journalTypes.size();

        // Empty filter lists count as inactive, the same as null.
        return (typeFilters.getValue() != null && !typeFilters.getValue().isEmpty())
                || (statusFilters.getValue() != null && !statusFilters.getValue().isEmpty())
                || (signed.getValue() != null && signed.getValue().booleanValue() == true)
                || (archived.getValue() != null && archived.getValue().booleanValue() == true)
                || (flagged.getValue() != null && flagged.getValue().booleanValue() == true)
                || idsAddedOrRemoved;
    }

    /**
     * pageIndex, spinnerType and journalTypes are not touched here.
     */
    public void reset() {
        this.signed.setValue(false);
        this.archived.setValue(false);
        this.statusFilters.setValue(null);
        this.typeFilters.setValue(null);
        this.selectedIds.setValue(null);
        this.flagged.setValue(true);
        this.resetEvent.clear();
    }

    /**
     * selectedIds is left as it is, unlike in reset.
     */
    public void applyFilters(List<KeyValuePair<String, Boolean>> todoStatuses, List<KeyValuePair<String, Boolean>> noteTypes, boolean signed, boolean archived, boolean flagged) {
        this.statusFilters.setValue(todoStatuses);
        this.typeFilters.setValue(noteTypes);
        this.signed.setValue(signed);
        this.archived.setValue(archived);
        this.flagged.setValue(flagged);
        this.resetEvent.clear();
    }

    public void setJournalTypes(List<JournalType> journalTypes) {
        this.journalTypes = journalTypes;
    }

    public void setTypeFilters(List<KeyValuePair<String, Boolean>> typeFilters) {
        this.typeFilters.setValue(typeFilters);
    }

    public void setStatusFilters(List<KeyValuePair<String, Boolean>> statusFilters) {
        this.statusFilters.setValue(statusFilters);
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds.setValue(selectedIds);
    }

    /**
     * Unlike the other setters this one posts, so it may be called from any thread and the new
     * index arrives later on the main thread.
     */
    public void setPageIndex(int index) {
        this.pageIndex.postValue(index);
    }

    public void setSpinnerType(SpinnerSearchDialog.SpinnerType spinnerType) {
        this.spinnerType = spinnerType;
    }

    public LiveData<Boolean> getArchived() {
        return archived;
    }

    public LiveData<Boolean> getFlagged() {
        return flagged;
    }
}
