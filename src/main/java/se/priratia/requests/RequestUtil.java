package se.priratia.requests;

import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.components.NameValuePair;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.LogMobileEntity;
import se.priratia.entities.MagnetoSettingsEntity;
import se.priratia.entities.PublicConfigsEntity;
import se.priratia.entities.SAMLticketDto;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.UserEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.listeners.OnUpdateNewMessageBadgeListener;
import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestMyTasks;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.asyncrequests.RequestPublicConfigs;
import se.priratia.requests.asyncrequests.RequestSignitSAMLticket;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.JSONUtil;

/**
 * Starts the app's requests and keeps the server address.
 *
 * The address is the API of the current MainApp.MODE, until a company, login or redirect lookup
 * names another server. LOCALHOST_PROXY takes its address from the preference
 * "localhost_proxy_url" (default http://localhost:8080/api/), which is how the app reaches the
 * backend stand-in in stubs/server.
 *
 * Listeners get the request code, the HTTP status (RESULT_ERROR when no answer came) and a Bundle:
 * "result" holds the raw body for logIn, "cached_data" a CacheableData for the lookups.
 */
public class RequestUtil
{
    public static final int RESULT_ERROR = 2;

    public static final String PREF_LOCALHOST_PROXY_URL = "localhost_proxy_url";

    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_REGISTER_PINCODE = 14;
    private static final int REQUEST_MY_TASKS = 17;
    private static final int REQUEST_SAML_TICKET = 36;
    private static final int REQUEST_PUBLIC_CONFIGS = 49;
    private static final int REQUEST_COMPANY = 50;
    private static final int REQUEST_LOGIN_URL = 51;
    private static final int REQUEST_MAGNETO_SETTINGS = 52;
    private static final int REQUEST_GROUP_CLIENTS = 53;
    private static final int REQUEST_KEYWORDS = 54;
    private static final int REQUEST_LOG = 55;
    private static final int REQUEST_DOWNLOAD = 56;

    /**
     * Minutes a fetched list stays fresh in the cache.
     */
    private static final int CACHE_LIFETIME = 10;

    private static RequestUtil instance;

    /**
     * The server named by the last company, login or redirect lookup; null means the mode's API.
     */
    private String serverUrl;

    private final Set<Integer> runningRequests = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> handledRequests = Collections.synchronizedSet(new HashSet<Integer>());

    private OnUpdateNewMessageBadgeListener listener;

    private RequestUtil()
    {
    }

    public static synchronized RequestUtil getInstance()
    {
        if (instance == null)
            instance = new RequestUtil();

        return instance;
    }

    /**
     * Always ends in "/".
     */
    public String getBaseUrl()
    {
        if (serverUrl != null)
            return serverUrl;

        return getApiUrl();
    }

    /**
     * The API address of the current mode.
     */
    private String getApiUrl()
    {
        MainApp mainApp = MainApp.getInstance();

        switch (mainApp.getMode())
        {
            case TEST:
                return "https://test.example.invalid/api/";
            case STAGE:
                return "https://stage.example.invalid/api/";
            case FEATURE:
                return "https://" + mainApp.getPreferenceString("featureBranch") + ".feature.example.invalid/api/";
            case PILOT:
                return "https://pilot.example.invalid/api/";
            case RELEASE:
                return "https://api.example.invalid/api/";
            case FIREBASE_TEST_LAB:
                return "https://testlab.example.invalid/api/";
            case ATTENDO_TEST:
                return "https://attendo-test.example.invalid/api/";
            case LOCALHOST_PROXY:
                String proxyUrl = mainApp.getPreferenceString(PREF_LOCALHOST_PROXY_URL);
                return withSlash(proxyUrl == null || proxyUrl.isEmpty() ? "http://localhost:8080/api/" : proxyUrl);
            case DEV:
            default:
                return "https://dev.example.invalid/api/";
        }
    }

    private static String withSlash(String url)
    {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The server in use, shown under the app version.
     */
    public String getServerVersion()
    {
        return getBaseUrl();
    }

    /**
     * Called after the mode changed: the next request goes to the new mode's API.
     */
    public void resetApi()
    {
        resetUrl();
        Logger.logInfoWithTag("RequestUtil", "API: " + getBaseUrl());
    }

    /**
     * Forgets the server named by company, login or redirect lookups.
     */
    public void resetUrl()
    {
        serverUrl = null;
    }

    public void setCompanyUrl(String companyUrl)
    {
        setServerUrl(companyUrl);
    }

    public void setLoginUrl(String loginUrl)
    {
        setServerUrl(loginUrl);
    }

    public void setRedirectUrl(String redirectUrl)
    {
        setServerUrl(redirectUrl);
    }

    private void setServerUrl(String url)
    {
        if (url == null || url.trim().isEmpty())
            return;

        serverUrl = withSlash(url.trim());
        Logger.logInfoWithTag("RequestUtil", "Server: " + serverUrl);
    }

    public String getMagnetoUrl()
    {
        return getBaseUrl() + "magneto/settings";
    }

    public OnUpdateNewMessageBadgeListener getListener()
    {
        return listener;
    }

    public void setListener(OnUpdateNewMessageBadgeListener listener)
    {
        this.listener = listener;
    }

    public void setRequestRunning(int requestCode, boolean running)
    {
        if (running)
        {
            runningRequests.add(requestCode);
            handledRequests.remove(requestCode);
        }
        else
            runningRequests.remove(requestCode);
    }

    public boolean isRequestHandled(int requestCode)
    {
        return handledRequests.contains(requestCode);
    }

    public void finishRequest(int requestCode, boolean success)
    {
        Logger.logInfoWithTag("RequestUtil", "finishRequest " + requestCode + (success ? " done" : " failed"));
        runningRequests.remove(requestCode);
        handledRequests.add(requestCode);
    }

    public void finishDownload()
    {
        finishRequest(REQUEST_DOWNLOAD, true);
    }

    /**
     * The server address of the company, as plain text, in "cached_data".
     */
    public void getCompany(String companyCode, OnRequestListener listener)
    {
        new ApiRequest(REQUEST_COMPANY, getApiUrl() + "company?companyCode=" + encode(companyCode), "GET",
                textListener(REQUEST_COMPANY, listener)).execute();
    }

    /**
     * The login server of the company, as plain text, in "cached_data".
     */
    public void getLoginUrl(String companyCode, OnRequestListener listener)
    {
        new ApiRequest(REQUEST_LOGIN_URL, getApiUrl() + "loginurl?companyCode=" + encode(companyCode), "GET",
                textListener(REQUEST_LOGIN_URL, listener)).execute();
    }

    /**
     * A MagnetoSettingsEntity in "cached_data".
     */
    public void getMagnetoSettings(String magnetoUrl, OnRequestListener listener)
    {
        new ApiRequest(REQUEST_MAGNETO_SETTINGS, magnetoUrl, "GET", (requestCode, responseCode, result) ->
        {
            MagnetoSettingsEntity settings = null;
            int code = toResultCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    settings = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), MagnetoSettingsEntity.class);
                }
                catch (Exception e)
                {
                    Logger.logWithReporting("RequestUtil, getMagnetoSettings", e, false, false);
                    code = RESULT_ERROR;
                }
            }
            deliver(listener, REQUEST_MAGNETO_SETTINGS, code, new CacheableData("magneto_settings", settings, CACHE_LIFETIME));
        }).execute();
    }

    /**
     * The company's public configs, a collection of PublicConfigsEntity, in "cached_data".
     */
    public void getPublicConfigs(String companyCode, boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("publicconfigs_" + companyCode, PublicConfigsEntity[].class, forceRefresh, REQUEST_PUBLIC_CONFIGS, listener,
                l -> new RequestPublicConfigs(companyCode, l));
    }

    public void requestMyTasks(boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("tasklist", TaskEntity[].class, forceRefresh, REQUEST_MY_TASKS, listener,
                l -> new RequestMyTasks(false, l));
    }

    public void requestGroupClients(boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("clientlist", ClientEntity[].class, forceRefresh, REQUEST_GROUP_CLIENTS, listener,
                l -> new ApiRequest(REQUEST_GROUP_CLIENTS, getBaseUrl() + "resource/clients", "GET", l));
    }

    public void requestKeywordsList(boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("keyword_list", KeywordEntity[].class, forceRefresh, REQUEST_KEYWORDS, listener,
                l -> new ApiRequest(REQUEST_KEYWORDS, getBaseUrl() + "keywords", "GET", l));
    }

    /**
     * A SAMLticketDto in "cached_data"; a fresh cached ticket is used unless forceRefresh.
     */
    public void requestSamlTicket(boolean forceRefresh, OnRequestListener listener)
    {
        MainApp mainApp = MainApp.getInstance();
        CacheableData cached = mainApp.getCacheData("samlticket");
        if (!forceRefresh && cached != null && !cached.isDirty())
        {
            deliver(listener, REQUEST_SAML_TICKET, HttpURLConnection.HTTP_OK, cached);
            return;
        }

        new RequestSignitSAMLticket((requestCode, responseCode, result) ->
        {
            CacheableData data = mainApp.getCacheData("samlticket");
            int code = toResultCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    SAMLticketDto ticket = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), SAMLticketDto.class);
                    data = mainApp.storeCacheData(new CacheableData("samlticket", ticket, CACHE_LIFETIME));
                }
                catch (Exception e)
                {
                    Logger.logWithReporting("RequestUtil, requestSamlTicket", e, false, false);
                    code = RESULT_ERROR;
                }
            }
            deliver(listener, REQUEST_SAML_TICKET, code, data);
        }).execute();
    }

    /**
     * Logs in with user name and password, or tag and PIN, or an SSO/BankID authToken. The answer
     * (the user entity JSON) is in "result". A token in it becomes the Authorization header of the
     * following requests.
     */
    public void logIn(String userName, String password, LogMobileEntity logEntity, String companyCode, String chatToken,
                      OnRequestListener listener, String authToken)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("UserName", userName);
            body.put("Password", password);
            body.put("CompanyCode", companyCode);
            body.put("ChatToken", chatToken);
            body.put("AuthToken", authToken);
            body.put("LogMobile", JSONUtil.getInstance().toJsonObject(logEntity));
        }
        catch (Exception e)
        {
            Logger.logWithReporting("RequestUtil, logIn", e, false, false);
        }

        new ApiRequest(REQUEST_LOGIN, getBaseUrl() + "login", "POST", (requestCode, responseCode, result) ->
        {
            if (result == null)
                result = new Bundle();

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    UserEntity user = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), UserEntity.class);
                    if (user != null && user.getToken() != null && !user.getToken().isEmpty())
                        MainApp.getInstance().setDefaultPair(new NameValuePair("Authorization", "Bearer " + user.getToken()));
                }
                catch (Exception e)
                {
                    Logger.logWithReporting("RequestUtil, logIn", e, false, false);
                }
            }

            if (listener != null)
                listener.onRequestResult(REQUEST_LOGIN, toResultCode(responseCode), result);
        }).withBody(body).execute();
    }

    /**
     * Connects an NFC tag and its PIN to the logged-in user. The server answers 409 when the tag
     * is already in use.
     */
    public void registerPincode(String tag, String pincode, OnRequestDataListener listener)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("Tag", tag);
            body.put("Pin", pincode);
        }
        catch (Exception e)
        {
            Logger.logWithReporting("RequestUtil, registerPincode", e, false, false);
        }

        new ApiRequest(REQUEST_REGISTER_PINCODE, getBaseUrl() + "resource/rfid", "POST", (requestCode, responseCode, result) ->
        {
            if (listener == null)
                return;

            if (responseCode >= 200 && responseCode < 300)
                listener.onRequestSuccess(result);
            else
                listener.onRequestError(toResultCode(responseCode));
        }).withBody(body).execute();
    }

    /**
     * Sends a message to the server's mobile log; logType 2 is an error.
     */
    public void sendLog(int logType, String message)
    {
        try
        {
            LogMobileEntity logEntity = new LogMobileEntity();
            logEntity.setLogType(logType);
            logEntity.setDetail(message);

            new ApiRequest(REQUEST_LOG, getBaseUrl() + "log/mobile", "POST", null)
                    .withBody(JSONUtil.getInstance().getGson().toJson(logEntity)).execute();
        }
        catch (Exception e)
        {
            // Not reported to the server again, so a failing log can't loop
            Logger.logInfoWithTag("RequestUtil", "sendLog failed: " + e);
        }
    }

    /**
     * HttpExecutor reports a request that got no answer as -1, 408 or 503.
     */
    private static int toResultCode(int responseCode)
    {
        if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
            return RESULT_ERROR;

        return responseCode;
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
        catch (Exception e)
        {
            return value;
        }
    }

    private static void deliver(OnRequestListener listener, int requestCode, int responseCode, CacheableData data)
    {
        if (listener == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("cached_data", data);
        listener.onRequestResult(requestCode, responseCode, bundle);
    }

    /**
     * Hands the plain text body on as "cached_data".
     */
    private static OnRequestListener textListener(int requestCode, OnRequestListener listener)
    {
        return (code, responseCode, result) ->
        {
            String text = responseCode == HttpURLConnection.HTTP_OK && result != null ? result.getString("result") : null;
            deliver(listener, requestCode, toResultCode(responseCode), new CacheableData("text_" + requestCode, text, CACHE_LIFETIME));
        };
    }

    private interface RequestFactory
    {
        RequestParent create(OnRequestListener listener);
    }

    /**
     * Serves a fresh cached list unless forceRefresh; otherwise fetches it, caches it under
     * cacheKey and hands it on. A failed fetch hands on what the cache holds.
     */
    private void requestCachedList(String cacheKey, Class<? extends IEntity[]> arrayType, boolean forceRefresh, int requestCode,
                                   OnRequestListener listener, RequestFactory factory)
    {
        MainApp mainApp = MainApp.getInstance();
        CacheableData cached = mainApp.getCacheData(cacheKey);
        if (!forceRefresh && cached != null && !cached.isDirty())
        {
            deliver(listener, requestCode, HttpURLConnection.HTTP_OK, cached);
            return;
        }

        factory.create((code, responseCode, result) ->
        {
            CacheableData data = mainApp.getCacheData(cacheKey);
            int resultCode = toResultCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    IEntity[] entities = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), arrayType);
                    EntityCollection collection = new EntityCollection();
                    if (entities != null)
                        collection.addAll(Arrays.asList(entities));
                    data = mainApp.storeCacheData(new CacheableData(cacheKey, collection, CACHE_LIFETIME));
                }
                catch (Exception e)
                {
                    Logger.logWithReporting("RequestUtil, " + cacheKey, e, false, false);
                    resultCode = RESULT_ERROR;
                }
            }
            deliver(listener, requestCode, resultCode, data);
        }).execute();
    }

    /**
     * A request to an address with no request class of its own.
     */
    private static class ApiRequest extends RequestParent implements IRequest
    {
        private final int code;
        private final String address;
        private final String method;

        ApiRequest(int requestCode, String address, String httpMethod, OnRequestListener listener)
        {
            super(listener);
            this.code = requestCode;
            this.address = address;
            this.method = httpMethod;
        }

        ApiRequest withBody(JSONObject body)
        {
            jsonBody = body;
            return this;
        }

        ApiRequest withBody(String body)
        {
            stringBody = body;
            return this;
        }

        @Override
        public void configure(String requestName, int requestCode, URL url, String httpMethod)
        {
            this.requestName = requestName;
            this.requestCode = requestCode;
            this.url = url;
            this.httpMethod = httpMethod;
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                configure("ApiRequest" + code, code, new URL(address), method);
            }
            catch (MalformedURLException e)
            {
                Logger.logWithReporting("ApiRequest " + address, e, false, false);
            }
            super.onPreExecute();
        }
    }
}
