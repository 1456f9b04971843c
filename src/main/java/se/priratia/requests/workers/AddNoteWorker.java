/*
 * Runs the upload of a client note as deferred WorkManager work. The outer wrapper keeps the note,
 * and createInputBuilder stores it as JSON with the wrapper's auth tokens in the input Data;
 * getWorkerClass names the nested Worker to execute. At run time the Worker's createRequest reads
 * the note back and wraps it in a new AddNoteWorker only to call createWorkerRequest, so both
 * sides build WorkerRequestAddNote the same way.
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.entities.ClientNoteEntity;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestAddNote;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class AddNoteWorker extends WorkerWrapper {
    private ClientNoteEntity note;

    public AddNoteWorker(ClientNoteEntity note) {
        // Both the enqueuing caller and createRequest come through this constructor, so every note
        // reaches WorkerRequestAddNote after Utils.jsonRoundTrip.
        this.note = Utils.jsonRoundTrip(note, ClientNoteEntity.class);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, note);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestAddNote(note);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_GENERAL";
    }

    @Override
    public int getMaxAttempts() {
        return 8;
    }

    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, ClientNoteEntity note) {
            // The key INPUT_CLIENT_NOTE must match the one read in createRequest, and the JSON
            // counts toward WorkManager's input Data size limit.
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_CLIENT_NOTE", JSONUtil.getInstance().getGson().toJson(note));

            putAuthTokens(builder, authTokens);

            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Log.d("AddNoteWorker", "getWorkerRequest");
            ClientNoteEntity gsonNote = (ClientNoteEntity) getInputValue("INPUT_CLIENT_NOTE", ClientNoteEntity.class);

            return new AddNoteWorker(gsonNote).createWorkerRequest();
        }
    }
}
