/*
 * Describes one journal HTTP write as something WorkerWrapper can run: the method, the path, the
 * JSON body and an optional tag. createInputBuilder packs these into WorkManager input Data under
 * the INPUT_ keys, together with the auth tokens. When WorkManager runs the nested Worker, it
 * reads those keys back, rebuilds a JournalNoteWorker and asks it for the WorkerRequest that makes
 * the call. The queue name and the attempt limit are given to WorkerWrapper through the overrides.
 */
package se.priratia.journal.requests;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.requests.workers.WorkerWrapper;

/**
 * One write of the journal (a note created, signed, deleted, flagged or crossed out): the HTTP
 * method, the path under the API and the JSON body, sent at once or queued in QUEUE_JOURNAL.
 */
public class JournalNoteWorker extends WorkerWrapper {
    private final String method;
    private final String path;
    private final String body;
    /**
     * Null unless withTag was called; it must be set before createWorkRequest, which reads it.
     */
    private String tag;

    public JournalNoteWorker(String method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    /**
     * Queued work carries the tag, so a note sent again finds its earlier queued send.
     */
    public JournalNoteWorker withTag(String tag) {
        // Returns this so the call chains onto the constructor, as sendNote does.
        this.tag = tag;
        return this;
    }

    @Override
    public OneTimeWorkRequest.Builder createWorkRequest() {
        OneTimeWorkRequest.Builder builder = super.createWorkRequest();
        // Untagged work gets no tag; only sendNote's POSTs are tagged.
        return tag == null ? builder : builder.addTag(tag);
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, method, path, body);
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        // The tokens come from RequestUtil each time the request is built. There is no entity; the
        // request carries only the raw body string.
        return new WorkerRequest(RequestUtil.getInstance().createDefaultAuthTokens()) {
            @Override
            protected IEntity getEntity() {
                return null;
            }

            @Override
            protected String getHttpMethod() {
                return method;
            }

            @Override
            protected String getPath() {
                return path;
            }

            @Override
            protected String getBody() {
                return body;
            }
        };
    }

    @Override
    public String getQueueName() {
        return "QUEUE_JOURNAL";
    }

    @Override
    public int getMaxAttempts() {
        return 8;
    }

    /**
     * WorkManager creates this class itself, so it is public and static and has the standard
     * context-and-params constructor.
     */
    public static class Worker extends WorkerParent {
        public Worker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        public static Data.Builder buildInputData(se.priratia.requests.RequestAuthTokens authTokens, String method, String path, String body) {
            Data.Builder builder = new Data.Builder()
                    .putString("INPUT_METHOD", method)
                    .putString("INPUT_PATH", path)
                    .putString("INPUT_BODY", body);
            putAuthTokens(builder, authTokens);
            return builder;
        }

        @Override
        protected WorkerRequest createRequest() {
            Data data = getInputData();
            // The request is rebuilt from the input Data alone; a DELETE's null body comes back
            // null.
            return new JournalNoteWorker(data.getString("INPUT_METHOD"), data.getString("INPUT_PATH"), data.getString("INPUT_BODY")).createWorkerRequest();
        }
    }
}
