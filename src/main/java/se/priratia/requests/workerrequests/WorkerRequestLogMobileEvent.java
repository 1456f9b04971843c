/*
 * Posts one log entity as JSON to the fixed mobile log path, with default auth tokens built when
 * the request is constructed.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.LogMobileEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Sends an event to the server's mobile log.
 */
public class WorkerRequestLogMobileEvent extends WorkerRequest {
    private final LogMobileEntity logEvent;

    public WorkerRequestLogMobileEvent(LogMobileEntity logEvent) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.logEvent = logEvent;
    }

    @Override
    protected IEntity getEntity() {
        return logEvent;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        // The path is constant, and everything about the event travels in the body.
        return "log/mobile";
    }
}
