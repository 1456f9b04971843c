package se.priratia.requests.workers.todolist;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.UUID;

import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.todolist.WorkerRequestDeleteTodo;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.requests.workers.WorkerWrapper;

public class DeleteTodoWorker extends WorkerWrapper {
    private UUID todoId;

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
            Log.d("DTWorker", "deleteTodoRequest");
            // The key must match the one written in buildInputData.
            String todoId = getInputData().getString("DELETE_TODO");
            // A null string yields a null id, while malformed text throws IllegalArgumentException
            // from fromString.
            UUID uuid = todoId == null ? null : java.util.UUID.fromString(todoId);
            return new DeleteTodoWorker(uuid).createWorkerRequest();
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, UUID todoId) {
            Data.Builder input = new Data.Builder();
            input.putString("DELETE_TODO", todoId.toString());
            WorkerParent.putAuthTokens(input, authTokens);
            return input;
        }
    }

    public DeleteTodoWorker(UUID todoId) {
        this.todoId = todoId;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        // Combines the stored id with the inherited authTokens at the time the input is built.
        return Worker.buildInputData(authTokens, todoId);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_TODOLIST";
    }

    @Override
    public int getMaxAttempts() {
        return 42;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestDeleteTodo(todoId);
    }
}
