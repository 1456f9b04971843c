/*
 * Fetches one resource by id as a GET through RequestParent, with request code 22 set in
 * onPreExecute before the background request runs.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestResource extends RequestParent implements IRequest {

    /**
     * Set once at construction and only read when the path is built.
     */
    private int resourceId;

    public RequestResource(int resourceId, OnRequestListener listener) {
        super(listener);
        this.resourceId = resourceId;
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
            // For resourceId 5 the path is resource/5, appended to the base URL.
            String mpath = "resource/%d".replace("%d", String.valueOf(resourceId));
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName(), 22, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestResource",e, false, false);
            Logger.logMessage("RequestResource, onPreExecute(), catched MalformedURLException", true, true );
        }

    }
}
