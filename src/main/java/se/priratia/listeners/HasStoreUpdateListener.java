/*
 * Receives the Play Core AppUpdateInfo once a store update is available.
 */
package se.priratia.listeners;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface HasStoreUpdateListener {
    void onUpdateAvailable(AppUpdateInfo appUpdateInfo);
}
