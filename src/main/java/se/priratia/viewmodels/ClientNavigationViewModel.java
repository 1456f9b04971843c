/*
 * Lets screens that show one client signal each other through SingleLiveEvent objects for open
 * notes, refresh, close and save, and shares the selected index and the note-file list. Each
 * trigger method calls clear() on its event, and each getter exposes that event as read-only
 * LiveData. One screen triggers an event and the others observe it.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import se.priratia.journal.entities.NoteFileConnectionDto;
import se.priratia.utils.SingleLiveEvent;

public class ClientNavigationViewModel extends ViewModel {

    /**
     * These fields are package-private, so classes in this package can reach the events without
     * the getters.
     */
    SingleLiveEvent<Void> openNotesEvent;
    SingleLiveEvent<Void> refreshEvent;
    SingleLiveEvent<Void> closeEvent;
    SingleLiveEvent<Void> saveEvent;

    MutableLiveData<Integer> selectedIndex;
    MutableLiveData<List<NoteFileConnectionDto>> noteFiles;



    public ClientNavigationViewModel() {
        this.openNotesEvent = new SingleLiveEvent<>();
        this.refreshEvent = new SingleLiveEvent<>();
        this.closeEvent = new SingleLiveEvent<>();
        this.saveEvent = new SingleLiveEvent<>();
        this.selectedIndex = new MutableLiveData<>();
        this.noteFiles = new MutableLiveData<>();
    }

    public LiveData<Void> getSaveEvent() {
        return saveEvent;
    }

    public LiveData<Void> getCloseEvent() {
        return closeEvent;
    }

    /**
     * selectedIndex and noteFiles are exposed as MutableLiveData, so observers may also write them
     * directly.
     */
    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<List<NoteFileConnectionDto>> getNoteFiles() {
        return noteFiles;
    }

    public LiveData<Void> getRefreshEvent() {
        return refreshEvent;
    }

    public LiveData<Void> getOpenNotesEvent() {
        return openNotesEvent;
    }

    /**
     * The visit details reload their task when the visit list opens one (openNotes).
     */
    public LiveData<Void> getReloadTask() {
        // Returns the same object as getOpenNotesEvent, so an observer of either one is notified
        // by openNotes().
        return openNotesEvent;
    }

    /**
     * A changed task reloads the visit list.
     */
    public void notifyTaskChanged() {
        refresh();
    }

    public void refresh() {
        refreshEvent.clear();
    }

    public void close() {
        closeEvent.clear();
    }

    public void save() {
        saveEvent.clear();
    }

    /**
     * Both setters use postValue so they can run off the main thread. If several posts land before
     * the main thread runs, observers see only the last one.
     */
    public void setSelectedIndex(Integer integer) {
        selectedIndex.postValue(integer);
    }

    public void setNoteFiles(List<NoteFileConnectionDto> noteFiles) {
        this.noteFiles.postValue(noteFiles);
    }

    public void openNotes() {
        openNotesEvent.clear();
    }
}
