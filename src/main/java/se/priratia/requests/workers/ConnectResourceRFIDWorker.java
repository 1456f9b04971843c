/*
 * Schedules connecting an RFID tag to a resource, together with a pin string, as deferred
 * WorkManager work. Both strings go straight into input Data next to the auth tokens, and the
 * nested Worker is named as the class to run. Its createRequest reads them back into a new
 * ConnectResourceRFIDWorker, whose createWorkerRequest returns the
 * WorkerRequestConnectResourceRFID.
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
import se.priratia.requests.workerrequests.WorkerRequestConnectResourceRFID;

public class ConnectResourceRFIDWorker extends WorkerWrapper {
    private String tag;
    private String pin;

    public ConnectResourceRFIDWorker(String tag, String pin) {
        this.tag = tag;
        this.pin = pin;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, tag, pin);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestConnectResourceRFID(tag, pin);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 14;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, String tag, String pin) {
            // INPUT_TAG and INPUT_PIN must stay identical to the keys read in createRequest, or
            // the values come back missing.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_TAG", tag)
                    .putString("INPUT_PIN", pin);

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("ConnResourceRFIDWorker", "getWorkerRequest");
            // Data.getString yields null for an absent key, and that null goes into the new
            // wrapper and the request as is.
            String tag = getInputData().getString("INPUT_TAG");
            String pin = getInputData().getString("INPUT_PIN");

            return new ConnectResourceRFIDWorker(tag, pin).createWorkerRequest();
        }
    }
}
