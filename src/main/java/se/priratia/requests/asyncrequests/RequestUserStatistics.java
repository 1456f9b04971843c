/*
 * Fetches statistics for the current user as a GET through RequestParent, with request code 29.
 * The user id is read from MainApp when the task starts, not at construction.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.MainApp;
import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestUserStatistics extends RequestParent implements IRequest {

    public RequestUserStatistics(OnRequestListener listener) {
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
            // For a current user with ID 12 the path is resource/userstats/12.
            String mpath = "resource/userstats/%d".replace("%d", String.valueOf(MainApp.getInstance().getCurrentUser().getID()));
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName(), 29, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestUserStatistics",e, false, false);
            Logger.logMessage("RequestUserStatistics, onPreExecute(), catched MalformedURLException", true, true );
        }


    }
}
