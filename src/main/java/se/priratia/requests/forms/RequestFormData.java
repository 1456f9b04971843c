/*
 * Fetches the stored answers for one form of one client with a GET. Both ids are kept from
 * construction and become the address only in onPreExecute, which then passes everything to
 * configure.
 */
package se.priratia.requests.forms;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

/**
 * GETs the answers of one of the client's forms.
 */
public class RequestFormData extends RequestParent implements IRequest {
    private final int clientId;
    private final int formId;

    public RequestFormData(int clientId, int formId, OnRequestListener listener) {
        super(listener);
        this.clientId = clientId;
        this.formId = formId;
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
            // String.replace substitutes literal placeholders, not format specifiers: client 5 and
            // form 9 give "forms/client/5/data/9".
            URL url = new URL(requestUtil.getBaseUrl() + "forms/client/%c/data/%f".replace("%c", String.valueOf(clientId)).replace("%f", String.valueOf(formId)));
            configure(this.getClass().getSimpleName(), 48, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestFormData", e, false, false);
        }
    }
}
