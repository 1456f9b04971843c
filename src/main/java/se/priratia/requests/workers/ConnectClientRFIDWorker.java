/*
 * Schedules linking an RFID tag to a client id as deferred WorkManager work. The outer wrapper
 * stores the int id and the tag string directly in input Data beside the auth tokens, with no JSON
 * step. The nested Worker reads both back in createRequest and builds a throwaway
 * ConnectClientRFIDWorker just to produce its WorkerRequestConnectClientRFID.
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
import se.priratia.requests.workerrequests.WorkerRequestConnectClientRFID;

public class ConnectClientRFIDWorker extends WorkerWrapper {
    private String tag;
    private int clientId;

    /**
     * Called both by the enqueuing code and by createRequest, the latter with values read from
     * Data.
     */
    public ConnectClientRFIDWorker(int client, String tag) {
        this.tag = tag;
        clientId = client;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, clientId, tag);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestConnectClientRFID(clientId, tag);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 13;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, int clientId, String tag) {
            // INPUT_CLIENT and INPUT_TAG must stay identical to the keys read in createRequest.
            Data.Builder builder = new Data.Builder()
                    .putInt("INPUT_CLIENT", clientId)
                    .putString("INPUT_TAG", tag);

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("ConnectClientRFIDWorker", "getWorkerRequest");
            // Data.getInt returns the default -1 when INPUT_CLIENT is absent, and getString
            // returns null for a missing INPUT_TAG. Both are passed on to the request without
            // checks.
            int clientId = getInputData().getInt("INPUT_CLIENT", -1);
            String tag = getInputData().getString("INPUT_TAG");

            return new ConnectClientRFIDWorker(clientId, tag).createWorkerRequest();
        }
    }
}
