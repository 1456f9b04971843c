/*
 * Fetches the notes of one client as a GET through RequestParent, building the path from the
 * client id given at construction. onPreExecute sets the URL, the name and request code 18 before
 * the background request is sent.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestNotes extends RequestParent implements IRequest {

    private int clientId;

    public RequestNotes(int clientId, OnRequestListener listener) {
        super(listener);
        this.clientId = clientId;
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
            // For clientId 42 the path becomes client/42/notes, appended to the base URL.
            String mpath = "client/%d/notes".replace("%d", String.valueOf(clientId));
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName(), 18, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestNotes",e, false, false);
            Logger.logMessage("RequestNotes, onPreExecute(), catched MalformedURLException", true, true );
        }


    }

}
