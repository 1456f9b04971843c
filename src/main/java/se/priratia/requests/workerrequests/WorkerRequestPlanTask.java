/*
 * Posts the whole task as JSON to the tasks collection path. Unlike the task updates, no id
 * appears in the address.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Creates a planned visit; the server gives it its id.
 */
public class WorkerRequestPlanTask extends WorkerRequest {
    private final TaskEntity task;

    /**
     * Auth tokens are fixed at construction, and setAuthTokens can replace them before execute.
     */
    public WorkerRequestPlanTask(TaskEntity task) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.task = task;
    }

    @Override
    protected IEntity getEntity() {
        return task;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "resource/tasks";
    }
}
