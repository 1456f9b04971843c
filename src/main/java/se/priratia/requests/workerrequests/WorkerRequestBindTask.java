/*
 * Sends the whole task as JSON with PUT to the task's bind path, using default auth tokens created
 * at construction.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Binds the task to the resource named by its ResourceID.
 */
public class WorkerRequestBindTask extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestBindTask(TaskEntity task) {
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
        // The task id fills the placeholder, so task 314 gives "resource/tasks/314/bind". The same
        // task also supplies the body.
        return "resource/tasks/%d/bind".replace("%d", String.valueOf(task.getID()));
    }
}
