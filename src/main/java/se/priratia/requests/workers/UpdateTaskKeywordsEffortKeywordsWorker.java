/*
 * Wraps a task entity so that a WorkerRequestUpdateTaskEffortKeywords can either run at once
 * through executeWork or be queued as WorkManager work. The outer class holds the task and builds
 * the input Data. On the queued path, WorkManager creates the nested Worker, which reads the task
 * back from "INPUT_TASK_ENTITY", builds a new outer wrapper and takes its request. WorkerParent
 * then sends that request using the auth tokens stored in the same Data.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.entities.TaskEntity;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestUpdateTaskEffortKeywords;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class UpdateTaskKeywordsEffortKeywordsWorker extends WorkerWrapper {

    private TaskEntity taskEntity;

    public UpdateTaskKeywordsEffortKeywordsWorker(TaskEntity taskEntity) {
        this.taskEntity = Utils.jsonRoundTrip(taskEntity, TaskEntity.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.createInputData(authTokens, taskEntity);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        // This value is handed to the queueing code. The retry decision in WorkerParent.doWork
        // uses its own per-status limits, not this number.
        return 4;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUpdateTaskEffortKeywords(taskEntity);
    }

    public static class Worker extends WorkerParent {

        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder createInputData(RequestAuthTokens authTokens, TaskEntity taskEntity) {
            Data.Builder builder = new Data.Builder();

            // The key must match the one createRequest reads. The task is serialized with the
            // exclusion-aware Gson, while putAuthTokens uses the plain one.
            builder.putString("INPUT_TASK_ENTITY", JSONUtil.getInstance().getGsonWithExclusions().toJson(taskEntity));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("UpdateTaskEKWWorker", "getWorkerRequest");
            TaskEntity taskEntity = getInputValue("INPUT_TASK_ENTITY", TaskEntity.class);
            // The new wrapper's constructor creates fresh tokens, but WorkerParent.buildRequest
            // overwrites them on the returned request with the ones decoded from "INPUT_AUTH".
            WorkerRequest request = new UpdateTaskKeywordsEffortKeywordsWorker(taskEntity).createWorkerRequest();
            return request;
        }

    }
}
