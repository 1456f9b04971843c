/*
 * Schedules the planning of a task as deferred WorkManager work. The task is serialized with
 * getGsonWithExclusions into input Data next to the wrapper's auth tokens. The nested Worker,
 * named by getWorkerClass, rebuilds the task in createRequest and passes it to a new
 * PlanTaskWorker, so WorkerRequestPlanTask is always created by the one createWorkerRequest.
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
import se.priratia.requests.workerrequests.WorkerRequestPlanTask;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class PlanTaskWorker extends WorkerWrapper {
    private TaskEntity task;

    public PlanTaskWorker(TaskEntity task) {
        // Both the caller's task and the task restored by createRequest pass Utils.jsonRoundTrip
        // here before reaching the request.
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
        return new WorkerRequestPlanTask(task);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 20;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, TaskEntity task) {
            // The JSON written by the exclusions Gson is all that survives to run time, so the
            // task restored under INPUT_TASK contains only what that instance serialized.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TASK", JSONUtil.getInstance().getGsonWithExclusions().toJson(task));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("PlanTaskWorker", "getWorkerRequest");
            TaskEntity task = (TaskEntity) getInputValue("INPUT_TASK", TaskEntity.class);

            return new PlanTaskWorker(task).createWorkerRequest();
        }
    }
}
