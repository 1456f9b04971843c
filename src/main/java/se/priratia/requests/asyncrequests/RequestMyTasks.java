/*
 * Fetches the current task list as a GET through RequestParent or, when built with history set,
 * the full task history. The flag chosen at construction picks both the path and the request code
 * in onPreExecute, before RequestParent.doInBackground reads them.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestMyTasks extends RequestParent implements IRequest {

    /**
     * Defaults to false, so the one-argument constructor asks for current tasks.
     */
    private boolean history = false;

    public RequestMyTasks(OnRequestListener listener) {
        super(listener);
    }
    public RequestMyTasks(boolean getHistory, OnRequestListener listener) {
        super(listener);
        this.history = getHistory;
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
            // With history true the URL is base + resource/taskshistory and the code is 26; with
            // false it is base + resource/tasks and the code is 17.
            URL url = new URL(requestUtil.getBaseUrl() + (history ? "resource/taskshistory" : "resource/tasks"));
            configure(this.getClass().getSimpleName()
                    , history ? 26 : 17   // 17 är tasks, 26 är fullhistorik
                    , url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestTasks",e, false, false);
            Logger.logMessage("RequestTasks, onPreExecute(), catched MalformedURLException", true, true );
        }


    }
}
