/*
 * PUTs the edited activity DTO as JSON to the path of the activity it names, with default auth
 * tokens.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.TaskEntityDto;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves an edited activity.
 */
public class WorkerRequestUpdateActivity extends WorkerRequest {
    private final TaskEntityDto taskDto;

    public WorkerRequestUpdateActivity(TaskEntityDto taskDto) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.taskDto = taskDto;
    }

    @Override
    protected IEntity getEntity() {
        return taskDto;
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        // The id comes from the DTO's task id, so 55 gives "activity/55". The DTO must therefore
        // already carry that id.
        return "activity/%d".replace("%d", String.valueOf(taskDto.getTaskID()));
    }
}
