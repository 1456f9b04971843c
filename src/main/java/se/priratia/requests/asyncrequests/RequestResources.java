/*
 * Fetches the list of scheduled resources as a GET through RequestParent, with request code 23. No
 * constructor argument shapes the request; only the listener is passed.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestResources extends RequestParent implements IRequest {

    public RequestResources(OnRequestListener listener) {
        super(listener);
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
            // The fixed path keeps its trailing slash, so the URL is base + resource/scheduled/.
            String mpath = "resource/scheduled/";
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName(), 23, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestResources",e, false, false);
            Logger.logMessage("RequestResources, onPreExecute(), catched MalformedURLException", true, true );
        }

    }


}
