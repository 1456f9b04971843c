/*
 * Posts the ids of the forms already held for a client and receives that client's forms. The
 * client id goes into the path and the id list into the body. Both are prepared in onPreExecute,
 * just before configure sets the POST.
 */
package se.priratia.requests.forms;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.utils.ExcludeListUtil;

/**
 * POSTs the ids of the client's forms held locally and gets the client's forms, a JSON object
 * keyed by form id.
 */
public class RequestGetForms extends RequestParent implements IRequest {
    private final int clientId;
    private final List<Integer> formIds;

    public RequestGetForms(int clientId, List<Integer> formIds, OnRequestListener listener) {
        super(listener);
        this.clientId = clientId;
        this.formIds = formIds;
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
            stringBody = ExcludeListUtil.toJson(formIds);
            // The "%d" here is a literal placeholder for String.replace, not a format code: client
            // 17 gives "forms/client/17".
            URL url = new URL(requestUtil.getBaseUrl() + "forms/client/%d".replace("%d", String.valueOf(clientId)));
            configure(this.getClass().getSimpleName(), 45, url, "POST");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestGetForms", e, false, false);
        }
    }
}
