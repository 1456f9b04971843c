/*
 * Fetches the public configuration for a company code as a GET through RequestParent, with request
 * code 49. The code is given at construction and read in onPreExecute.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestPublicConfigs extends RequestParent implements IRequest {

    private String companyCode;

    public RequestPublicConfigs(String companyCode, OnRequestListener listener) {
        super(listener);
        this.companyCode = companyCode;
        // Replaces the RequestAuthTokens.create() tokens set by the parent constructor with a
        // newly constructed RequestAuthTokens, so this request uses that instance instead.
        setAuthTokens(new RequestAuthTokens());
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
            // The code goes into the query as given: for "abc" the URL is base +
            // publicConfigs?companyCode=abc.
            String mpath = "publicConfigs?companyCode=" + companyCode;
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName(), 49, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestPublicConfigs",e, false, false);
            Logger.logMessage("RequestPublicConfigs, onPreExecute(), catched MalformedURLException", true, true );
        }
    }

}
