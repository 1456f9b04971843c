/*
 * Posts the activity DTO to the fixed activity path, serialised by the inherited getBody, with
 * default auth tokens.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntityDto;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Creates an activity.
 */
public class WorkerRequestCreateActivity extends WorkerRequest {
    private final TaskEntityDto taskDto;

    public WorkerRequestCreateActivity(TaskEntityDto taskDto) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.taskDto = taskDto;
    }

    @Override
    protected IEntity getEntity() {
        return taskDto;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        // Unlike the update request, this path carries no id.
        return "activity";
    }
}
