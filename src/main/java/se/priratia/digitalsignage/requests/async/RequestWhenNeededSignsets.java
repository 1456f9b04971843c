/*
 * Requests a client's when-needed signsets with a GET to "when-needed" under the signsets base
 * URL. It uses RequestParent's shared request and result flow, and the URL is built in
 * onPreExecute.
 */
package se.priratia.digitalsignage.requests.async;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.digitalsignage.interfaces.IRequest;
import se.priratia.digitalsignage.listeners.OnRequestResultListener;
import se.priratia.logging.Logger;

public class RequestWhenNeededSignsets extends RequestParent implements IRequest {
    private int clientId;
    
    public RequestWhenNeededSignsets(int clientId, OnRequestResultListener listener) {
        super(listener);
        setTag(this.getClass().getSimpleName());
        this.clientId = clientId;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * Stores the client id in extras under "BUNDLE_CLIENT_ID" before the request runs, so
     * onPostExecute returns it to the listener.
     */
    public void configure(URL url, String method) {
        this.url = url;
        this.method = method;
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putInt("BUNDLE_CLIENT_ID", this.clientId);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The only variable part is the integer client id; spaces are still stripped from the
            // URL.
            URL url = new URL((getBaseUrl() + "when-needed?clientId=" + this.clientId).replace(" ", ""));
            String method = "GET";
            configure(url, method);
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestWhenNeededSignsets", e, false, false);
            Logger.logMessage("RequestWhenNeededSignsets, onPreExecute(), catched MalformedURLException", true, true);
        }
    }
    
}
