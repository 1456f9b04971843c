package se.priratia.requests.workers.todolist;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import se.priratia.clean.remote.todolist.TodoDto;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.todolist.WorkerRequestUpdateTodo;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.requests.workers.WorkerWrapper;
import se.priratia.utils.JSONUtil;

public class UpdateTodoWorker extends WorkerWrapper {
    /**
     * Holds the reference given to the constructor, so changes the caller makes to that object
     * before enqueueing show up in the serialized input.
     */
    private final TodoDto todo;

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
            Log.d("UTMWorker", "updateTodoWorker");
            TodoDto todo = (TodoDto) getInputValue("UPDATE_TODO", TodoDto.class);
            return new UpdateTodoWorker(todo).createWorkerRequest();
        }

        public static Data.Builder buildInputData(RequestAuthTokens authTokens, TodoDto todo) {
            Data.Builder input = new Data.Builder();
            input.putString("UPDATE_TODO", JSONUtil.getInstance().getGson().toJson(todo));
            WorkerParent.putAuthTokens(input, authTokens);
            return input;
        }
    }

    public UpdateTodoWorker(TodoDto todo) {
        this.todo = todo;
    }

    @Override
    protected Data.Builder createInputBuilder() {
        return Worker.buildInputData(authTokens, todo);
    }

    @Override
    public String getQueueName() {
        return "QUEUE_TODOLIST";
    }

    @Override
    public int getMaxAttempts() {
        return 43;
    }

    @Override
    protected Class<? extends ListenableWorker> getWorkerClass() {
        return Worker.class;
    }

    @Override
    protected WorkerRequest createWorkerRequest() {
        return new WorkerRequestUpdateTodo(todo);
    }
}
