/*
 * Keeps four lists of health plans and a MediatorLiveData that re-publishes whichever list changed
 * last. It also has four plain show flags that change without notifying anyone.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.entities.HealthPlanDto;

public class PlansViewModel extends ViewModel {

    public boolean showActive;
    public boolean showPending;
    public boolean showArchived;
    public boolean showExpired;
    MutableLiveData<List<HealthPlanDto>> activePlans;
    MutableLiveData<List<HealthPlanDto>> pendingPlans;
    MutableLiveData<List<HealthPlanDto>> archivedPlans;
    MutableLiveData<List<HealthPlanDto>> expiredPlans;
    MediatorLiveData<List<HealthPlanDto>> mergedPlans;

    public PlansViewModel() {
        PlansViewModel model = this;
        // Each source's list replaces the merged value as a whole. The lists are not combined, so
        // mergedPlans holds only the most recently delivered list.
        this.mergedPlans = new MediatorLiveData<>();
        this.activePlans = new MutableLiveData<>(new ArrayList<>());
        this.pendingPlans = new MutableLiveData<>(new ArrayList<>());
        this.archivedPlans = new MutableLiveData<>(new ArrayList<>());
        this.expiredPlans = new MutableLiveData<>(new ArrayList<>());

        // Sources are observed only while mergedPlans has an active observer. On first activation
        // each source's starting empty list is passed in the order the sources were added, so
        // expiredPlans' list ends up current.
        this.mergedPlans.addSource(this.activePlans, list -> model.mergedPlans.setValue(list));
        this.mergedPlans.addSource(this.pendingPlans, list -> model.mergedPlans.setValue(list));
        this.mergedPlans.addSource(this.archivedPlans, list -> model.mergedPlans.setValue(list));
        this.mergedPlans.addSource(this.expiredPlans, list -> model.mergedPlans.setValue(list));
    }

    public MediatorLiveData<List<HealthPlanDto>> getMergedPlans() {
        return mergedPlans;
    }

    /**
     * The setters post, so they may run on any thread.
     */
    public void setExpiredPlans(List<HealthPlanDto> plans) {
        this.expiredPlans.postValue(plans);
    }

    public void setArchivedPlans(List<HealthPlanDto> plans) {
        this.archivedPlans.postValue(plans);
    }

    public void setActivePlans(List<HealthPlanDto> plans) {
        this.activePlans.postValue(plans);
    }

    /**
     * Clears all four show flags. No observer is notified, since they are plain fields.
     */
    public void resetFlags() {
        this.showExpired = false;
        this.showArchived = false;
        this.showActive = false;
        this.showPending = false;
    }
}
