/*
 * Setup and connectivity callbacks that BaseFragment implements and subclasses override.
 */
package se.priratia.fragments.management;

import android.os.Bundle;

public interface IBaseFragment {
    void setUp(Bundle savedInstanceState);
    void onInternetConnected();
    void onInternetDisconnected();
}
