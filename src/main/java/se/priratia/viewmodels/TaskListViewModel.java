/*
 * Holds task list state as LiveData fields: visibility filters, page position, the selected
 * resource and index, a resource list, a group filter, and three single-shot events for apply,
 * clear and close. Most methods are plain setValue setters and LiveData getters over one field
 * each. The filters for cancelled and previous visits are instead loaded from application
 * preferences, inverted and stored. Fields given values in the constructor start in a defined
 * state. scrollPosition, refreshTrigger, selectedResource, resources and groupFilter start empty,
 * and their getValue returns null until set.
 */
package se.priratia.viewmodels;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import se.priratia.MainApp;
import se.priratia.entities.ResourceEntity;
import se.priratia.utils.SingleLiveEvent;

public class TaskListViewModel extends ViewModel {
    private MutableLiveData<Boolean> hidePreviousVisits;
    private MutableLiveData<Pair<Integer, Integer>> pageInfo;
    private MutableLiveData<Boolean> refreshEnabled;
    private MutableLiveData<Void> refreshTrigger;
    private MutableLiveData<Integer> selectedIndex;
    private MutableLiveData<Integer> scrollPosition;
    private MutableLiveData<ResourceEntity> selectedResource;
    private SingleLiveEvent<Void> applyEvent;
    private SingleLiveEvent<Void> clearEvent;
    private SingleLiveEvent<Void> closeEvent;
    private MutableLiveData<List<ResourceEntity>> resources;
    private MutableLiveData<Boolean> hideCancelledVisits;
    private MutableLiveData<Boolean> hasNextPage;
    private MutableLiveData<Pair<Integer, Integer>> groupFilter;
    private MutableLiveData<Boolean> hasSelection;
    private MutableLiveData<Boolean> viewReady;


    public TaskListViewModel() {
        hidePreviousVisits = new MutableLiveData<>(false);
        refreshEnabled = new MutableLiveData<>(true);
        // Both parts start at -1, so observers see (-1, -1) until setPageInfo stores a real page
        // index and pagination id.
        pageInfo = new MutableLiveData<>(new Pair<>(-1, -1));
        selectedIndex = new MutableLiveData<>(0);
        scrollPosition = new MutableLiveData<>();
        refreshTrigger = new MutableLiveData<>();
        selectedResource = new MutableLiveData<>();
        applyEvent = new SingleLiveEvent<>();
        clearEvent = new SingleLiveEvent<>();
        closeEvent = new SingleLiveEvent<>();
        resources = new MutableLiveData<>();
        hideCancelledVisits = new MutableLiveData<>(false);
        hasNextPage = new MutableLiveData<>(false);
        // No initial value: a page keeps the group of its arguments until a filter is chosen.
        groupFilter = new MutableLiveData<>();
        hasSelection = new MutableLiveData<>(false);
        viewReady = new MutableLiveData<>(false);
    }

    public void setResources(List<ResourceEntity> value) {
        resources.setValue(value);
    }

    public void setSelectedIndex(int index) {
        selectedIndex.setValue(index);
    }

    public boolean loadHideCancelled() {
        // The preference stores whether to show cancelled visits, while the field holds whether to
        // hide them. For example, a stored true gives hideCancelledVisits false and a return value
        // of false.
        boolean showCancelled = MainApp.getInstance().getPreferenceBoolean("show_cancelled_visits");
        hideCancelledVisits.setValue(!showCancelled);
        // getValue right after setValue returns the value just set, because setValue updates
        // synchronously on the calling thread, which LiveData requires to be the main thread.
        return hideCancelledVisits.getValue();
    }

    public boolean loadHidePrevious() {
        boolean showPrevous = MainApp.getInstance().getPreferenceBoolean("show_previous_visits");
        // This is the same inversion as in loadHideCancelled, applied to previous visits.
        hidePreviousVisits.setValue(!showPrevous);
        return hidePreviousVisits.getValue();
    }

    public void setScrollPosition(int value) {
        scrollPosition.setValue(value);
    }

    public void clearRefresh() {
        // Setting null still counts as a new value, so each call notifies refreshTrigger's
        // observers even though the Void payload is always null.
        refreshTrigger.setValue(null);
    }

    public void setSelectedResource(ResourceEntity value) { selectedResource.setValue(value); }

    public void notifyApplyAndClear() { applyEvent.clear(); clearEvent.clear(); }

    public void setPageInfo(Integer pageIndex, Integer paginationId) {
        pageInfo.setValue(new Pair<>(pageIndex, paginationId));
    }

    public LiveData<Pair<Integer, Integer>> getPageInfo() {
        return pageInfo;
    }

    public LiveData<List<ResourceEntity>> getResources() {
        return resources;
    }

    /**
     * The close event is exposed under the name dismiss; closeDialog is the method that acts on
     * it.
     */
    public LiveData<Void> getDismissEvent() {
        return closeEvent;
    }

    public LiveData<Integer> getScrollPosition() {
        return scrollPosition;
    }

    public LiveData<Void> getRefreshTrigger() {
        return refreshTrigger;
    }

    public LiveData<ResourceEntity> getSelectedResource() {
        return selectedResource;
    }

    public LiveData<Void> getClearEvent() {
        return clearEvent;
    }

    public LiveData<Void> getApplyEvent() {
        return applyEvent;
    }

    public LiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public LiveData<Boolean> getHideCancelled() {
        return hideCancelledVisits;
    }

    public LiveData<Boolean> getHidePrevious() {
        return hidePreviousVisits;
    }

    public LiveData<Boolean> getHasNextPage() {
        return hasNextPage;
    }

    public LiveData<Boolean> getRefreshEnabled() {
        return refreshEnabled;
    }


    public void setHasNextPage(boolean value) {
        hasNextPage.setValue(value);
    }

    public void closeDialog() {
        // Refresh is switched off before the close event is acted on, so close-event observers
        // that read refreshEnabled already get false.
        refreshEnabled.setValue(false);
        closeEvent.clear();
    }

    public void setRefreshEnabled(boolean value) {
        refreshEnabled.setValue(value);
    }

    /**
     * The group filter of the group page: first the group id, second the team id (-1 for the
     * whole group).
     */
    public void setGroupFilter(int groupId, int teamId) {
        groupFilter.setValue(new Pair<>(groupId, teamId));
    }

    public LiveData<Pair<Integer, Integer>> getGroupFilter() {
        return groupFilter;
    }

    /**
     * Whether visits are checked while planning.
     */
    public void setHasSelection(boolean value) {
        hasSelection.setValue(value);
    }

    public LiveData<Boolean> getHasSelection() {
        return hasSelection;
    }

    /**
     * A page's list view exists.
     */
    public void setViewReady(boolean value) {
        viewReady.setValue(value);
    }

    public LiveData<Boolean> getViewReady() {
        return viewReady;
    }
}
