/*
 * A plain WorkManager Worker whose doWork only logs a debug line and reports success; it sends no
 * request and reads no input.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ClearQueueWorker extends Worker {

    public ClearQueueWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        Log.d("ClearQueueWorker", "doWork()");
        // Success lets WorkManager treat this work as finished.
        return ListenableWorker.Result.success();
    }
}
