/*
 * Fetches the tasks of a given resource as a GET through RequestParent, with request code 24. The
 * resource id is set at construction and put into the path in onPreExecute.
 */
package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestResourceTasks extends RequestParent implements IRequest {

    private int resourceId;

    public RequestResourceTasks(int resourceId, OnRequestListener listener) {
        super(listener);
        this.resourceId = resourceId;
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
            // The replace call binds only to the literal tasks/%d before the concatenation, which
            // still yields the full path: resourceId 9 gives resource/any/tasks/9.
            String mpath = "resource/" + "any/" + "tasks/%d"
                    .replace("%d", String.valueOf(resourceId));
            URL url = new URL(requestUtil.getBaseUrl() + mpath);
            configure(this.getClass().getSimpleName()
                    , 24
                    , url, "GET");
        } catch (MalformedURLException e) {
            // The log tag RequestTasks is also used by RequestMyTasks, so log entries from both
            // classes carry the same tag.
            Logger.logWithReporting("RequestTasks",e, false, false);
            Logger.logMessage("RequestTasks, onPreExecute(), catched MalformedURLException", true, true );
        }


    }
}
