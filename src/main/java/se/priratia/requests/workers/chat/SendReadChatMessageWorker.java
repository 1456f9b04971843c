/*
 * Builds background work that marks a chat message as read, identified only by its UUID. The UUID
 * travels through WorkManager Data as its string form under "INPUT_CHAT_MESSAGE", next to the auth
 * tokens. When it runs, the nested Worker parses the string back and rebuilds a wrapper. It then
 * takes the WorkerRequestSendReadChatMessage from that wrapper.
 */
package se.priratia.requests.workers.chat;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.UUID;

import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.chat.WorkerRequestSendReadChatMessage;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.requests.workers.WorkerWrapper;

public class SendReadChatMessageWorker extends WorkerWrapper {
    private UUID messageId;

    public static class Worker extends WorkerParent {

        /**
         * @param context The application {@link Context}
         * @param params Parameters to setup the internal state of this worker
         */
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("SRCMWorker", "getWorkerRequest");
            String sMessageId = getInputData().getString("INPUT_CHAT_MESSAGE");
            // A missing entry becomes a null id instead of an exception, but a present string that
            // is not a valid UUID makes fromString throw IllegalArgumentException.
            UUID messageId = sMessageId == null ? null : UUID.fromString(sMessageId);
            // Goes through a new wrapper so request construction lives only in
            // createWorkerRequest.
            return new SendReadChatMessageWorker(messageId).createWorkerRequest();
        }

        /**
         * messageId must be non-null here, because toString is called on it directly.
         */
        public static Data.Builder buildInputData(RequestAuthTokens authTokens, UUID messageId) {
            Data.Builder input = new Data.Builder();
            // Stored as the canonical UUID text, which is exactly the form UUID.fromString accepts
            // back in createRequest.
            input.putString("INPUT_CHAT_MESSAGE", messageId.toString());
            WorkerParent.putAuthTokens(input, authTokens);
            return input;
        }
    }

    public SendReadChatMessageWorker(UUID messageId) {
        this.messageId = messageId;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        // The inherited authTokens are packed alongside the id, so the worker has credentials
        // without reading them elsewhere.
        return Worker.buildInputData(authTokens, messageId);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_CHAT";
    }

    @Override
    public int getMaxAttempts() {
        return 203;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestSendReadChatMessage(messageId);
    }
}
