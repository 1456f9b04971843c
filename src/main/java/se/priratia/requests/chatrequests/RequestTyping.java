/*
 * Sends a PUT to the typing path of the conversation named by toId. onPreExecute builds the
 * address from the base address and the id's text, then configure records name, code, address and
 * method.
 */
package se.priratia.requests.chatrequests;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

/**
 * PUTs a notice that the user is typing to the given chat user.
 */
public class RequestTyping extends RequestParent implements IRequest {
    private final UUID toId;

    public RequestTyping(UUID toId, OnRequestListener listener) {
        super(listener);
        this.toId = toId;
    }

    @Override
    public void configure(String requestName, int requestCode, URL url, String httpMethod) {
        this.requestName = requestName;
        this.requestCode = requestCode;
        this.url = url;
        this.httpMethod = httpMethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // With toId null the path becomes "api/v1/conversations/null/typing". No body is set
            // here.
            URL url = new URL(requestUtil.getBaseUrl() + "api/v1/conversations/" + toId + "/typing");
            configure(this.getClass().getSimpleName(), 207, url, "PUT");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestTyping", e, false, false);
        }
    }
}
