/*
 * Schedules an update of an activity described by a TaskEntityDto as deferred WorkManager work.
 * createInputBuilder writes the DTO as JSON from getGson, plus the wrapper's auth tokens, into
 * input Data. The nested Worker, when run, restores the DTO via getInputValue and lets a new
 * UpdateActivityWorker produce the WorkerRequestUpdateActivity.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.entities.TaskEntityDto;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestUpdateActivity;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class UpdateActivityWorker extends WorkerWrapper {
    private TaskEntityDto taskDto;

    public UpdateActivityWorker(TaskEntityDto taskDto) {
        // Shared by enqueue and by createRequest, so the DTO that any request sees has passed
        // Utils.jsonRoundTrip.
        this.taskDto = Utils.jsonRoundTrip(taskDto, TaskEntityDto.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, taskDto);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUpdateActivity(taskDto);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 47;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, TaskEntityDto taskDto) {
            // The JSON string counts toward WorkManager's input Data size limit, so a large DTO
            // can fail when the Data is built.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TASK", JSONUtil.getInstance().getGson().toJson(taskDto));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("UpdateActivityWorker", "getWorkerRequest");
            // Must use the same INPUT_TASK key that buildInputData writes.
            TaskEntityDto gsonTask = (TaskEntityDto) getInputValue("INPUT_TASK", TaskEntityDto.class);

            return new UpdateActivityWorker(gsonTask).createWorkerRequest();
        }
    }
}
