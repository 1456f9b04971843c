/*
 * Asks for the conversation overview with a GET, optionally narrowed by a since parameter. Only
 * the overview id is kept at construction. onPreExecute builds the address from the base address
 * and hands name, code, address and GET to configure.
 */
package se.priratia.requests.chatrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

/**
 * GETs the user's conversations (changed since the given overview id when there is one), a JSON
 * array.
 */
public class RequestGetConversationOverview extends RequestParent implements IRequest {
    private final Long overviewId;

    public RequestGetConversationOverview(Long overviewId, OnRequestListener listener) {
        super(listener);
        this.overviewId = overviewId;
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
            // A null overviewId drops the query entirely, while 42 gives
            // "api/v1/conversations/overview?since=42".
            URL url = new URL(requestUtil.getBaseUrl() + "api/v1/conversations/overview" + (overviewId == null ? "" : "?since=" + overviewId));
            configure(this.getClass().getSimpleName(), 206, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestGetConversationOverview", e, false, false);
        }
    }
}
