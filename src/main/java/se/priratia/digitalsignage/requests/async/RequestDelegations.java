/*
 * Fetches one resource's delegations through the shared AsyncTask flow of RequestParent. The URL
 * is assembled in onPreExecute, on the UI thread, right before doInBackground opens the
 * connection.
 */
package se.priratia.digitalsignage.requests.async;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.MainApp;
import se.priratia.digitalsignage.interfaces.IRequest;
import se.priratia.digitalsignage.listeners.OnRequestResultListener;
import se.priratia.logging.Logger;

/**
 * GET of the delegations a staff member (resource) holds. The path is built under "resource/"
 * rather than the "signsets/" base that RequestParent provides.
 */
public class RequestDelegations extends RequestParent implements IRequest {
    private int resourceId;
    
    /**
     * The id is only stored here; it is turned into the URL when the task executes.
     */
    public RequestDelegations(int resourceId, OnRequestResultListener listener) {
        super(listener);
        setTag(this.getClass().getSimpleName());
        this.resourceId = resourceId;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void configure(URL url, String method) {
        this.url = url;
        this.method = method;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            String baseUrl = MainApp.getInstance().getServerVersion() + "resource/";
            // The "%d" placeholder is filled by plain text replacement, not by String.format.
            String params = "%d/delegations/";
            // With resourceId 42 the URL becomes server version + "resource/42/delegations/".
            params = params.replace("%d", String.valueOf(resourceId));
            URL url = new URL(baseUrl + params);
            String method = "GET";
            configure(url, method);
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestDelegations", e, false, false);
            Logger.logMessage("RequestDelegations, onPreExecute(), catched MalformedURLException", true, true);
        }
    }
    
}
