/*
 * A single callback carries a request's outcome back to its caller, keyed by request code so that
 * one listener can tell several requests apart.
 */
package se.priratia.requests.interfaces;

import android.os.Bundle;

/**
 * Result of one request. responseCode is the HTTP status the server answered with; RequestUtil
 * reports RequestUtil.RESULT_ERROR (2) when no answer came. The bundle holds "result" (the raw
 * body) or "cached_data" (a CacheableData), depending on the request.
 */
public interface OnRequestListener {
    void onRequestResult(int requestCode, int responseCode, Bundle result);
}
