/*
 * Schedules sending a mobile log event as deferred WorkManager work, on its own queue name,
 * QUEUE_LOG, rather than QUEUE_GENERAL. The event is stored as JSON via getGson, with the
 * wrapper's auth tokens, in input Data. The nested Worker's createRequest rebuilds the
 * LogMobileEntity and lets a new LogMobileEventWorker create the WorkerRequestLogMobileEvent.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.entities.LogMobileEntity;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestLogMobileEvent;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class LogMobileEventWorker extends WorkerWrapper {
    private LogMobileEntity logEvent;

    public LogMobileEventWorker(LogMobileEntity logEvent) {
        // Runs for events from the caller and for events read back from input Data alike, so the
        // request always gets a Utils.jsonRoundTrip result.
        this.logEvent = Utils.jsonRoundTrip(logEvent, LogMobileEntity.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, logEvent);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestLogMobileEvent(logEvent);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_LOG";
    }

    @Override
    public int getMaxAttempts() {
        // Returns 0, where the general-queue workers return positive limits such as 8 or 47.
        return 0;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, LogMobileEntity logEvent) {
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_LOG_EVENT", JSONUtil.getInstance().getGson().toJson(logEvent));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("LogMobileEvent", "getWorkerRequest");
            // Must read the same INPUT_LOG_EVENT key that buildInputData writes.
            LogMobileEntity gsonLogEvent = (LogMobileEntity) getInputValue("INPUT_LOG_EVENT", LogMobileEntity.class);

            return new LogMobileEventWorker(gsonLogEvent).createWorkerRequest();
        }
    }
}
