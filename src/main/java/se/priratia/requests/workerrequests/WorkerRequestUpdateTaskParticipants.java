/*
 * PUTs the whole task as JSON to its participants path, with default auth tokens created in the
 * constructor.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves the task's participants.
 */
public class WorkerRequestUpdateTaskParticipants extends WorkerRequest {
    private final TaskEntity task;

    public WorkerRequestUpdateTaskParticipants(TaskEntity task) {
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
        // Task 314 gives "resource/tasks/314/participants". A null task throws out of execute,
        // which catches only a malformed address.
        return "resource/tasks/%d/participants".replace("%d", String.valueOf(task.getID()));
    }
}
