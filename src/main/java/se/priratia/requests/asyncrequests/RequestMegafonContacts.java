/*
 * Builds a GET request for the Megafon contacts resource of the server that MainApp reports, then
 * leaves sending to RequestParent. onPreExecute runs before the background work. That way URL,
 * name and request code 204 are already set when RequestParent.doInBackground reads them.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.MainApp;
import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestMegafonContacts extends RequestParent implements IRequest {

    public RequestMegafonContacts(OnRequestListener listener) {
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
            // The server value from MainApp takes the place of %d, and a slash is appended below,
            // giving base + resource/megafoncontacts/<server>/.
            String mpath = "resource/megafoncontacts/%d".replace("%d", MainApp.getInstance().getMegafonServer());
            URL url = new URL(requestUtil.getBaseUrl() + mpath + "/");
            configure(this.getClass().getSimpleName(), 204, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestMegafonContacts",e, false, false);
            Logger.logMessage("RequestMegafonContacts, onPreExecute(), catched MalformedURLException", true, true );
        }


    }
}
