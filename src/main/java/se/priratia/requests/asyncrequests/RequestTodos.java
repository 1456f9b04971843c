package se.priratia.requests.asyncrequests;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.logging.Logger;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;

public class RequestTodos extends RequestParent implements IRequest {

    public RequestTodos(OnRequestListener listener) {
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
            URL url = new URL(requestUtil.getBaseUrl() + "todo/v2/todos");
            // The simple class name becomes requestName, which RequestParent passes on to
            // HttpExecutor.
            configure(this.getClass().getSimpleName(), 41, url, "GET");
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestTodos",e, false, false);
            Logger.logMessage("RequestTodos, onPreExecute(), catched MalformedURLException", true, true );
        }
    }
}
