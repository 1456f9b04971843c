/*
 * Builds a POST to a client's addFile endpoint with request code 44, sent through RequestParent.
 * The constructor is protected and passes a null listener, so no callback follows the request.
 * This class sets no body itself.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;

public class RequestUploadClientFile extends RequestParent implements IRequest {
    private int clientId;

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
            URL url = new URL(requestUtil.getBaseUrl()
                    + "client/%id/addFile"
                    .replace("%id", String.valueOf(clientId)));
            configure(this.getClass().getSimpleName(), 44, url, "POST");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestUploadClientFile",e, false, false);
            Logger.logMessage("RequestUploadClientFile, onPreExecute(), catched MalformedURLException", false, false );
        }
    }

    protected RequestUploadClientFile(int clientId) {
        super(null);
        this.clientId = clientId;
    }
}
