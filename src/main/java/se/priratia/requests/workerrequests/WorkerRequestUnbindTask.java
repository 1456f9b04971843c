/*
 * Mirror of the bind request: it PUTs the whole task as JSON to the task's unbind path, with
 * default auth tokens.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Takes the task from the resource named by its ResourceID.
 */
public class WorkerRequestUnbindTask extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestUnbindTask(TaskEntity task) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.task = task;
    }

    @Override
    protected IEntity getEntity() {
        return task;
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        // Task 314 gives "resource/tasks/314/unbind". The task must be non-null because both path
        // and body read it.
        return "resource/tasks/%d/unbind".replace("%d", String.valueOf(task.getID()));
    }
}
