/*
 * RequestUtil's dataListener leaves onEnqueued empty, marks cached lists stale in onSucceeded, and
 * passes a null onFailed data on as RESULT_ERROR.
 */
package se.priratia.listeners;

import androidx.work.Data;

import java.util.UUID;

/**
 * Outcome of a background write run by WorkManagerUtils.runWorker: onEnqueued when it was queued
 * for later, then onSucceeded or onFailed with the worker's output data (response code and
 * completion flag).
 */
public interface WorkCompletionListener {
    void onEnqueued(UUID uuid);

    void onSucceeded(Data data, UUID uuid);

    void onFailed(Data data);
}
