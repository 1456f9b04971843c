/*
 * Base AsyncTask for the request classes. A subclass fills url, httpMethod, requestName,
 * requestCode and optionally a body in onPreExecute. doInBackground then sends it through an
 * HttpExecutor off the main thread, and onPostExecute hands the parsed result to the listener.
 * RequestUtil's running flag for the request code is set when the background work starts and
 * cleared when the result arrives.
 */
package se.priratia.requests.asyncrequests;

import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import se.priratia.components.KeyValuePair;
import se.priratia.requests.HttpExecutor;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.RequestResult;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestParent extends AsyncTask<Void, Void, JSONObject> {
    protected RequestUtil requestUtil = RequestUtil.getInstance();
    protected ArrayList<KeyValuePair<String, String>> params;
    protected String stringBody;
    protected JSONObject jsonBody;
    protected OnRequestListener listener;
    protected URL url;
    protected String httpMethod;
    protected String requestName;
    protected int requestCode;
    /**
     * Kept as a field because onPostExecute asks this same executor to turn the response into a
     * RequestResult.
     */
    private HttpExecutor executor;
    private RequestAuthTokens authTokens;

    public RequestParent(OnRequestListener listener) {
        this.listener = listener;
        // Tokens default to RequestAuthTokens.create(); setAuthTokens can replace them before the
        // task is executed.
        authTokens = RequestAuthTokens.create();
    }

    public void setAuthTokens(RequestAuthTokens authTokens) {
        this.authTokens = authTokens;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // Marked here, not in onPreExecute: subclasses set requestCode after calling it.
        requestUtil.setRequestRunning(requestCode, true);
        // The body follows a fixed priority: params, then jsonBody, then stringBody, else no body.
        // A subclass that sets two of them only sends the first in that order.
        if(params != null) {
            executor = new HttpExecutor(authTokens, httpMethod, requestName, url, params);
        } else  {
            if(jsonBody != null) {
                executor = new HttpExecutor(authTokens, httpMethod, requestName, url, jsonBody);
            } else {
                if (stringBody != null) {
                    executor = new HttpExecutor(authTokens, httpMethod, requestName, url, stringBody);
                } else {
                    executor = new HttpExecutor(authTokens, httpMethod, requestName, url );
                }
            }
        }
        return executor.execute();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        requestUtil.setRequestRunning(requestCode, false);
        // A null listener, as RequestUploadClientFile passes, still clears the running flag but
        // gets no callback.
        if(listener != null) {
            RequestResult result = executor.getRequestResult(jsonObject);
            listener.onRequestResult(result.getRequestCode(), result.getResponseCode(), result.getContentData());
        }
    }
}
