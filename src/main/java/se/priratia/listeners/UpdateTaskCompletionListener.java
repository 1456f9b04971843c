/*
 * RequestUtil.registerVisit replaces the cached task in onSuccess, and in onResult turns the
 * response code into an error code for its own listener.
 */
package se.priratia.listeners;

import java.util.UUID;

import se.priratia.entities.TaskEntity;

/**
 * Outcome of WorkManagerUtils.runUpdateTask: the task as the server saved it, or the task (may be
 * null) with the response code of a failure.
 */
public interface UpdateTaskCompletionListener {
    void onSuccess(TaskEntity taskEntity, UUID uuid);

    void onResult(TaskEntity taskEntity, int responseCode);
}
