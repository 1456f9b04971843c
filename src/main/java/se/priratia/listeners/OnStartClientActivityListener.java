/*
 * Hands over a ready Intent plus the client's id, so the host can start it for that client.
 */
package se.priratia.listeners;

import android.content.Intent;

/**
 * Asks the host to start an activity for a client, e.g. the journal for an unsigned note.
 */
public interface OnStartClientActivityListener {
    void onStartClientActivity(Intent intent, int clientId);
}
