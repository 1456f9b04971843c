/*
 * Forwards a newly received Intent to an interested listener.
 */
package se.priratia.listeners;

import android.content.Intent;

public interface OnNewIntentListener {
    void onIntentReceived(Intent intent);
}
