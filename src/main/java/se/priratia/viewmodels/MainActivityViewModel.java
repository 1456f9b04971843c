/*
 * Holds UI state for the main activity: a loading flag, a dialog-visible flag and a message text,
 * starting as false, false and an empty string. Every setter uses setValue, so callers must be on
 * the main thread.
 */
package se.priratia.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class MainActivityViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading;
    private MutableLiveData<Boolean> dialogVisible;
    private MutableLiveData<String> message;

    public MainActivityViewModel(@NonNull Application application) {
        super(application);
        loading = new MutableLiveData<>(false);
        this.dialogVisible = new MutableLiveData<>(false);
        this.message = new MutableLiveData<>("");
    }

    public void clearMessage() {
        // An empty string, not null, means no message, matching the starting value, so observers
        // can treat an empty string as nothing to show.
        message.setValue("");
    }

    public LiveData<Boolean> getDialogVisible() {
        return dialogVisible;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setDialogVisible(boolean b) {
        this.dialogVisible.setValue(b);
    }

    public void setMessage(String s) {
        this.message.setValue(s);
    }

    public void setLoading(boolean b) {
        loading.setValue(b);
    }

}
