/*
 * Holds toolbar counters and flags as LiveData: the unread and new-message counts start at 0, the
 * badge starts visible, and lastUpdated starts empty. Values change through the setters. When the
 * view model is cleared, it detaches itself from the listener slot of the RequestUtil singleton.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Date;

import se.priratia.listeners.OnUpdateNewMessageBadgeListener;
import se.priratia.requests.RequestUtil;

public class ToolbarInfoViewModel extends ViewModel implements OnUpdateNewMessageBadgeListener {
    private MutableLiveData<Integer> unreadCount = new MutableLiveData<>();
    private MutableLiveData<Date> lastUpdated = new MutableLiveData<>();
    private MutableLiveData<Integer> newMessageCount;
    private MutableLiveData<Boolean> badgeVisible;

    public ToolbarInfoViewModel() {
        unreadCount.setValue(0);
        newMessageCount = new MutableLiveData<>();
        newMessageCount.setValue(0);
        badgeVisible = new MutableLiveData();
        badgeVisible.setValue(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        RequestUtil r = RequestUtil.getInstance();
        // Clears the slot only while this instance is still the registered listener, so a listener
        // set later by another object is left in place.
        if(r.getListener() == this)
            r.setListener(null);
    }

    public LiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public LiveData<Boolean> getBadgeVisible() {
        return badgeVisible;
    }

    public LiveData<Integer> getNewMessageCount() {
        return newMessageCount;
    }

    public void setUnreadCount(int value) {
        unreadCount.setValue(value);
    }

    public void setBadgeVisible(boolean value) {
        badgeVisible.setValue(value);
    }

    public void setLastUpdated(Date value) { lastUpdated.setValue(value); }
}
