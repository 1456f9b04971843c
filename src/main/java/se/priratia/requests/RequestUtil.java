/*
 * Serves as the single entry point for server calls. Reads go through requestCachedList, which
 * serves MainApp's cache while an entry is fresh and otherwise runs a request and stores the
 * parsed answer. Writes run as WorkManager workers, and their outcome marks the affected cached
 * lists stale. Every address is built from getBaseUrl at call time, so a server set by a lookup
 * applies to all later requests until resetUrl. Response codes pass through toResultCode before
 * listeners see them.
 */
package se.priratia.requests;

import android.os.Bundle;

import androidx.work.Data;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.components.NameValuePair;
import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.entities.ClientContactsDto;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.DateSpanEntity;
import se.priratia.entities.FileDto;
import se.priratia.entities.GroupDto;
import se.priratia.entities.GroupEntity;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.LogMobileEntity;
import se.priratia.entities.MagnetoSettingsEntity;
import se.priratia.entities.PublicConfigsEntity;
import se.priratia.entities.RegisteredTimeEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.ResourceStatusEntity;
import se.priratia.entities.SAMLticketDto;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.TaskEntityDto;
import se.priratia.entities.TaskStepEntity;
import se.priratia.entities.UserEntity;
import se.priratia.entities.UserStatsEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.journal.entities.NoteViewDto;
import se.priratia.journal.entities.OrderDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.listeners.OnUpdateNewMessageBadgeListener;
import se.priratia.listeners.UpdateTaskCompletionListener;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.logging.LogEntity;
import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestMyTasks;
import se.priratia.requests.asyncrequests.RequestNotes;
import se.priratia.requests.asyncrequests.RequestParent;
import se.priratia.requests.asyncrequests.RequestPublicConfigs;
import se.priratia.requests.asyncrequests.RequestRegisteredTime;
import se.priratia.requests.asyncrequests.RequestResourceTasks;
import se.priratia.requests.asyncrequests.RequestResources;
import se.priratia.requests.asyncrequests.RequestSignitSAMLticket;
import se.priratia.requests.asyncrequests.RequestUserStatistics;
import se.priratia.requests.interfaces.IRequest;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.requests.workers.AddNoteWorker;
import se.priratia.requests.workers.BindTaskWorker;
import se.priratia.requests.workers.ConnectResourceRFIDWorker;
import se.priratia.requests.workers.CreateActivityWorker;
import se.priratia.requests.workers.LogMobileEventWorker;
import se.priratia.requests.workers.PlanTaskWorker;
import se.priratia.requests.workers.UnbindTaskWorker;
import se.priratia.requests.workers.UnbookTaskWorker;
import se.priratia.requests.workers.UpdateActivityWorker;
import se.priratia.requests.workers.UpdateTaskKeywordsEffortKeywordsWorker;
import se.priratia.requests.workers.UpdateTaskKeywordsWorker;
import se.priratia.requests.workers.UpdateTaskParticipantsWorker;
import se.priratia.requests.workers.UpdateTaskTitleWorker;
import se.priratia.requests.workers.UpdateTaskWorker;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.WorkManagerUtils;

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
    /**
     * Lies outside the range of HTTP statuses, so listeners can tell a missing answer from any
     * real status; toResultCode maps -1, 408 and 503 onto it.
     */
    public static final int RESULT_ERROR = 2;

    /**
     * Public so code elsewhere can store the address under the key that getApiUrl reads.
     */
    public static final String PREF_LOCALHOST_PROXY_URL = "localhost_proxy_url";

    /**
     * Request codes tell results apart in shared listeners and key the running, handled, awaiting
     * and refresh sets, so each must stay unique.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_MY_TASKS = 17;
    private static final int REQUEST_NOTES = 18;
    private static final int REQUEST_REGISTERED_TIMES = 21;
    private static final int REQUEST_COLLEAGUES = 23;
    private static final int REQUEST_CLIENT_TASKS = 24;
    private static final int REQUEST_TASKS_HISTORY = 26;
    private static final int REQUEST_USER_STATS = 29;
    private static final int REQUEST_SAML_TICKET = 36;
    private static final int REQUEST_PUBLIC_CONFIGS = 49;
    private static final int REQUEST_COMPANY = 50;
    private static final int REQUEST_LOGIN_URL = 51;
    private static final int REQUEST_MAGNETO_SETTINGS = 52;
    private static final int REQUEST_GROUP_CLIENTS = 53;
    private static final int REQUEST_KEYWORDS = 54;
    private static final int REQUEST_LOG = 55;
    private static final int REQUEST_DOWNLOAD = 56;
    private static final int REQUEST_GROUP_TASKS = 57;
    private static final int REQUEST_GROUP_TASKS_HISTORY = 58;
    private static final int REQUEST_GROUPS = 59;
    private static final int REQUEST_COLLEAGUE_STATUS = 60;
    private static final int REQUEST_HELP_URL = 61;
    private static final int REQUEST_UNSIGNED_JOURNAL_NOTES = 62;
    private static final int REQUEST_JOURNAL_NOTES = 63;
    private static final int REQUEST_JOURNAL_TEMPLATES = 64;
    private static final int REQUEST_JOURNAL_TYPES = 65;
    private static final int REQUEST_MUTUAL_GROUPS = 66;
    private static final int REQUEST_DELEGATION_RESOLUTIONS = 67;
    private static final int REQUEST_JOURNAL_SEARCH_WORDS = 68;
    private static final int REQUEST_PHRASE_TEXTS = 69;
    private static final int REQUEST_PLAN_NOTES = 80;
    private static final int REQUEST_PLAN_ORDER = 81;
    private static final int REQUEST_HEALTH_PLAN = 82;
    private static final int REQUEST_PLAN_TEMPLATE = 83;
    private static final int REQUEST_CLIENT_HEALTH_PLANS = 84;
    private static final int REQUEST_CLIENT_CONTACTS = 85;
    private static final int REQUEST_CLIENT_FILES = 86;
    private static final int REQUEST_SIGN_DELEGATION = 87;

    /**
     * Minutes a fetched list stays fresh in the cache.
     */
    private static final int CACHE_LIFETIME = 10;

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static RequestUtil instance;

    /**
     * The server named by the last company, login or redirect lookup; null means the mode's API.
     */
    private String serverUrl;

    /**
     * Synchronized wrappers make each single add, remove and contains atomic across threads. A
     * code enters this set through setRequestRunning(true) and leaves through
     * setRequestRunning(false) or finishRequest.
     */
    private final Set<Integer> runningRequests = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Filled by finishRequest and read by isRequestHandled until the same code is started again.
     */
    private final Set<Integer> handledRequests = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Codes of queued work that has not finished; see setAwaitingResult.
     */
    private final Set<Integer> awaitingResults = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Codes whose next list fetch should bypass the cache; shouldForceRefresh consumes each one.
     */
    private final Set<Integer> forceRefresh = Collections.synchronizedSet(new HashSet<Integer>());

    private Date lastRequestDate;
    private Date lastSuccessDate;

    /**
     * Only one badge listener is kept, and setting another replaces it.
     */
    private OnUpdateNewMessageBadgeListener listener;

    private RequestUtil()
    {
    }

    /**
     * Synchronized, so first calls from two threads cannot build two instances.
     */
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
        // A server from a lookup wins over the mode's API; setServerUrl has already added the
        // trailing slash.
        if (serverUrl != null)
            return serverUrl;

        return getApiUrl();
    }

    /**
     * The API address of the current mode.
     */
    private String getApiUrl()
    {
        // The mode is read on every call, so a mode change takes effect at the next request;
        // resetApi only has to drop serverUrl.
        MainApp mainApp = MainApp.getInstance();

        switch (mainApp.getMode())
        {
            case TEST:
                return "https://test.example.invalid/api/";
            case STAGE:
                return "https://stage.example.invalid/api/";
            case FEATURE:
                // The featureBranch preference supplies the subdomain, so each branch reaches its
                // own host.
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
                // A null or empty preference falls back to the default address, and any other
                // value gets a trailing slash if it lacks one, so a value ending in /api becomes
                // one ending in /api/.
                String proxyUrl = mainApp.getPreferenceString(PREF_LOCALHOST_PROXY_URL);
                return withSlash(proxyUrl == null || proxyUrl.isEmpty() ? "http://localhost:8080/api/" : proxyUrl);
            case DEV:
            default:
                return "https://dev.example.invalid/api/";
        }
    }

    /**
     * Adds at most one slash, and a URL that already ends in / comes back unchanged, so applying
     * it twice gives the same result.
     */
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
        // Drops the lookup's server first, so the logged address is the new mode's API.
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

    /**
     * The company, login and redirect lookups all write the one serverUrl, so whichever is set
     * last wins.
     */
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
        // Blank input keeps the current server instead of clearing it; resetUrl is the way to
        // clear it.
        if (url == null || url.trim().isEmpty())
            return;

        // Trimmed before the slash check, so " host/api " is stored as "host/api/".
        serverUrl = withSlash(url.trim());
        Logger.logInfoWithTag("RequestUtil", "Server: " + serverUrl);
    }

    public String getMagnetoUrl()
    {
        // Built from the current base, so it follows any server set by a lookup.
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
        // Starting a request again clears its handled mark, so isRequestHandled reports false
        // until this run finishes.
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

    /**
     * The code is marked handled whether success is true or false; success only changes the log
     * line.
     */
    public void finishRequest(int requestCode, boolean success)
    {
        Logger.logInfoWithTag("RequestUtil", "finishRequest " + requestCode + (success ? " done" : " failed"));
        runningRequests.remove(requestCode);
        handledRequests.add(requestCode);
    }

    public void finishDownload()
    {
        // Downloads finish under their own code, always as a success.
        finishRequest(REQUEST_DOWNLOAD, true);
    }

    /**
     * The server address of the company, as plain text, in "cached_data".
     */
    public void getCompany(String companyCode, OnRequestListener listener)
    {
        // Uses getApiUrl rather than getBaseUrl, so this lookup always asks the mode's API, even
        // after a company server was set; the code is URL-encoded first.
        new ApiRequest(REQUEST_COMPANY, getApiUrl() + "company?companyCode=" + encode(companyCode), "GET",
                textListener(REQUEST_COMPANY, listener)).execute();
    }

    /**
     * The login server of the company, as plain text, in "cached_data".
     */
    public void getLoginUrl(String companyCode, OnRequestListener listener)
    {
        // As in getCompany, the mode's API is asked directly, never a server set by an earlier
        // lookup.
        new ApiRequest(REQUEST_LOGIN_URL, getApiUrl() + "loginurl?companyCode=" + encode(companyCode), "GET",
                textListener(REQUEST_LOGIN_URL, listener)).execute();
    }

    /**
     * A MagnetoSettingsEntity in "cached_data".
     */
    public void getMagnetoSettings(String magnetoUrl, OnRequestListener listener)
    {
        // Nothing is stored in MainApp's cache here; the parsed settings are only wrapped in a
        // CacheableData so they travel through deliver like the other lookups.
        new ApiRequest(REQUEST_MAGNETO_SETTINGS, magnetoUrl, "GET", (requestCode, responseCode, result) ->
        {
            MagnetoSettingsEntity settings = null;
            // A body that fails to parse turns even a 200 into RESULT_ERROR, delivered with null
            // settings.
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
        // The company code is part of the cache key, so each company's configs are cached
        // separately.
        requestCachedList("publicconfigs_" + companyCode, PublicConfigsEntity[].class, forceRefresh, REQUEST_PUBLIC_CONFIGS, listener,
                l -> new RequestPublicConfigs(companyCode, l));
    }

    public void requestMyTasks(boolean forceRefresh, OnRequestListener listener)
    {
        // "tasklist" is also the list that saveTaskLocally edits and that the task writes mark
        // stale.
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
        // The same fresh-cache shortcut as requestCachedList: a missing or dirty entry forces a
        // fetch unless the cached one may be used.
        if (!forceRefresh && cached != null && !cached.isDirty())
        {
            deliver(listener, REQUEST_SAML_TICKET, HttpURLConnection.HTTP_OK, cached);
            return;
        }

        new RequestSignitSAMLticket((requestCode, responseCode, result) ->
        {
            // Starts from the current cached ticket, so a failed fetch still hands on the last
            // stored one, which may be stale or null.
            CacheableData data = mainApp.getCacheData("samlticket");
            int code = toResultCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    SAMLticketDto ticket = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), SAMLticketDto.class);
                    // The entry that storeCacheData returns is what gets delivered.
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
        // org.json's put removes a key whose value is null, so absent credentials are left out of
        // the body.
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
            // A missing Bundle is replaced, so the listener always gets a non-null one.
            if (result == null)
                result = new Bundle();

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    // Only a non-blank token installs the Authorization pair. A parse failure is
                    // logged, and the listener still gets the original status.
                    UserEntity user = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), UserEntity.class);
                    if (user != null && user.getToken() != null && !user.getToken().isEmpty())
                        MainApp.getInstance().setDefaultPair(new NameValuePair("Authorization", "Bearer " + user.getToken()));
                }
                catch (Exception e)
                {
                    Logger.logWithReporting("RequestUtil, logIn", e, false, false);
                }
            }

            // The raw Bundle, with the body under "result", is passed on as it is, not wrapped
            // through deliver.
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
        // A 409 for a tag in use reaches onRequestError unchanged, because toResultCode only
        // remaps -1, 408 and 503.
        WorkManagerUtils.runWorker(new ConnectResourceRFIDWorker(tag, pincode), dataListener(listener));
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

            // dataListener(null) gives no callback and marks no list stale; only the work runs.
            WorkManagerUtils.runWorker(new LogMobileEventWorker(logEntity), dataListener(null));
        }
        catch (Exception e)
        {
            // Not reported to the server again, so a failing log can't loop
            Logger.logInfoWithTag("RequestUtil", "sendLog failed: " + e);
        }
    }

    public RequestAuthTokens createDefaultAuthTokens()
    {
        return RequestAuthTokens.create();
    }

    /**
     * The default tokens, with the given token as Authorization instead of the default pair when
     * it is not blank; withSessionHeaders keeps the session's headers (server, database, userId,
     * Token).
     */
    public RequestAuthTokens createAuthTokens(String token, boolean withSessionHeaders)
    {
        // Starts from the defaults, so a blank token leaves the default Authorization in place.
        RequestAuthTokens authTokens = RequestAuthTokens.create();
        if (token != null && !token.isEmpty())
            authTokens.setPrimaryToken(new NameValuePair("Authorization", "Bearer " + token));
        // A null token list is how the session headers are left out, while the primary token
        // stays.
        if (!withSessionHeaders)
            authTokens.setTokenList(null);

        return authTokens;
    }

    /**
     * Queued work of the request code is waiting (true) or has finished (false). Lists fetched
     * with that code are then refreshed once (shouldForceRefresh).
     */
    public void setAwaitingResult(int requestCode, boolean awaiting)
    {
        // A code moves to forceRefresh only if it was awaiting, so finishing a code that was never
        // marked awaiting triggers no refresh.
        if (awaiting)
            awaitingResults.add(requestCode);
        else if (awaitingResults.remove(requestCode))
            forceRefresh.add(requestCode);
    }

    /**
     * True once after queued work of the request code has finished.
     */
    public boolean shouldForceRefresh(int requestCode)
    {
        // Set.remove reports whether the code was present, so the check also consumes it: after
        // one finished job the first call gives true and the second gives false.
        return forceRefresh.remove(requestCode);
    }

    public void setLastRequestDate(Date lastRequestDate)
    {
        this.lastRequestDate = lastRequestDate;
    }

    public void setLastSuccessDate(Date lastSuccessDate)
    {
        this.lastSuccessDate = lastSuccessDate;
    }

    public void reportError(String message)
    {
        Logger.logErrorMessage(message, true);
    }

    public CacheableData getCachedData(String key)
    {
        return MainApp.getInstance().getCacheData(key);
    }

    /**
     * Puts the task in place of the one with the same key in the cached task list (added to the
     * end when it is new). Without a cached list nothing is stored.
     */
    public void saveTaskLocally(TaskEntity task)
    {
        MainApp mainApp = MainApp.getInstance();
        // Edits the cached collection in place and then stores the same CacheableData back under
        // its key.
        CacheableData data = mainApp.getCacheData("tasklist");
        if (task == null || data == null)
            return;

        EntityCollection tasks = data.getObject();
        // indexOfKey gives -1 when no cached task has this key, and the task is then appended.
        int pos = tasks.indexOfKey(task.getUniqueKey());
        if (pos > -1)
            tasks.set(pos, task);
        else
            tasks.add(task);
        mainApp.storeCacheData(data);
    }

    /**
     * Sends an audit log entry (log/audit).
     */
    public void postLogEntity(LogEntity logEntity)
    {
        // No listener is given, so the outcome is not reported to any caller; the entity is sent
        // as a Gson JSON string.
        new ApiRequest(REQUEST_LOG, getBaseUrl() + "log/audit", "POST", null)
                .withBody(JSONUtil.getInstance().getGson().toJson(logEntity)).execute();
    }

    public void getMyTasks(boolean forceRefresh, OnRequestListener listener)
    {
        // Shares requestMyTasks' "tasklist" cache and request code.
        requestMyTasks(forceRefresh, listener);
    }

    /**
     * The user's tasks including earlier ones.
     */
    public void getMyTasksWithPrevious(boolean forceRefresh, OnRequestListener listener)
    {
        // Cached under "taskshistory", apart from "tasklist", so each view keeps its own list.
        requestCachedList("taskshistory", TaskEntity[].class, forceRefresh, REQUEST_TASKS_HISTORY, listener,
                l -> new RequestMyTasks(true, l));
    }

    public void getGroupTasks(int groupId, boolean forceRefresh, OnRequestListener listener)
    {
        // Keyed per group: group 7 uses "grouptasks_7", the same key that taskKeys marks stale for
        // a task in group 7.
        requestCachedList("grouptasks_" + groupId, TaskEntity[].class, forceRefresh, REQUEST_GROUP_TASKS, listener,
                l -> new ApiRequest(REQUEST_GROUP_TASKS, getBaseUrl() + "resource/group/" + groupId + "/tasks", "GET", l));
    }

    public void getGroupTasksWithPrevious(int groupId, boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("grouptaskshistory_" + groupId, TaskEntity[].class, forceRefresh, REQUEST_GROUP_TASKS_HISTORY, listener,
                l -> new ApiRequest(REQUEST_GROUP_TASKS_HISTORY, getBaseUrl() + "resource/group/" + groupId + "/taskshistory", "GET", l));
    }

    /**
     * The client's tasks, whoever they are planned for.
     */
    public void getClientTasks(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        // client must not be null, because its id is read right away for the key.
        requestCachedList("clienttasks_" + client.getID(), TaskEntity[].class, forceRefresh, REQUEST_CLIENT_TASKS, listener,
                l -> new RequestResourceTasks(client.getID(), l));
    }

    public void getClients(boolean forceRefresh, OnRequestListener listener)
    {
        // getClients and fetchClients both use requestGroupClients, with its "clientlist" cache
        // and request code.
        requestGroupClients(forceRefresh, listener);
    }

    public void fetchClients(boolean forceRefresh, OnRequestListener listener)
    {
        requestGroupClients(forceRefresh, listener);
    }

    /**
     * The groups the user belongs to, GroupEntity items.
     */
    public void getGroups(boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("grouplist", GroupEntity[].class, forceRefresh, REQUEST_GROUPS, listener,
                l -> new ApiRequest(REQUEST_GROUPS, getBaseUrl() + "resource/groups", "GET", l));
    }

    /**
     * The scheduled colleagues, ResourceEntity items, cached as "collegues".
     */
    public void getColleagues(boolean forceRefresh, OnRequestListener listener)
    {
        // RequestResources::new fits RequestFactory because its constructor takes only the
        // listener.
        requestCachedList("collegues", ResourceEntity[].class, forceRefresh, REQUEST_COLLEAGUES, listener,
                RequestResources::new);
    }

    public void getResources(boolean forceRefresh, OnRequestListener listener)
    {
        getColleagues(forceRefresh, listener);
    }

    /**
     * As getColleagues; the bundle also holds "type", the caller's reason for asking.
     */
    public void requestColleagues(boolean forceRefresh, OnRequestListener listener, int type)
    {
        // Wraps the caller's listener so that type is added to the result, whether it came from
        // the cache or from a fetch.
        getColleagues(forceRefresh, (requestCode, responseCode, result) ->
        {
            // deliver always supplies a Bundle, so type is always added.
            if (result != null)
                result.putInt("type", type);
            if (listener != null)
                listener.onRequestResult(requestCode, responseCode, result);
        });
    }

    /**
     * Where the colleagues are, ResourceStatusEntity items.
     */
    public void requestCachedData(boolean forceRefresh, OnRequestListener listener)
    {
        // Cached under "colleague_status", apart from the colleagues list itself.
        requestCachedList("colleague_status", ResourceStatusEntity[].class, forceRefresh, REQUEST_COLLEAGUE_STATUS, listener,
                l -> new ApiRequest(REQUEST_COLLEAGUE_STATUS, getBaseUrl() + "resource/status", "GET", l));
    }

    /**
     * The client's health and implementation plans, HealthPlanDto items.
     */
    public void getClientHealthPlans(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        // Keyed per client, so switching clients never serves another client's plans.
        requestCachedList("healthplans_" + client.getID(), HealthPlanDto[].class, forceRefresh, REQUEST_CLIENT_HEALTH_PLANS, listener,
                l -> new ApiRequest(REQUEST_CLIENT_HEALTH_PLANS, getBaseUrl() + "client/" + client.getID() + "/healthplans", "GET", l));
    }

    /**
     * The client's contacts (god men, next of kin, others), a ClientContactsDto in "cached_data".
     */
    public void getClientContacts(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        // ClientContactsDto is not an array type, so requestCachedList caches the single object
        // and not an EntityCollection.
        requestCachedList("clientcontacts_" + client.getID(), ClientContactsDto.class, forceRefresh, REQUEST_CLIENT_CONTACTS, listener,
                l -> new ApiRequest(REQUEST_CLIENT_CONTACTS, getBaseUrl() + "client/" + client.getID() + "/contacts", "GET", l));
    }

    /**
     * The client's files, FileDto items, cached as "clientfiles" + the client's unique key, where
     * the journal's file screens look them up.
     */
    public void getClientFiles(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        // The key is "clientfiles" followed directly by the unique key, with no separator, and
        // lookups must build it the same way.
        requestCachedList("clientfiles" + client.getUniqueKey(), FileDto[].class, forceRefresh, REQUEST_CLIENT_FILES, listener,
                l -> new ApiRequest(REQUEST_CLIENT_FILES, getBaseUrl() + "client/" + client.getID() + "/files", "GET", l));
    }

    public void fetchNotes(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("notes_" + client.getID(), ClientNoteEntity[].class, forceRefresh, REQUEST_NOTES, listener,
                l -> new RequestNotes(client.getID(), l));
    }

    /**
     * The user's registered times within the span, cached per selected date.
     */
    public void requestRegisteredTimes(DateSpanEntity dateSpan, String selectedDate, boolean forceRefresh, OnRequestListener listener)
    {
        // The cache is keyed by selectedDate and not by the span, so the span passed must be the
        // one for that date.
        requestCachedList("regtimelist" + selectedDate, RegisteredTimeEntity[].class, forceRefresh, REQUEST_REGISTERED_TIMES, listener,
                l -> new RequestRegisteredTime(dateSpan, l));
    }

    /**
     * A UserStatsEntity in "cached_data".
     */
    public void fetchUserStats(boolean forceRefresh, OnRequestListener listener)
    {
        // UserStatsEntity is a single object, cached as itself.
        requestCachedList("userstats", UserStatsEntity.class, forceRefresh, REQUEST_USER_STATS, listener,
                RequestUserStatistics::new);
    }

    /**
     * The help address of the user's settings ("helpURL"), a String in "cached_data".
     */
    public void loadCachedStats(OnRequestListener listener)
    {
        // Nothing is fetched: the value comes from the logged-in user's settings map and is always
        // reported as 200, with null when there is no user or no such setting.
        UserEntity user = MainApp.getInstance().getCurrentUser();
        String helpUrl = user == null ? null : user.getSettingsMap().get("helpURL");
        deliver(listener, REQUEST_HELP_URL, HttpURLConnection.HTTP_OK, new CacheableData("help_url", helpUrl, CACHE_LIFETIME));
    }

    /**
     * The user's unsigned journal notes, of all clients, NoteViewDto items.
     */
    public void getUnsignedJournalNotes(boolean forceRefresh, OnRequestListener listener)
    {
        // One key for all clients, marked stale by markJournalDirty after journal writes.
        requestCachedList("unsigned_journal_notes", NoteViewDto[].class, forceRefresh, REQUEST_UNSIGNED_JOURNAL_NOTES, listener,
                l -> new ApiRequest(REQUEST_UNSIGNED_JOURNAL_NOTES, getBaseUrl() + "journal/notes/unsigned", "GET", l));
    }

    /**
     * The client's journal notes, NoteViewDto items.
     */
    public void getJournalNotes(ClientEntity client, boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("journal_notes_" + client.getID(), NoteViewDto[].class, forceRefresh, REQUEST_JOURNAL_NOTES, listener,
                l -> new ApiRequest(REQUEST_JOURNAL_NOTES, getBaseUrl() + "client/" + client.getID() + "/journal/notes", "GET", l));
    }

    /**
     * The note templates of the client's journals, TemplateDto items.
     */
    public void getJournalNoteTemplates(ClientEntity client, OnRequestListener listener)
    {
        // There is no forceRefresh parameter, so only a missing or dirty entry causes a fetch;
        // types, mutual groups, search words, phrase texts and the plan template behave the same
        // way.
        requestCachedList("journal_templates_" + client.getID(), TemplateDto[].class, false, REQUEST_JOURNAL_TEMPLATES, listener,
                l -> new ApiRequest(REQUEST_JOURNAL_TEMPLATES, getBaseUrl() + "client/" + client.getID() + "/journal/templates", "GET", l));
    }

    /**
     * The client's journals, ClientTypeFlatDto items.
     */
    public void getJournalTypes(ClientEntity client, OnRequestListener listener)
    {
        requestCachedList("journal_types_" + client.getID(), ClientTypeFlatDto[].class, false, REQUEST_JOURNAL_TYPES, listener,
                l -> new ApiRequest(REQUEST_JOURNAL_TYPES, getBaseUrl() + "client/" + client.getID() + "/journal/types", "GET", l));
    }

    /**
     * The groups the user shares with the client, GroupDto items.
     */
    public void getMutualGroups(ClientEntity client, OnRequestListener listener)
    {
        requestCachedList("mutual_groups_" + client.getID(), GroupDto[].class, false, REQUEST_MUTUAL_GROUPS, listener,
                l -> new ApiRequest(REQUEST_MUTUAL_GROUPS, getBaseUrl() + "client/" + client.getID() + "/mutualgroups", "GET", l));
    }

    /**
     * The search words of a subject of a note template, SearchWordDto items (trees).
     */
    public void getJournalSearchWords(int templateSubjectId, OnRequestListener listener)
    {
        // Keyed per template subject, so each subject's word trees are cached separately.
        requestCachedList("journal_search_words_" + templateSubjectId, se.priratia.journal.entities.SearchWordDto[].class, false, REQUEST_JOURNAL_SEARCH_WORDS, listener,
                l -> new ApiRequest(REQUEST_JOURNAL_SEARCH_WORDS, getBaseUrl() + "journal/templatesubject/" + templateSubjectId + "/searchwords", "GET", l));
    }

    /**
     * The phrase texts of a group, PhraseTextDto items.
     */
    public void getPhraseTexts(int groupId, OnRequestListener listener)
    {
        requestCachedList("phrase_texts_" + groupId, se.priratia.journal.entities.PhraseTextDto[].class, false, REQUEST_PHRASE_TEXTS, listener,
                l -> new ApiRequest(REQUEST_PHRASE_TEXTS, getBaseUrl() + "group/" + groupId + "/phrasetexts", "GET", l));
    }

    /**
     * After a journal write: the selected client's notes and the user's unsigned notes are read
     * anew.
     */
    public void markJournalDirty()
    {
        ClientEntity client = MainApp.getInstance().getSharedData().getClient();
        // Marking keeps the entries but makes the next requestCachedList for those keys fetch
        // again.
        markDirty("unsigned_journal_notes", client == null ? "journal_notes_" : "journal_notes_" + client.getID());
    }

    /**
     * The user's delegation resolutions, DelegationResolution items.
     */
    public void getDelegationResolutions(boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("delegation_resolutions", DelegationResolution[].class, forceRefresh, REQUEST_DELEGATION_RESOLUTIONS, listener,
                l -> new ApiRequest(REQUEST_DELEGATION_RESOLUTIONS, getBaseUrl() + "resource/delegationresolutions", "GET", l));
    }

    /**
     * Signs one of the user's delegation resolutions.
     */
    public void signDelegationResolution(int delegationId, OnRequestListener listener)
    {
        // Neither cached nor queued: it runs at once, and the listener gets the raw result.
        new ApiRequest(REQUEST_SIGN_DELEGATION, getBaseUrl() + "resource/delegationresolutions/" + delegationId + "/sign", "POST", listener).execute();
    }

    /**
     * The notes written in a health plan or an implementation plan, NoteViewDto items.
     */
    public void getPlanNotes(int planId, boolean forceRefresh, OnRequestListener listener)
    {
        requestCachedList("plan_notes_" + planId, NoteViewDto[].class, forceRefresh, REQUEST_PLAN_NOTES, listener,
                l -> new ApiRequest(REQUEST_PLAN_NOTES, getBaseUrl() + "healthplan/" + planId + "/notes", "GET", l));
    }

    /**
     * The order (assignment) a plan belongs to, an OrderDto.
     */
    public void getPlanOrder(int planId, boolean checkIfCloned, OnRequestListener listener)
    {
        // forceRefresh is fixed at true, so the cache is only written and never served; a failed
        // fetch still hands on the last stored order.
        requestCachedList("plan_order_" + planId, OrderDto.class, true, REQUEST_PLAN_ORDER, listener,
                l -> new ApiRequest(REQUEST_PLAN_ORDER, getBaseUrl() + "healthplan/" + planId + "/order?checkIfCloned=" + checkIfCloned, "GET", l));
    }

    /**
     * A health plan or implementation plan, a HealthPlanDto.
     */
    public void getHealthPlan(int planId, boolean checkIfCloned, OnRequestListener listener)
    {
        // Also always fetched; checkIfCloned is in the query but not in the cache key.
        requestCachedList("health_plan_" + planId, HealthPlanDto.class, true, REQUEST_HEALTH_PLAN, listener,
                l -> new ApiRequest(REQUEST_HEALTH_PLAN, getBaseUrl() + "healthplan/" + planId + "?checkIfCloned=" + checkIfCloned, "GET", l));
    }

    /**
     * A plan's note template, a TemplateDto.
     */
    public void getPlanTemplate(int templateId, OnRequestListener listener)
    {
        requestCachedList("plan_template_" + templateId, TemplateDto.class, false, REQUEST_PLAN_TEMPLATE, listener,
                l -> new ApiRequest(REQUEST_PLAN_TEMPLATE, getBaseUrl() + "healthplan/template/" + templateId, "GET", l));
    }

    public void addClientNote(ClientNoteEntity note)
    {
        // On success only this client's notes list, "notes_" plus its id, is marked stale.
        WorkManagerUtils.runWorker(new AddNoteWorker(note), dataListener(null, "notes_" + note.getClientID()));
    }

    public void bindResource(TaskEntity task, OnRequestDataListener listener)
    {
        // taskKeys names every list that may show the task, and all of them are marked stale on
        // success.
        WorkManagerUtils.runWorker(new BindTaskWorker(task), dataListener(listener, taskKeys(task)));
    }

    public void unbindResource(TaskEntity task, OnRequestDataListener listener)
    {
        WorkManagerUtils.runWorker(new UnbindTaskWorker(task), dataListener(listener, taskKeys(task)));
    }

    public void unbookTask(int taskId, int reasonId)
    {
        // With only ids known, just "tasklist" is marked stale.
        WorkManagerUtils.runWorker(new UnbookTaskWorker(taskId, reasonId), dataListener(null, "tasklist"));
    }

    /**
     * Saves a planned visit.
     */
    public void createTask(TaskEntity task)
    {
        // No listener is given, but the task's lists are still marked stale on success.
        WorkManagerUtils.runWorker(new PlanTaskWorker(task), dataListener(null, taskKeys(task)));
    }

    /**
     * Creates an activity.
     */
    public void createTask(TaskEntityDto taskDto, OnRequestDataListener listener)
    {
        // On success only "tasklist" is marked stale.
        WorkManagerUtils.runWorker(new CreateActivityWorker(taskDto), dataListener(listener, "tasklist"));
    }

    /**
     * Saves an edited activity.
     */
    public void updateTask(TaskEntityDto taskDto, OnRequestDataListener listener)
    {
        WorkManagerUtils.runWorker(new UpdateActivityWorker(taskDto), dataListener(listener, "tasklist"));
    }

    public void updateTaskTitle(TaskEntity task, OnRequestDataListener listener)
    {
        WorkManagerUtils.runWorker(new UpdateTaskTitleWorker(task), dataListener(listener, taskKeys(task)));
    }

    public void updateParticipants(TaskEntity task, OnRequestDataListener listener)
    {
        WorkManagerUtils.runWorker(new UpdateTaskParticipantsWorker(task), dataListener(listener, taskKeys(task)));
    }

    public void updateTaskSteps(TaskEntity task, OnRequestDataListener listener)
    {
        // Follows the same staleness rule as the other task writes; only the worker differs.
        WorkManagerUtils.runWorker(new UpdateTaskKeywordsWorker(task), dataListener(listener, taskKeys(task)));
    }

    public void updateSignedTaskSteps(TaskEntity task, OnRequestDataListener listener)
    {
        WorkManagerUtils.runWorker(new UpdateTaskKeywordsEffortKeywordsWorker(task), dataListener(listener, taskKeys(task)));
    }

    /**
     * Starts or stops a visit: saves the whole task. The task as the server saved it replaces the
     * cached one; the listener gets its "id" and the task's former id as "id_old".
     */
    public void registerVisit(TaskEntity task, OnRequestDataListener listener)
    {
        // The id is read before the worker runs, since the saved task may come back with a new id,
        // which is reported as "id" next to "id_old".
        int oldId = task.getID();
        WorkManagerUtils.runUpdateTask(new UpdateTaskWorker(task), new UpdateTaskCompletionListener()
        {
            @Override
            public void onSuccess(TaskEntity savedTask, UUID uuid)
            {
                // The keys come from the task that was sent, so the lists it was in are refreshed.
                markDirty(taskKeys(task));
                Bundle bundle = new Bundle();
                // A null saved task still counts as success, reported with an empty Bundle.
                if (savedTask != null)
                {
                    saveTaskLocally(savedTask);
                    bundle.putInt("id", savedTask.getID());
                    bundle.putInt("id_old", oldId);
                }
                if (listener != null)
                    listener.onRequestSuccess(bundle);
            }

            @Override
            public void onResult(TaskEntity taskEntity, int responseCode)
            {
                // The task passed back on failure is ignored, and only the code is reported.
                if (listener != null)
                    listener.onRequestError(toResultCode(responseCode));
            }
        });
    }

    /**
     * The cached lists that show the task.
     */
    private static String[] taskKeys(TaskEntity task)
    {
        // For a task with client 12 and group 7 this gives tasklist, taskshistory, clienttasks_12,
        // grouptasks_7 and grouptaskshistory_7.
        return new String[]{"tasklist", "taskshistory", "clienttasks_" + task.getClientID(), "grouptasks_" + task.getGroupID(),
                "grouptaskshistory_" + task.getGroupID()};
    }

    private static void markDirty(String... cacheKeys)
    {
        // Keys with no entry are skipped, and a marked entry is kept but no longer served as fresh
        // by requestCachedList.
        for (String cacheKey : cacheKeys)
        {
            CacheableData data = MainApp.getInstance().getCacheData(cacheKey);
            if (data != null)
                data.markDirty();
        }
    }

    /**
     * Hands a background write's outcome to a data listener (may be null): on success a bundle
     * with the "response_code", after the cached lists named are marked stale; on failure the
     * response code. Queued work reports once it has run.
     */
    private static WorkCompletionListener dataListener(OnRequestDataListener listener, String... staleCacheKeys)
    {
        return new WorkCompletionListener()
        {
            @Override
            public void onEnqueued(UUID uuid)
            {
            }

            @Override
            public void onSucceeded(Data data, UUID uuid)
            {
                // The lists are marked before the listener runs, so a refetch started from the
                // listener sees them as stale.
                markDirty(staleCacheKeys);
                Bundle bundle = new Bundle();
                bundle.putInt(WorkManagerUtils.responseCodeKey, WorkManagerUtils.getResponseCode(data));
                if (listener != null)
                    listener.onRequestSuccess(bundle);
            }

            @Override
            public void onFailed(Data data)
            {
                // Null output data means no code is known, so RESULT_ERROR is reported.
                if (listener != null)
                    listener.onRequestError(data == null ? RESULT_ERROR : toResultCode(WorkManagerUtils.getResponseCode(data)));
            }
        };
    }

    /**
     * HttpExecutor reports a request that got no answer as -1, 408 or 503.
     */
    private static int toResultCode(int responseCode)
    {
        // For example, 503 becomes RESULT_ERROR (2), while 500 passes through as 500.
        if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
            return RESULT_ERROR;

        return responseCode;
    }

    private static String encode(String value)
    {
        try
        {
            // A null value is sent as an empty parameter, and form encoding turns a space into +.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
        catch (Exception e)
        {
            // UTF-8 is a charset every Java platform supports, so this branch is not expected to
            // run.
            return value;
        }
    }

    private static void deliver(OnRequestListener listener, int requestCode, int responseCode, CacheableData data)
    {
        // Without a listener nothing is built and the result is dropped.
        if (listener == null)
            return;

        Bundle bundle = new Bundle();
        // A null CacheableData is put as well, so receivers must allow null under "cached_data".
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
            // Only a 200 with a Bundle yields text; any other answer gives null text inside a
            // non-null CacheableData.
            String text = responseCode == HttpURLConnection.HTTP_OK && result != null ? result.getString("result") : null;
            // The key is "text_" plus the request code, so the company lookup gives text_50; the
            // wrapper is never stored in the cache.
            deliver(listener, requestCode, toResultCode(responseCode), new CacheableData("text_" + requestCode, text, CACHE_LIFETIME));
        };
    }

    /**
     * Lets requestCachedList build the request around its own result listener, so each caller only
     * names which request to run.
     */
    private interface RequestFactory
    {
        RequestParent create(OnRequestListener listener);
    }

    /**
     * Serves a fresh cached list unless forceRefresh; otherwise fetches it, caches it under
     * cacheKey and hands it on. A failed fetch hands on what the cache holds. An array type is
     * cached as an EntityCollection, any other type as the object itself.
     */
    private void requestCachedList(String cacheKey, Class<?> type, boolean forceRefresh, int requestCode,
                                   OnRequestListener listener, RequestFactory factory)
    {
        MainApp mainApp = MainApp.getInstance();
        CacheableData cached = mainApp.getCacheData(cacheKey);
        // A fresh entry is reported as 200 without any network call.
        if (!forceRefresh && cached != null && !cached.isDirty())
        {
            deliver(listener, requestCode, HttpURLConnection.HTTP_OK, cached);
            return;
        }

        // The factory is given requestCachedList's own listener, so the caller's listener is
        // reached only through deliver.
        factory.create((code, responseCode, result) ->
        {
            // The entry is read when the answer arrives, and it is what gets delivered if parsing
            // fails or the status is not 200.
            CacheableData data = mainApp.getCacheData(cacheKey);
            int resultCode = toResultCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    // A body that does not parse as type throws, and the old entry is delivered
                    // with RESULT_ERROR.
                    Object object = JSONUtil.getInstance().getGson().fromJson(result.getString("result"), type);
                    // Array types must hold IEntity items for the cast below; a null parse, as
                    // from an empty body, caches an empty collection.
                    if (type.isArray())
                    {
                        EntityCollection collection = new EntityCollection();
                        if (object != null)
                            collection.addAll(Arrays.asList((IEntity[]) object));
                        // Reminder marks are copied only when an earlier collection is cached.
                        if (data != null && data.getObject() instanceof EntityCollection)
                            keepReminded(data.getObject(), collection);
                        object = collection;
                    }
                    // The stored entry replaces any dirty one, so the list counts as fresh again.
                    data = mainApp.storeCacheData(new CacheableData(cacheKey, object, CACHE_LIFETIME));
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
     * A task list read anew keeps the marks of the steps already reminded, so a step reminds once.
     */
    private static void keepReminded(EntityCollection cached, EntityCollection fresh)
    {
        // Matches tasks by unique key and steps by name, and only ever sets the mark: if old step
        // "A" was reminded, new step "A" is marked too, but an unmarked old step never clears a
        // new mark.
        for (IEntity entity : fresh)
        {
            IEntity old = cached.getByCacheKey(entity.getUniqueKey());
            if (entity instanceof TaskEntity && ((TaskEntity) entity).getTaskSteps() != null
                    && old instanceof TaskEntity && ((TaskEntity) old).getTaskSteps() != null)
                for (TaskStepEntity step : ((TaskEntity) entity).getTaskSteps())
                    for (TaskStepEntity oldStep : ((TaskEntity) old).getTaskSteps())
                        if (oldStep.isHasReminded() && Objects.equals(oldStep.getName(), step.getName()))
                            step.setHasReminded(true);
        }
    }

    /**
     * A request to an address with no request class of its own.
     */
    private static class ApiRequest extends RequestParent implements IRequest
    {
        private final int code;
        private final String address;
        private final String method;

        /**
         * The address is parsed in onPreExecute, not here, so a bad address is only noticed when
         * the request starts.
         */
        ApiRequest(int requestCode, String address, String httpMethod, OnRequestListener listener)
        {
            super(listener);
            this.code = requestCode;
            this.address = address;
            this.method = httpMethod;
        }

        /**
         * Fills the inherited jsonBody field and returns this, so it can be chained before
         * execute.
         */
        ApiRequest withBody(JSONObject body)
        {
            jsonBody = body;
            return this;
        }

        /**
         * The String form fills stringBody, as postLogEntity does with Gson output.
         */
        ApiRequest withBody(String body)
        {
            stringBody = body;
            return this;
        }

        @Override
        public void configure(String requestName, int requestCode, URL url, String httpMethod)
        {
            // Writes the inherited fields that describe the request.
            this.requestName = requestName;
            this.requestCode = requestCode;
            this.url = url;
            this.httpMethod = httpMethod;
        }

        @Override
        protected void onPreExecute()
        {
            // Configured just before super.onPreExecute, so the fields are in place when the
            // parent's setup runs.
            try
            {
                configure("ApiRequest" + code, code, new URL(address), method);
            }
            catch (MalformedURLException e)
            {
                // A malformed address is logged and reported, and the parent's setup still runs
                // without a url set by this call.
                Logger.logWithReporting("ApiRequest " + address, e, false, false);
            }
            super.onPreExecute();
        }
    }
}
