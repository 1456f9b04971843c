/*
 * Delivers the WorkManager WorkInfo, from which the receiver reads state and output data.
 */
package se.priratia.listeners;

import androidx.work.WorkInfo;

/**
 * Receives the WorkInfo of queued work once it has finished.
 */
public interface WorkInfoListener {
    void onWorkInfo(WorkInfo workInfo);
}
