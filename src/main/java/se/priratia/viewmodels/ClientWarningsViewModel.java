/*
 * Holds one SingleLiveEvent, exposed by getWarningsAccepted, that screens sharing this model can
 * trigger and observe.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.ViewModel;

import se.priratia.utils.SingleLiveEvent;

public class ClientWarningsViewModel extends ViewModel {
    private SingleLiveEvent<Void> warnings;

    public ClientWarningsViewModel() {
        warnings = new SingleLiveEvent<Void>();
    }

    public SingleLiveEvent<Void> getWarningsAccepted() {
        return warnings;
    }
}
