/*
 * Couples a task entity with a WorkerRequestUpdateTask for direct or WorkManager execution. Unlike
 * the narrower task wrappers, it stores the task under "INPUT_TASK", and the nested Worker must
 * read that same key. Apart from the key and the attempt count, its wrapper and Worker follow the
 * same path: serialize the task and tokens, decode them in the worker, rebuild the request, and
 * let WorkerParent send it.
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
import se.priratia.requests.workerrequests.WorkerRequestUpdateTask;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

/**
 * Sends the full task update. Its request is the only one whose "result" content executeWork
 * and WorkerParent copy out.
 */
public class UpdateTaskWorker extends WorkerWrapper {

    private TaskEntity taskEntity;

    public UpdateTaskWorker(TaskEntity taskEntity) {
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
        // At 25, this is the largest limit among these wrappers. doWork in WorkerParent still
        // applies its own status-based limits from resultForStatus.
        return 25;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUpdateTask(taskEntity);
    }

    public static class Worker extends WorkerParent {

        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder createInputData(RequestAuthTokens authTokens, TaskEntity taskEntity) {
            Data.Builder builder = new Data.Builder();

            // This key differs from the "INPUT_TASK_ENTITY" used by the other task wrappers, so it
            // only pairs with this class's createRequest.
            builder.putString("INPUT_TASK", JSONUtil.getInstance().getGsonWithExclusions().toJson(taskEntity));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("UpdateTaskWorker", "getWorkerRequest");
            TaskEntity taskEntity = getInputValue("INPUT_TASK", TaskEntity.class);
            // buildRequest sets tokens from "INPUT_AUTH" on this request after it is returned,
            // replacing those created by the temporary wrapper.
            WorkerRequest request = new UpdateTaskWorker(taskEntity).createWorkerRequest();
            return request;
        }

    }

}
