/*
 * Builds a POST whose body is the contacts text given to the constructor, sent unchanged, to the
 * users fill address under the base address. Nothing about the address is fixed at construction.
 * onPreExecute sets the body, builds the address and passes name, code, address and method to
 * configure.
 */
package se.priratia.requests.chatrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

/**
 * POSTs the contacts answer (RequestMegafonContacts) and gets the chat users it names, a JSON
 * array.
 */
public class RequestFillUsers extends RequestParent implements IRequest {
    private final String contacts;

    public RequestFillUsers(String contacts, OnRequestListener listener) {
        super(listener);
        this.contacts = contacts;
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
            // The body is set before the address is built, so it is in place even if building
            // fails and configure is skipped. A null contacts string leaves the body null.
            stringBody = contacts;
            URL url = new URL(requestUtil.getBaseUrl() + "api/v1/users/fill");
            configure(this.getClass().getSimpleName(), 201, url, "POST");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestFillUsers", e, false, false);
        }
    }
}
