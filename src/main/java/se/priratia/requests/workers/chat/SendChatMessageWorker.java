/*
 * Builds background work that sends a chat message to a set of recipients. When the work is
 * enqueued, the outer object writes the recipients entity as JSON under
 * "INPUT_CHAT_MESSAGE_RECIPIENTS", together with the auth tokens. When WorkManager runs the nested
 * Worker, it reads that JSON back and builds a fresh outer instance from it. It then asks that
 * instance for the WorkerRequestSendChatMessage. Both sides therefore produce the request the same
 * way. The key written in buildInputData and read in createRequest must stay identical.
 */
package se.priratia.requests.workers.chat;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.entities.ChatMessageRecipientsEntity;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.chat.WorkerRequestSendChatMessage;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.requests.workers.WorkerWrapper;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class SendChatMessageWorker extends WorkerWrapper {
    private ChatMessageRecipientsEntity recipients;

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
            Log.d("SCMWorker", "getWorkerRequest");
            // Reads the same key that buildInputData writes, so renaming one without the other
            // leaves the worker with no recipients.
            ChatMessageRecipientsEntity chatMessage = (ChatMessageRecipientsEntity) getInputValue("INPUT_CHAT_MESSAGE_RECIPIENTS", ChatMessageRecipientsEntity.class);
            // A temporary wrapper is created only to reuse createWorkerRequest, so the request
            // built at run time matches the one built before enqueueing.
            return new SendChatMessageWorker(chatMessage).createWorkerRequest();
        }

        /**
         * Static so that both the enqueue side and any caller can produce identical input without
         * a wrapper instance.
         */
        public static Data.Builder buildInputData(RequestAuthTokens authTokens, ChatMessageRecipientsEntity recipients) {
            Data.Builder input = new Data.Builder();
            input.putString("INPUT_CHAT_MESSAGE_RECIPIENTS", JSONUtil.getInstance().getGson().toJson(recipients));
            WorkerParent.putAuthTokens(input, authTokens);
            return input;
        }
    }

    public SendChatMessageWorker(ChatMessageRecipientsEntity recipients) {
        // Keeps what Utils.jsonRoundTrip returns rather than the caller's object.
        this.recipients = Utils.jsonRoundTrip(recipients, ChatMessageRecipientsEntity.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        // Uses the authTokens field inherited from WorkerWrapper as it stands at the moment this
        // is called.
        return Worker.buildInputData(authTokens, recipients);
    }

    @Override
    public String getQueueName() {
        // Shared with SendReadChatMessageWorker, so both kinds of chat work go through the same
        // queue name.
        return "QUEUE_CHAT";
    }

    @Override
    public int getMaxAttempts() {
        return 202;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestSendChatMessage(recipients);
    }
}
