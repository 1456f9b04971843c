/*
 * Describes one PUT of a task to the server. The base request gets the default auth tokens, and
 * the task is both the request's entity and the source of the id in the path.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves the task's title (its task type).
 */
public class WorkerRequestUpdateTaskTitle extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestUpdateTaskTitle(TaskEntity task) {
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
        // The id is put in by plain text substitution of the "%d" marker, so task 42 gives
        // "resource/tasks/42/title". The id is read when the path is asked for, not when the
        // request is built.
        return "resource/tasks/%d/title".replace("%d", String.valueOf(task.getID()));
    }
}
