/*
 * The method has no request code parameter: the code travels inside the intent itself.
 */
package se.priratia.journal.listeners;

import android.content.Intent;

/**
 * Asks the host to start an activity for result; the intent carries "request_code".
 */
public interface OnRequestIntentActivityListener {
    void onRequestIntent(Intent intent);
}
