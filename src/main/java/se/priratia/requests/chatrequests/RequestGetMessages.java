/*
 * Reads a page of messages between two chat ids with a GET that carries both ids and the page size
 * in its query string. The three values are fixed at construction. They become an address only
 * when onPreExecute runs, which then passes name, code, address and method to configure.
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
 * GETs the newest pageCount messages between two chat users, oldest first, a JSON array.
 */
public class RequestGetMessages extends RequestParent implements IRequest {
    private final UUID fromId;
    private final UUID toId;
    private final int pageCount;

    public RequestGetMessages(UUID fromId, UUID toId, int pageCount, OnRequestListener listener) {
        super(listener);
        this.fromId = fromId;
        this.toId = toId;
        this.pageCount = pageCount;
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
            // The ids are inserted through UUID.toString and are not escaped. A null id becomes
            // the text "null" through string concatenation.
            URL url = new URL(requestUtil.getBaseUrl() + "api/v1/messages?from=" + fromId + "&to=" + toId + "&pageCount=" + pageCount);
            configure(this.getClass().getSimpleName(), 205, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestGetMessages", e, false, false);
        }
    }
}
