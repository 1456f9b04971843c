package se.priratia.requests.workerrequests.todolist;

import java.util.UUID;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;

public class WorkerRequestDeleteTodo extends WorkerRequest {
    private final UUID todoId;

    public WorkerRequestDeleteTodo(UUID todoId) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.todoId = todoId;
    }

    @Override
    protected IEntity getEntity() {
        return null;
    }

    @Override
    protected String getHttpMethod() {
        return "DELETE";
    }

    @Override
    protected String getPath() {
        return "todo/delete/%d".replace("%d", String.valueOf(todoId));
    }
}
