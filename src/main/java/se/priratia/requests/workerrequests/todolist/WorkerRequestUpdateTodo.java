package se.priratia.requests.workerrequests.todolist;

import se.priratia.clean.remote.todolist.TodoDto;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;

public class WorkerRequestUpdateTodo extends WorkerRequest {
    private TodoDto todo;

    public WorkerRequestUpdateTodo(TodoDto todo) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.todo = todo;
    }

    @Override
    protected IEntity getEntity() {
        return todo;
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        return "todo/v2/update";
    }
}
