/*
 * Background worker that sends one signing to the server. WorkerUtil.createInputData() fills its
 * input: the effort as JSON, the template id, the time in milliseconds or -1, the signset id, and
 * the session tokens. createRequest() parses the effort, adds the three extra keys, and returns a
 * POST request carrying that body and no entity. Sending and reporting the response code are left
 * to WorkerParent.
 */
package se.priratia.digitalsignage.requests.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workers.WorkerParent;
import se.priratia.utils.JSONUtil;

/**
 * Sends one signing (an effort of a signset) to the server: POST signsets/sign with the effort's
 * fields, SignsetTemplateID, Time and SignsetID. Its output holds "response_code".
 */
public class SignSignsetWorker extends WorkerParent {
    public static final String INPUT_EFFORT = "INPUT_EFFORT";
    public static final String INPUT_TEMPLATE_ID = "INPUT_SIGNSET_TEMPLATE_ID";
    public static final String INPUT_TIME = "INPUT_TIME";
    public static final String INPUT_SIGNSET_ID = "INPUT_SIGNSET_ID";

    public SignSignsetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Called while the input is built, so the worker carries the session's default auth tokens
     * when it runs later.
     */
    public static Data.Builder putSessionTokens(Data.Builder builder) {
        return putAuthTokens(builder, RequestUtil.getInstance().createDefaultAuthTokens());
    }

    @Override
    protected WorkerRequest createRequest() {
        Data input = getInputData();
        // The effort input must be a JSON object string. The keys added below replace any
        // same-named keys already in it.
        final JsonObject body = JsonParser.parseString(input.getString(INPUT_EFFORT)).getAsJsonObject();
        // A missing template id is sent as 0.
        body.addProperty("SignsetTemplateID", input.getInt(INPUT_TEMPLATE_ID, 0));
        // -1 is the marker for "no time", the value createInputData() writes for a null date. In
        // that case the body has no Time key.
        long time = input.getLong(INPUT_TIME, -1);
        if (time != -1) {
            // Written with the app's shared Gson, so the date has the same format as the other
            // dates the app sends.
            body.add("Time", JSONUtil.getInstance().getGson().toJsonTree(new Date(time)));
        }
        body.addProperty("SignsetID", input.getInt(INPUT_SIGNSET_ID, 0));

        // No entity is bound: the body is built here and handed back as a string.
        return new WorkerRequest(null) {
            @Override
            protected IEntity getEntity() {
                return null;
            }

            @Override
            protected String getHttpMethod() {
                return "POST";
            }

            @Override
            protected String getPath() {
                return "signsets/sign";
            }

            @Override
            protected String getBody() {
                return body.toString();
            }
        };
    }
}
