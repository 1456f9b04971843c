package se.priratia.clean.presentation.megafon.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import se.priratia.clean.presentation.general.RxResultWrapper;

/**
 * The chat state of MainActivity: the number of unread messages.
 */
public class MegafonViewModel extends AndroidViewModel {

    private final MutableLiveData<RxResultWrapper<Integer>> unreadCount = new MutableLiveData<>();

    public MegafonViewModel(@NonNull Application application) {
        super(application);
    }

    public void refresh() {
        unreadCount.setValue(RxResultWrapper.loading());
    }

    public LiveData<RxResultWrapper<Integer>> getUnreadCount() {
        return unreadCount;
    }
}
