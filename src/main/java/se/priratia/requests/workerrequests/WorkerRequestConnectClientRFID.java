/*
 * Posts a small hand-built JSON object instead of an entity: getEntity returns null and getBody is
 * overridden. The client id goes into the path.
 */
package se.priratia.requests.workerrequests;

import org.json.JSONException;
import org.json.JSONObject;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Connects an NFC tag to a client, body {Tag}.
 */
public class WorkerRequestConnectClientRFID extends WorkerRequest {
    private final int clientId;
    private final String tag;

    public WorkerRequestConnectClientRFID(int clientId, String tag) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.clientId = clientId;
        this.tag = tag;
    }

    @Override
    protected IEntity getEntity() {
        return null;
    }

    @Override
    protected String getBody() {
        try {
            // org.json drops a key that is put with a null value, so a null tag gives "{}". A
            // JSONException yields a null body, and the request then goes out without one.
            return new JSONObject().put("Tag", tag).toString();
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
        return "client/%d/rfid".replace("%d", String.valueOf(clientId));
    }
}
