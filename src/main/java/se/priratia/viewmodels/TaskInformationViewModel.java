/*
 * Holds the chosen task and the selection option as LiveData. It also holds a plain status and a
 * text filter, which are read and written directly and notify no one.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import se.priratia.entities.TaskEntity;

public class TaskInformationViewModel extends ViewModel {

    private MutableLiveData<TaskSelectionOtions> selection = new MutableLiveData<>();
    private MutableLiveData<TaskEntity> task = new MutableLiveData<>();
    private TaskStatus status;
    private String filter;

    public TaskInformationViewModel() { }

    /**
     * Sets the empty string rather than null, so getFilter returns null only before any setFilter
     * or clearFilter call.
     */
    public void clearFilter() { filter = ""; }
    public LiveData<TaskSelectionOtions> getSelection() {
        return selection;
    }

    public String getFilter() {
        return filter;
    }

    public LiveData<TaskEntity> getTask() {
        return  task;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setSelection(TaskSelectionOtions value) {
        selection.setValue(value);
    }

    public void setFilter(String value) {
        filter = value;
    }

    public void setTask(TaskEntity value) {
        task.setValue(value);
    }

    public void setStatus(TaskStatus value) {
        status = value;
    }

    public enum TaskStatus {
        START,
        REGISTER,
    }

    /**
     * Adds START_UNPLANED and NONE to the values it shares with TaskStatus.
     */
    public enum TaskSelectionOtions {
        START,
        REGISTER,
        START_UNPLANED,
        NONE
    }
}
