/*
 * Issues a GET with no parameters for the current user's chat id. It keeps no state of its own:
 * onPreExecute builds the fixed address from the base address and calls configure with the class's
 * simple name as the request name.
 */
package se.priratia.requests.chatrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

/**
 * GETs the chat id of the logged-in user, a JSON string holding a UUID.
 */
public class RequestWhoAmI extends RequestParent implements IRequest {

    public RequestWhoAmI(OnRequestListener listener) {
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
            URL url = new URL(requestUtil.getBaseUrl() + "api/v1/users/whoami");
            configure(this.getClass().getSimpleName(), 200, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestWhoAmI", e, false, false);
        }
    }
}
