/*
 * Describes a PUT that marks one chat message as read. getEntity returns null, so the only request
 * data is the message id in the path.
 */
package se.priratia.requests.workerrequests.chat;

import java.util.UUID;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;

public class WorkerRequestSendReadChatMessage extends WorkerRequest {
    private UUID messageId;

    public WorkerRequestSendReadChatMessage(UUID messageId) {
        super(RequestUtil.getInstance().createAuthTokens("", true));
        this.messageId = messageId;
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
        // replace swaps the literal %d for the UUID's text, so no numeric formatting applies; a
        // null id yields the text null in the path.
        return "api/v1/messages/%d/read".replace("%d", String.valueOf(messageId));
    }
}
