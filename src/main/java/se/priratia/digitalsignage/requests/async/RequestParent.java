/*
 * Base AsyncTask that makes one HTTP request off the UI thread and delivers the outcome to an
 * OnRequestResultListener on the UI thread. Subclasses set url and method, and optionally params
 * or jsonBody, before doInBackground runs, usually in their own onPreExecute after calling super.
 * doInBackground sends the request with a JSON content type and the stored authorization value. It
 * wraps the status and body text into a JSONObject under "response_code" and "result".
 * onPostExecute unpacks that object, calls the listener with the tag and extras, and hides the
 * progress indicator that onPreExecute showed.
 */
package se.priratia.digitalsignage.requests.async;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.priratia.MainApp;
import se.priratia.components.NameValuePair;
import se.priratia.components.KeyValuePair;
import se.priratia.digitalsignage.fragments.DSFragmentOrganizer;
import se.priratia.digitalsignage.listeners.OnRequestResultListener;
import se.priratia.logging.Logger;

public class RequestParent extends AsyncTask<Void, Void, JSONObject> {
    protected String tag;
    protected URL url;
    protected String method;
    /**
     * When non-null, this is sent form-encoded and jsonBody is ignored.
     */
    protected ArrayList<KeyValuePair<String, String>> params;
    protected JSONObject jsonBody;
    /**
     * Passed unchanged to the listener, so subclasses can attach context such as a client id.
     */
    protected Bundle extras;
    private HttpURLConnection connection = null;
    protected OnRequestResultListener listener;
    /**
     * Server version followed by "signsets/", fixed at construction.
     */
    private String baseUrl;
    /**
     * Stays null when MainApp has no default pair.
     */
    private String authorization;
    
    /**
     * Reads the MainApp singleton, so MainApp must already be set up when a request is created.
     */
    public RequestParent(OnRequestResultListener listener) {
        this.listener = listener;
        this.baseUrl = MainApp.getInstance().getServerVersion() + "signsets/";
        NameValuePair nameValuePair = MainApp.getInstance().getDefaultPair();
        if (nameValuePair != null) {
            authorization = nameValuePair.getValue();
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // On the UI thread, before the request runs in the background.
        if (!DSFragmentOrganizer.isUnavailable()) {
            DSFragmentOrganizer.getInstance().showProgress();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", authorization);
            
            // params take precedence over jsonBody; when both are null, no body is written.
            if (params != null) { // form/url encoded parameters
                writeFormParams(connection, params);
            } else if (jsonBody != null) { // json body
                writeJsonBody(connection, jsonBody);
            }
            // The body is written before this call; if writing already opened the connection,
            // connect does nothing more.
            connection.connect(); // sends the request
            
            int responseCode = connection.getResponseCode();
            // For a 400 response, the error body is read and logged first. getInputStream then
            // throws for an error status, so the catch below returns null.
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                String errorMessage = readResponseText("RequestParent", connection.getErrorStream());
                Logger.logAtLocation("RequestParent", tag, "doInBackground", responseCode, errorMessage, false);
            }
            return readResponseObject("RequestParent", connection.getInputStream(), responseCode);
        } catch (IOException e) {
            Logger.logExceptionAt("RequestParent", tag, "doInBackground", e, false);
        }
        return null;
    }
    
    /**
     * Joins pairs URL-encoded as key=value with "&". For example, (a, "x y") and (b, "1") become
     * "a=x+y&b=1". The Content-Type header still says application/json.
     */
    private void writeFormParams(HttpURLConnection connection, ArrayList<KeyValuePair<String, String>> params) throws IOException {
        OutputStream stream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (KeyValuePair<String, String> param : params) {
            if (!first) {
                builder.append("&");
            } else {
                first = false;
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        writer.write(builder.toString());
        writer.flush();
        writer.close();
        stream.close();
    }
    
    private void writeJsonBody(HttpURLConnection connection, JSONObject body) throws IOException {
        OutputStream stream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
        writer.write(body.toString());
        writer.flush();
        writer.close();
        stream.close();
    }
    
    /**
     * The result always carries "response_code", and "result" only when the body is non-empty.
     * Every line gets a trailing "\n", so a body "ok" is stored as "ok\n". Returns null if reading
     * fails.
     */
    private JSONObject readResponseObject(String callingClass, InputStream stream, int responseCode) {
        JSONObject jsonObject = new JSONObject();
        BufferedReader bufferedReader = null;
        StringBuilder builder;
        try {
            jsonObject.put("response_code", responseCode);
            builder = new StringBuilder();
            if (stream == null)
                return jsonObject;
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            if (builder.length() == 0)
                return jsonObject;
            jsonObject.put("result", builder.toString());
        } catch (Exception e) {
            Logger.logExceptionAt(callingClass, tag, "getResponseMessage", e, false);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    Logger.logExceptionAt(callingClass, tag, "getResponseMessage", e, false);
                }
            }
        }
        return jsonObject;
    }
    
    /**
     * Returns null for a missing stream, an empty body, or a read failure.
     */
    private String readResponseText(String callingClass, InputStream stream) {
        StringBuilder builder;
        BufferedReader bufferedReader = null;
        try {
            builder = new StringBuilder();
            if (stream == null)
                return null;
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            if (builder.length() == 0)
                return null;
            return builder.toString();
        } catch (Exception e) {
            Logger.logExceptionAt(callingClass, tag, "getResponseMessage(...)", e, false);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    Logger.logExceptionAt(callingClass, tag, "getResponseMessage(...)", e, false);
                }
            }
        }
        return null;
    }
    
    protected String getBaseUrl() {
        return this.baseUrl;
    }
    
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        String result = null;
        int responseCode = -1;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("result")) {
                    result = jsonObject.getString("result");
                }
                responseCode = (Integer) (jsonObject.get("response_code"));
            } catch (JSONException e) {
                Logger.logExceptionAt("RequestParent", tag, "onPostExecute", e, false);
            }
        }
        // The listener runs before the progress indicator is hidden.
        listener.onRequestResult(tag, result, responseCode, extras);
        if (!DSFragmentOrganizer.isUnavailable()) {
            DSFragmentOrganizer.getInstance().hideProgress();
        }
    }
    
}
