/*
 * Schedules the unbinding of a task as deferred WorkManager work, mirroring BindTaskWorker but
 * producing WorkerRequestUnbindTask. createInputBuilder stores the task JSON from
 * getGsonWithExclusions and the wrapper's auth tokens in input Data. At run time the nested
 * Worker's createRequest restores the task and routes it through a new UnbindTaskWorker to build
 * the request.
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
import se.priratia.requests.workerrequests.WorkerRequestUnbindTask;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class UnbindTaskWorker extends WorkerWrapper {
    private TaskEntity task;

    public UnbindTaskWorker(TaskEntity task) {
        // Whether it is called by the enqueuing code or by createRequest, the stored task is the
        // output of Utils.jsonRoundTrip.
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
        return new WorkerRequestUnbindTask(task);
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
            // The INPUT_TASK key is shared with createRequest below, and the exclusions Gson
            // decides which task fields are written and so restored.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TASK", JSONUtil.getInstance().getGsonWithExclusions().toJson(task));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("TaskBindingWorker", "getWorkerRequest");
            TaskEntity task = (TaskEntity) getInputValue("INPUT_TASK", TaskEntity.class);

            return new UnbindTaskWorker(task).createWorkerRequest();
        }
    }
}
