/*
 * Lets a WorkerRequestUpdateTaskTitle for a task entity run either directly or through
 * WorkManager. The wrapper stores the task and produces input Data holding its JSON and the auth
 * tokens. The nested Worker reads that Data back when WorkManager runs it and asks a fresh wrapper
 * for the request. WorkerParent sends the request and maps the response to a WorkManager Result.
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
import se.priratia.requests.workerrequests.WorkerRequestUpdateTaskTitle;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class UpdateTaskTitleWorker extends WorkerWrapper {

    private TaskEntity taskEntity;

    public UpdateTaskTitleWorker(TaskEntity taskEntity) {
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
        // Six is higher than the four returned by the keyword and participant wrappers. In the
        // shown code, doWork still bases its retries on status-code limits rather than on this
        // number.
        return 6;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUpdateTaskTitle(taskEntity);
    }

    public static class Worker extends WorkerParent {

        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder createInputData(RequestAuthTokens authTokens, TaskEntity taskEntity) {
            Data.Builder builder = new Data.Builder();

            builder.putString("INPUT_TASK_ENTITY", JSONUtil.getInstance().getGsonWithExclusions().toJson(taskEntity));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("UpdateTaskTitleWorker", "getWorkerRequest");
            TaskEntity taskEntity = getInputValue("INPUT_TASK_ENTITY", TaskEntity.class);
            // Only the request is kept. The temporary wrapper exists to reach createWorkerRequest,
            // and buildRequest replaces its tokens afterwards.
            WorkerRequest request = new UpdateTaskTitleWorker(taskEntity).createWorkerRequest();
            return request;
        }

    }
}
