/*
 * PUTs the full task as JSON to its signed steps path. The whole entity is sent, even though the
 * path names only part of it.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves the task's signed steps and efforts.
 */
public class WorkerRequestUpdateTaskEffortKeywords extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestUpdateTaskEffortKeywords(TaskEntity task) {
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
        // With task 314 the path is "resource/tasks/314/signedsteps".
        return "resource/tasks/%d/signedsteps".replace("%d", String.valueOf(task.getID()));
    }
}
