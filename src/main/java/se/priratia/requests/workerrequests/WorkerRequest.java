/*
 * Template for synchronous writes. Subclasses supply the entity or a custom body, the HTTP method
 * and the path. execute combines these with the base address and the auth tokens into one
 * HttpExecutor call. getBody serialises the entity with the exclusion-aware Gson unless a subclass
 * overrides it.
 */
package se.priratia.requests.workerrequests;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.interfaces.IEntity;
import se.priratia.logging.Logger;
import se.priratia.requests.HttpExecutor;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.RequestResult;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.JSONUtil;

/**
 * A write that a worker sends synchronously: the entity as JSON, with the subclass's HTTP method,
 * to the base URL plus the subclass's path. The answer's body (if any) is in "result".
 */
public abstract class WorkerRequest {
    /**
     * Not final, so setAuthTokens can replace it before execute, which reads it at call time.
     */
    private RequestAuthTokens authTokens;

    public WorkerRequest(RequestAuthTokens authTokens) {
        this.authTokens = authTokens;
    }

    public void setAuthTokens(RequestAuthTokens authTokens) {
        this.authTokens = authTokens;
    }

    protected abstract IEntity getEntity();

    protected abstract String getHttpMethod();

    protected abstract String getPath();

    /**
     * The entity as JSON, or no body without an entity.
     */
    protected String getBody() {
        IEntity entity = getEntity();
        return entity == null ? null : JSONUtil.getInstance().getGsonWithExclusions().toJson(entity);
    }

    /**
     * Runs on the calling thread. A request that could not be built gives response code -1.
     */
    public RequestResult execute() {
        String name = getClass().getSimpleName();
        try {
            URL url = new URL(RequestUtil.getInstance().getBaseUrl() + getPath());
            String body = getBody();
            // A null body selects the constructor without a body, so requests without an entity,
            // such as an unbook, are sent empty.
            HttpExecutor executor = body == null
                    ? new HttpExecutor(authTokens, getHttpMethod(), name, url)
                    : new HttpExecutor(authTokens, getHttpMethod(), name, url, body);
            return executor.getRequestResult(executor.execute());
        } catch (MalformedURLException e) {
            Logger.logWithReporting(name, e, false, false);
            return new RequestResult(0, -1, new Bundle());
        }
    }
}
