/*
 * Schedules unbooking a task for a user id as deferred WorkManager work. Two ints, the task id and
 * the uid, go directly into input Data beside the wrapper's auth tokens, without JSON. The nested
 * Worker's createRequest reads them back and builds a new UnbookTaskWorker only to call
 * createWorkerRequest for the WorkerRequestUnbookTask.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestUnbookTask;

public class UnbookTaskWorker extends WorkerWrapper {
    private int taskId;
    private int uid;

    /**
     * Used both when enqueuing and from createRequest, so the fields hold either the caller's ids
     * or the ones restored from Data.
     */
    public UnbookTaskWorker(int taskId, int uid) {
        this.taskId = taskId;
        this.uid = uid;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, taskId, uid);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUnbookTask(taskId, uid);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 28;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, int taskId, int uid) {
            // INPUT_TASK here holds an int, not task JSON as in the task workers. Each Worker gets
            // its own input Data, so the keys do not collide.
            Data.Builder builder = new Data.Builder()
                    .putInt("INPUT_TASK", taskId)
                    .putInt("INPUT_UID", uid);

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("UnbookTaskWorker", "getWorkerRequest");
            // A missing key yields -1 from Data.getInt, which is then sent on as the id; for
            // example, absent INPUT_UID gives a request for the task id with uid -1.
            int taskId = getInputData().getInt("INPUT_TASK", -1);
            int uid = getInputData().getInt("INPUT_UID", -1);

            return new UnbookTaskWorker(taskId, uid).createWorkerRequest();
        }
    }
}
