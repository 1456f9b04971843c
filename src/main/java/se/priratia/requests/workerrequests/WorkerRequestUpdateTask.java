/*
 * PUTs the complete task as JSON to the path named by the task's id, with default auth tokens
 * created in the constructor.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves the whole task (start and stop of a visit); the server answers with the task as saved.
 */
public class WorkerRequestUpdateTask extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestUpdateTask(TaskEntity task) {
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
        // Task 314 gives "resource/tasks/314". The narrower task updates use this same path plus a
        // suffix.
        return "resource/tasks/%d".replace("%d", String.valueOf(task.getID()));
    }
}
