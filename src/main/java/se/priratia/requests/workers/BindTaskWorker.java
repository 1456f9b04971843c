/*
 * Schedules the binding of a task as deferred WorkManager work. createInputBuilder serializes the
 * task and the wrapper's auth tokens into input Data, and getWorkerClass points WorkManager at the
 * nested Worker. That Worker's createRequest rebuilds the task and hands it to a new
 * BindTaskWorker, whose createWorkerRequest yields the WorkerRequestBindTask.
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
import se.priratia.requests.workerrequests.WorkerRequestBindTask;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class BindTaskWorker extends WorkerWrapper {
    private TaskEntity task;

    public BindTaskWorker(TaskEntity task) {
        // Runs for both the caller's task and the one parsed from input Data, so
        // WorkerRequestBindTask always receives a task that has passed Utils.jsonRoundTrip.
        this.task = Utils.jsonRoundTrip(task, TaskEntity.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, task);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestBindTask(task);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 19;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, TaskEntity task) {
            // Uses getGsonWithExclusions instead of getGson, so the stored JSON holds only what
            // that Gson instance writes. The task rebuilt under the same INPUT_TASK key therefore
            // holds only that as well.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TASK", JSONUtil.getInstance().getGsonWithExclusions().toJson(task));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("TaskBindingWorker", "getWorkerRequest");
            TaskEntity task = (TaskEntity) getInputValue("INPUT_TASK", TaskEntity.class);

            return new BindTaskWorker(task).createWorkerRequest();
        }
    }
}
