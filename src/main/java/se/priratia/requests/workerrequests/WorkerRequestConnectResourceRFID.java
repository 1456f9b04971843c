/*
 * Same pattern as the client variant, but with no id in the path: the tag and PIN form the body of
 * a POST to a fixed address.
 */
package se.priratia.requests.workerrequests;

import org.json.JSONException;
import org.json.JSONObject;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Connects an NFC tag and its PIN to the logged-in user, body {Tag, Pin}. The server answers 409
 * when the tag is already in use.
 */
public class WorkerRequestConnectResourceRFID extends WorkerRequest {
    private final String tag;
    private final String pin;

    public WorkerRequestConnectResourceRFID(String tag, String pin) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.tag = tag;
        this.pin = pin;
    }

    @Override
    protected IEntity getEntity() {
        return null;
    }

    @Override
    protected String getBody() {
        try {
            // Both keys are put in one chain. If either put throws JSONException, the body is null
            // and the POST is sent empty.
            return new JSONObject().put("Tag", tag).put("Pin", pin).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "resource/rfid";
    }
}
