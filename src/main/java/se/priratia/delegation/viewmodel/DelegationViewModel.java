/*
 * Loads the user's delegation resolutions through RequestUtil and splits them by isSigned into two
 * LiveData lists. Screens scoped to the activity read the lists and the selection from the same
 * instance. selectResolution searches both lists for an id and publishes the match as the selected
 * resolution. Selection only works after loadResolutions has delivered, because it reads the
 * lists' current values.
 */
package se.priratia.delegation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.entities.UserEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;

/**
 * The delegation state, shared by the screens of MainActivity: the user's delegation
 * resolutions, split into unsigned and signed, and the one selected for its information dialog.
 */
public class DelegationViewModel extends AndroidViewModel {

    /**
     * Null until the first load delivers; selectResolution skips a list that is still null.
     */
    private final MutableLiveData<List<DelegationResolution>> unsignedResolutions = new MutableLiveData<>();
    private final MutableLiveData<List<DelegationResolution>> signedResolutions = new MutableLiveData<>();
    private final MutableLiveData<DelegationResolution> selectedResolution = new MutableLiveData<>();

    public DelegationViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Delegation signing is on in the user's configs.
     */
    public static boolean isDelegationEnabled() {
        UserEntity user = MainApp.getInstance().getCurrentUser();
        // Any missing link, whether the user or the configs, reads as disabled.
        return user != null && user.getConfigs() != null && user.getConfigs().isDelegationSigning();
    }

    public void loadResolutions() {
        RequestUtil.getInstance().getDelegationResolutions(true, (requestCode, responseCode, result) -> {
            // A response without a result bundle or cached data leaves both lists as they were.
            if (result == null)
                return;
            CacheableData data = (CacheableData) result.getSerializable("cached_data");
            if (data == null)
                return;

            List<DelegationResolution> unsigned = new ArrayList<>();
            List<DelegationResolution> signed = new ArrayList<>();
            // Every entity in the collection is cast to DelegationResolution; each goes to exactly
            // one list.
            for (IEntity entity : (EntityCollection) data.getObject()) {
                DelegationResolution resolution = (DelegationResolution) entity;
                (resolution.isSigned() ? signed : unsigned).add(resolution);
            }
            // postValue can be called from any thread and delivers on the main thread. The two
            // lists are posted separately, so an observer may briefly see the new unsigned list
            // with the old signed one.
            unsignedResolutions.postValue(unsigned);
            signedResolutions.postValue(signed);
        });
    }

    public LiveData<List<DelegationResolution>> getUnsignedResolutions() {
        return unsignedResolutions;
    }

    public LiveData<List<DelegationResolution>> getSignedResolutions() {
        return signedResolutions;
    }

    /**
     * Selects the resolution with that id, signed or not, for the information dialog and the sign
     * screen.
     */
    public void selectResolution(int delegationId) {
        // The unsigned list is searched before the signed one, and the loops do not stop at a
        // match. If id 7 appeared in both lists, the signed resolution would end up selected.
        for (LiveData<List<DelegationResolution>> resolutions : Arrays.asList(unsignedResolutions, signedResolutions)) {
            if (resolutions.getValue() == null)
                continue;
            for (DelegationResolution resolution : resolutions.getValue()) {
                // setValue means this must run on the main thread.
                if (resolution.getID() == delegationId)
                    selectedResolution.setValue(resolution);
            }
        }
    }

    public LiveData<DelegationResolution> getSelectedResolution() {
        return selectedResolution;
    }
}
