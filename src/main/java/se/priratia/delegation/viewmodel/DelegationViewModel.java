package se.priratia.delegation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * The delegation state, shared by the screens of MainActivity.
 */
public class DelegationViewModel extends AndroidViewModel {

    public DelegationViewModel(@NonNull Application application) {
        super(application);
    }
}
