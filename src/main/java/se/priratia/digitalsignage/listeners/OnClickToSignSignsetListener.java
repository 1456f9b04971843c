/*
 * Receives a row's two signing actions, each with the row's item and list position.
 */
package se.priratia.digitalsignage.listeners;

import se.priratia.digitalsignage.adapters.SignsetItem;

public interface OnClickToSignSignsetListener {
    void onSignAsPerformed(SignsetItem item, int position, OnClickToSignSignsetListener listener);

    void onSignWithException(SignsetItem item, int position);
}
