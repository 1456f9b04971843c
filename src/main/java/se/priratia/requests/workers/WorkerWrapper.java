/*
 * Base for request wrappers that either run their WorkerRequest at once through executeWork or
 * turn into a OneTimeWorkRequest for WorkManager. Subclasses supply the request, the input Data
 * builder, the worker class and queue settings, while tokens are captured once at construction. On
 * the queued path, buildInputData must succeed before createWorkRequest, because createWorkRequest
 * reads the inputData field that buildInputData sets.
 */
package se.priratia.requests.workers;

import android.os.BaseBundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

import se.priratia.logging.Logger;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.RequestResult;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestUpdateTask;
import se.priratia.utils.WorkManagerUtils;

public abstract class WorkerWrapper {

    protected Data inputData;
    protected RequestAuthTokens authTokens;

    protected WorkerWrapper() {
        this.authTokens = RequestAuthTokens.create();
    }

    protected abstract Data.Builder createInputBuilder();

    public abstract String getQueueName();

    public abstract int getMaxAttempts();

    protected abstract Class<? extends ListenableWorker> getWorkerClass();

    protected abstract WorkerRequest createWorkerRequest();

    public boolean isReady() {
        return true;
    }

    // Runs the request directly on the calling thread, without WorkManager
    public Data executeWork() {
        // Despite its name, this builder holds the output returned to the caller. Only the full
        // task update puts the server's "result" JSON into it.
        Data.Builder inputData = new Data.Builder();
        try {
            WorkerRequest request = createWorkerRequest();
            request.setAuthTokens(authTokens);
            RequestResult result = request.execute();
            if (request instanceof WorkerRequestUpdateTask) {
                BaseBundle contentData = result.getContentData();
                if (contentData != null) {
                    if (contentData.containsKey("result")) {
                        String taskJson = contentData.getString("result");
                        if (taskJson != null)
                            inputData.putString("task_entity_json", taskJson);
                    }
                }
            }
            WorkManagerUtils.buildResult(result.isSuccess(), inputData, result.getResponseCode());
        } catch (Exception e) {
            // Request failures are caught, so a failing request still yields a Data object here
            // rather than an exception.
            WorkManagerUtils.buildResult(false, inputData, -1);
        }
        return inputData.build();
    }

    public boolean buildInputData() {
        Data.Builder builder = createInputBuilder();
        try {
            this.inputData = builder.build();
            return true;
        } catch (IllegalStateException e) {
            Logger.logWithReporting("Error building input contentData for worker: " + this.getClass().getSimpleName(), e, true, true);
            return false;
        }
    }

    public OneTimeWorkRequest.Builder createWorkRequest() {
        // This uses the inputData from the last successful buildInputData call; before any such
        // call, it is null.
        return new OneTimeWorkRequest.Builder(getWorkerClass()).setInputData(inputData);
    }

}
