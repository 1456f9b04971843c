/*
 * Describes a POST of a ChatMessageRecipientsEntity to api/v1/messages/send. getEntity returns the
 * recipients given to the constructor, and the base WorkerRequest is handed auth tokens built
 * through RequestUtil before the field is assigned.
 */
package se.priratia.requests.workerrequests.chat;

import se.priratia.entities.ChatMessageRecipientsEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;

public class WorkerRequestSendChatMessage extends WorkerRequest {
    private ChatMessageRecipientsEntity recipients;

    public WorkerRequestSendChatMessage(ChatMessageRecipientsEntity recipients) {
        super(RequestUtil.getInstance().createAuthTokens("", true));
        this.recipients = recipients;
    }

    @Override
    protected IEntity getEntity() {
        return recipients;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "api/v1/messages/send";
    }
}
