/*
 * Base WorkManager worker that turns a subclass-built WorkerRequest into a WorkManager Result.
 * doWork asks the subclass for the request, attaches tokens decoded from "INPUT_AUTH" and sends
 * it. It then reports the response code to ConnectivityUtil and the success flag to
 * onResponseReceived. On success, selected content is copied into the output Data; on failure or
 * an exception, it chooses between Result.retry() and a final failure Result by status code and
 * getRunAttemptCount().
 */
package se.priratia.requests.workers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.lang.reflect.Type;

import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.requests.RequestAuthTokens;
import se.priratia.requests.RequestResult;
import se.priratia.requests.workerrequests.WorkerRequest;
import se.priratia.requests.workerrequests.WorkerRequestUpdateTask;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;
import se.priratia.utils.WorkManagerUtils;

public abstract class WorkerParent extends Worker {

    public WorkerParent(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    private RequestResult sendRequest(WorkerRequest request) {
        Log.d("WorkerParent", "Send request: " + request.getClass().getSimpleName() + ", to server");
        return request.execute();
    }

    private WorkerRequest buildRequest() {
        WorkerRequest request = createRequest();
        // The tokens come from the input Data, so queued work uses the tokens serialized when it
        // was enqueued, not those of the wrapper built inside createRequest.
        RequestAuthTokens authTokens = getAuthTokens();
        request.setAuthTokens(authTokens);
        return request;
    }

    private Result resolveFailure(int maxAttempts, int responseCode, Exception e) {
        // getRunAttemptCount() is 0 on the first run. With maxAttempts 5, the runs counted 0 to 4
        // return retry and the run counted 5 returns the final failure.
        boolean hasReachedMaxAttempts = getRunAttemptCount() >= maxAttempts;

        if (hasReachedMaxAttempts) {
            if (e != null) {
                Log.e("WorkerParent", "flagWorkFailure, retry attempts exceeded", e);
            }
            return WorkManagerUtils.buildResult(false, new Data.Builder(), responseCode);
        } else {
            return Result.retry();
        }
    }

    /**
     * This hook is called once per sent request, before the result is mapped. It is empty by
     * default.
     */
    protected void onResponseReceived(boolean success) {}

    protected static Data.Builder putAuthTokens(Data.Builder data, RequestAuthTokens authTokens) {
        return data.putString("INPUT_AUTH", JSONUtil.getInstance().getGson().toJson(authTokens));
    }

    /**
     * Only the full task update copies the server's "result" into the output, under
     * "task_entity_json", as WorkerWrapper.executeWork does.
     */
    protected Result resultSuccess(WorkerRequest request, RequestResult result) {
        Data.Builder builder = new Data.Builder();
        Bundle contentData = result.getContentData();
        if (request instanceof WorkerRequestUpdateTask && contentData != null && contentData.getString("result") != null)
            builder.putString("task_entity_json", contentData.getString("result"));
        return WorkManagerUtils.buildResult(true, builder, result.getResponseCode());
    }

    protected Result resultFailure(int code) {
        return resultForStatus(code, null);
    }

    protected Result resultForException(Exception e) {
        // -1 matches no case in resultForStatus, so every exception gets the default limit of 5.
        return resultForStatus(-1, e);
    }

    // Auth, not-found and unavailable errors get more attempts; a timeout is always retried
    private Result resultForStatus(int code, Exception e) {
        int maxAttempts;

        // For example, a 404 on the run counted 9 still retries, and the run counted 10 gives a
        // failure Result carrying 404. A 500 reaches that point at count 5.
        switch (code) {
            case 503:
            case 504:
            case 401:
            case 404:
                maxAttempts = 10;
                break;
            case 408:
                return Result.retry();
            default:
                maxAttempts = 5;
        }

        return resolveFailure(maxAttempts, code, e);
    }

    protected RequestAuthTokens getAuthTokens() {
        return WorkManagerUtils.getJsonValue(getInputData(), "INPUT_AUTH", RequestAuthTokens.class);
    }

    /**
     * The cast to T is unchecked, so the Type passed must match both the caller's variable and the
     * JSON stored under key.
     */
    protected <T> T getInputValue(String key, Type clazz) {
        Data data = getInputData();
        T t = WorkManagerUtils.getJsonValue(data, key, clazz);
        return t;
    }

    protected abstract WorkerRequest createRequest();

    @NonNull
    @Override
    public Result doWork() {
        try {
            WorkerRequest workerRequest = buildRequest();

            // If WorkManager stopped this work while the request was being built, the request is
            // retried later instead of being sent.
            if (isStopped()) {
                return Result.retry();
            }

            RequestResult result = sendRequest(workerRequest);

            ConnectivityUtil connectivityUtil = ConnectivityUtil.getInstance();
            // The return value is ignored here. Unlike in WorkManagerBypasser, a failed check does
            // not change the outcome, which still follows isSuccess.
            connectivityUtil.checkResponseCode(result.getResponseCode());

            onResponseReceived(result.isSuccess());

            Log.d("WorkerParent", "Handle response: " + result);

            if (result.isSuccess()) {
                return resultSuccess(workerRequest, result);
            } else {
                return resultFailure(result.getResponseCode());
            }

        } catch (Exception e) {
            // Exceptions from building, sending or mapping all land here, including those thrown
            // by a subclass's createRequest.
            Log.d("WorkerParent", "Handle exception: " + e);
            Log.e("WorkerParent", Utils.stackTraceToString(e));
            return resultForException(e);
        }
    }
}
