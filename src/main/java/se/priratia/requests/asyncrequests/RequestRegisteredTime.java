/*
 * Sends a date span as a JSON body in a POST to resource/registeredtimes through RequestParent,
 * with request code 21. The span is given at construction and turned into JSON in onPreExecute.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.entities.DateSpanEntity;
import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.utils.JSONUtil;

public class RequestRegisteredTime extends RequestParent implements IRequest {

    /**
     * Converted by JSONUtil into the request body in onPreExecute.
     */
    private DateSpanEntity dateSpan;

    public RequestRegisteredTime(DateSpanEntity dateSpan, OnRequestListener listener) {
        super(listener);
        this.dateSpan = dateSpan;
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
        // Setting jsonBody before doInBackground makes RequestParent pick its JSON-body
        // HttpExecutor constructor, because this class never sets params. The body is built before
        // the try block, so it is set even when the URL fails.
        jsonBody = JSONUtil.getInstance().toJsonObject(dateSpan);
        try {
            URL url = new URL(requestUtil.getBaseUrl() + "resource/registeredtimes");
            configure(this.getClass().getSimpleName(), 21, url, "POST");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestRegisteredTime", e, false, false);
            Logger.logMessage("RequestRegisteredTime, onPreExecute(), catched MalformedURLException", true, true );
        }
    }
}
