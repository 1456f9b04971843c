/*
 * RequestUtil's background writes and registerVisit report through it, and each result calls
 * exactly one of the two methods.
 */
package se.priratia.listeners;

import android.os.Bundle;

/**
 * Result of a write request: the answer's data on success, otherwise the HTTP status (or
 * RequestUtil.RESULT_ERROR when no answer came).
 */
public interface OnRequestDataListener {
    void onRequestSuccess(Bundle data);

    void onRequestError(int errorCode);
}
