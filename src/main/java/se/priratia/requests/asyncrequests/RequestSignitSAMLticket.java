/*
 * Requests a SAML ticket for the recipient held in the current user's configs, as a GET through
 * RequestParent with request code 36. onPreExecute first checks that a user and its configs exist.
 * Without them the task is cancelled and no URL is built.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.MainApp;
import se.priratia.entities.UserEntity;
import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestSignitSAMLticket extends RequestParent implements IRequest {

    public RequestSignitSAMLticket(OnRequestListener listener) {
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
        UserEntity user = MainApp.getInstance().getCurrentUser();
        if(user == null || user.getConfigs() == null){
            Logger.logErrorMessage( "User or User Configs are null", false );
            // Cancelling from onPreExecute means AsyncTask calls onCancelled instead of
            // onPostExecute, so the listener gets no result for this request.
            cancel( true );
        } else {
            try {
                // The recipient value is appended to the query string as it is.
                URL url = new URL(requestUtil.getBaseUrl() + "samlticket?recipient=" + MainApp.getInstance().getCurrentUser().getConfigs().signItSamlRecipient);
                configure(this.getClass().getSimpleName(), 36, url, "GET");
            } catch (MalformedURLException e) {
                Logger.logWithReporting("RequestSignitSAMLticket", e, false, false);
                Logger.logMessage("RequestSignitSAMLticket, onPreExecute(), catched MalformedURLException", true, true );
            }
        }
    }
}
