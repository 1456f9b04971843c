/*
 * Requests form templates by posting the list of ids already held. The list is fixed at
 * construction. onPreExecute serialises it into the body with ExcludeListUtil, builds the fixed
 * address and calls configure with POST.
 */
package se.priratia.requests.forms;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.utils.ExcludeListUtil;

/**
 * POSTs the ids of the form templates held locally and gets the templates, a JSON object keyed by
 * UUID.
 */
public class RequestFormTemplates extends RequestParent implements IRequest {
    private final List<UUID> templateIds;

    public RequestFormTemplates(List<UUID> templateIds, OnRequestListener listener) {
        super(listener);
        this.templateIds = templateIds;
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
            // The body is set before the address is built, so it is already in place even if
            // building the address fails and configure is skipped.
            stringBody = ExcludeListUtil.toJson(templateIds);
            URL url = new URL(requestUtil.getBaseUrl() + "forms/templates");
            configure(this.getClass().getSimpleName(), 46, url, "POST");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestFormTemplates", e, false, false);
        }
    }
}
