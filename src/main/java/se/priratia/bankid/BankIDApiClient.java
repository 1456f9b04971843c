/*
 * Calls the server's BankID endpoints and turns the JSON replies into entity objects. Every public
 * method builds a URL, sometimes with query parameters appended as raw text, and sends it through
 * sendRequest, which runs an HttpExecutor with fresh RequestAuthTokens. Failures do not propagate:
 * they come back as null, as an error entity, or as the status code 3. BankIDService calls
 * canUseBankId and validate.
 */
package se.priratia.bankid;

import android.util.Log;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import se.priratia.bankid.entity.BankIDResponseEntity;
import se.priratia.bankid.entity.BankIDStartEntity;
import se.priratia.bankid.entity.ErrorResponse;
import se.priratia.logging.Logger;
import se.priratia.requests.HttpExecutor;
import se.priratia.requests.RequestAuthTokens;

public class BankIDApiClient {

    /**
     * parametersUrl, when given, is appended to requestUrl unchanged. A malformed URL is logged
     * and yields null, and a null payload selects the HttpExecutor constructor that takes no body.
     * All four callers here pass null for parametersUrl.
     */
    private JSONObject sendRequest(String requestUrl, String method, JSONObject payload, String parametersUrl) {
        URL url;
        try {
            if (parametersUrl == null) {
                url = new URL(requestUrl);
            } else {
                url = new URL(requestUrl + parametersUrl);
            }
        } catch (MalformedURLException e) {
            Logger.logWithReporting(getClass().getSimpleName(), e, false, false);
            Logger.logMessage(this.getClass().getSimpleName() + ", sendRequest, catched MalformedURLException", true, true);
            return null;
        }

        return (payload == null
                ? new HttpExecutor(new RequestAuthTokens(), method, getClass().getSimpleName(), url)
                : new HttpExecutor(new RequestAuthTokens(), method, getClass().getSimpleName(), url, payload)).execute();
    }
    /**
     * Sends the order reference and company code as query parameters of a POST with no body. It
     * returns the "result" object mapped by Gson, or null when the reply lacks "result", is null,
     * or parsing throws. A reply without "result" is only logged at debug level.
     */
    public BankIDResponseEntity collectOrder(String requestUrl, String orderRef, String companyCode) {
        requestUrl = requestUrl + "?orderRef=" + orderRef;
        requestUrl = requestUrl + "&companyCode=" + companyCode;

        try {
            JSONObject jsonObject = sendRequest(requestUrl, "POST", null, null);
            if (jsonObject != null && jsonObject.has("result"))
                return new Gson().fromJson(jsonObject.get("result").toString(), BankIDResponseEntity.class);
            else if (jsonObject != null)
                Log.d("BankIDApiClient", jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts CompanyCode and PersonalNumber as a JSON body. A response_code of 401 or 500 yields an
     * entity that holds only an error code, "unauthorized" or "invalid". Any other code falls
     * through to reading "result". If the reply is null or has no "result", the exception lands in
     * the catch block and null is returned.
     */
    public BankIDStartEntity startAuth(String requestUrl, String companyCode, String personalNumber) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("CompanyCode", companyCode);
            jsonRequest.put("PersonalNumber", personalNumber);
            JSONObject jsonObject = sendRequest(requestUrl, "POST", jsonRequest, null);

            if (jsonObject.has("response_code")) {
                BankIDStartEntity result = new BankIDStartEntity();
                ErrorResponse errorMessage = new ErrorResponse();
                if (jsonObject.getInt("response_code") == 401) {
                    errorMessage.setErrorCode("unauthorized");
                    result.setErrorMessage(errorMessage);
                    return result;
                } else if (jsonObject.getInt("response_code") == 500) {
                    errorMessage.setErrorCode("invalid");
                    result.setErrorMessage(errorMessage);
                    return result;
                }
            }
            String object = jsonObject.get("result").toString();
            // This is a substring test on the serialized result text, not a key lookup. A match
            // means the nested errorMessage object becomes the entity's ErrorResponse.
            if (object.contains("errorMessage")) {
                JSONObject objectToConvert = new JSONObject(object);
                BankIDStartEntity result = new BankIDStartEntity();
                result.setErrorMessage(new Gson().fromJson(objectToConvert.get("errorMessage").toString(), ErrorResponse.class));
                return result;
            }
            return new Gson().fromJson(object, BankIDStartEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Return codes: 2 when response_code is 404, 1 when "result" trimmed equals "true" in any
     * case, 0 for any other string, and 3 when anything throws. That includes a null reply, a
     * missing response_code, or a "result" that is not a String, since the cast throws.
     * BankIDService maps these codes to listener callbacks.
     */
    public Integer canUseBankId(String requestUrl, String companyCode) {
        requestUrl = requestUrl + "?companyCode=" + companyCode;

        try {
            JSONObject jsonObject = sendRequest(requestUrl, "GET", null, null);

            if (jsonObject.getInt("response_code") == 404) {
                // BankID är inte aktiverat
                return 2;
            }
            String object = (String) jsonObject.get("result");
            if (object.trim().equalsIgnoreCase("true")) {
                // BankID finns tillgängligt
                return 1;
            } else {
                // BankID finns inte tillgängligt
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 3;
    }

    /**
     * All four values are appended as query text without encoding; BankIDService encodes them
     * before calling. The return behaves like collectOrder's: the mapped "result", or null.
     */
    public BankIDResponseEntity validate(String requestUrl, String companyCode, String code, String verifier, String redirectUrl) {
        requestUrl = requestUrl + "?companyCode=" + companyCode;
        requestUrl = requestUrl + "&code=" + code;
        requestUrl = requestUrl + "&verifier=" + verifier;
        requestUrl = requestUrl + "&redirectUrl=" + redirectUrl;

        try {
            JSONObject jsonObject = sendRequest(requestUrl, "GET", null, null);
            if (jsonObject != null && jsonObject.has("result"))
                return new Gson().fromJson(jsonObject.get("result").toString(), BankIDResponseEntity.class);
            else if (jsonObject != null)
                Log.d("BankIDApiClient", jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
