/*
 * A single callback delivering a request's tag, body text, HTTP code and extra values.
 */
package se.priratia.digitalsignage.listeners;

import android.os.Bundle;

/**
 * The answer of a RequestParent task: result is null and code -1 when nothing was read.
 */
public interface OnRequestResultListener {
    void onRequestResult(String tag, String result, int code, Bundle extras);
}
