/*
 * Schedules the creation of an activity from a TaskEntityDto as deferred WorkManager work. The DTO
 * is written as JSON with getGson into input Data, along with the wrapper's auth tokens. When the
 * nested Worker runs, createRequest parses it back through getInputValue and builds a new
 * CreateActivityWorker, whose createWorkerRequest returns the WorkerRequestCreateActivity.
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
import se.priratia.requests.workerrequests.WorkerRequestCreateActivity;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class CreateActivityWorker extends WorkerWrapper {
    private TaskEntityDto taskDto;

    public CreateActivityWorker(TaskEntityDto taskDto) {
        // Each DTO, whether it comes from the caller or from stored input, passes
        // Utils.jsonRoundTrip before any request sees it.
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
        return new WorkerRequestCreateActivity(taskDto);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        // Returns the same 47 as UpdateActivityWorker, which carries the same DTO type.
        return 47;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, TaskEntityDto taskDto) {
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TASK", JSONUtil.getInstance().getGson().toJson(taskDto));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("CreateActivityWorker", "getWorkerRequest");
            // Reads back under the same INPUT_TASK key that buildInputData wrote; renaming one
            // side alone breaks the round trip.
            TaskEntityDto gsonTask = (TaskEntityDto) getInputValue("INPUT_TASK", TaskEntityDto.class);

            return new CreateActivityWorker(gsonTask).createWorkerRequest();
        }
    }
}
