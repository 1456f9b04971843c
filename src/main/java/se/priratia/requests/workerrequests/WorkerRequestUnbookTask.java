/*
 * Sends a PUT with no body, because getEntity returns null and getBody therefore yields null. The
 * task id and the reason id both travel in the path.
 */
package se.priratia.requests.workerrequests;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Unbooks (cancels) the task for the given reason.
 */
public class WorkerRequestUnbookTask extends WorkerRequest {
    private final int taskId;
    private final int reasonId;

    public WorkerRequestUnbookTask(int taskId, int reasonId) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.taskId = taskId;
        this.reasonId = reasonId;
    }

    @Override
    protected IEntity getEntity() {
        return null;
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        // Only the task id is a placeholder and the reason is appended, so task 7 with reason 3
        // gives "resource/tasks/7/unbook/3".
        return "resource/tasks/%d/unbook/".replace("%d", String.valueOf(taskId)) + reasonId;
    }
}
