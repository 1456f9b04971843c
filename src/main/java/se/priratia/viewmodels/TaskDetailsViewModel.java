/*
 * Keeps one ManualStartTaskDetailsEntity in LiveData. setDetails stores it with setValue on the
 * main thread, and observers of getDetails receive it; until then the value is null.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import se.priratia.model.ManualStartTaskDetailsEntity;

public class TaskDetailsViewModel extends ViewModel {
    private MutableLiveData<ManualStartTaskDetailsEntity> details = new MutableLiveData<>();

    public LiveData<ManualStartTaskDetailsEntity> getDetails() {
        return details;
    }

    public void setDetails(ManualStartTaskDetailsEntity tasks) {
        details.setValue(tasks);
    }
}
