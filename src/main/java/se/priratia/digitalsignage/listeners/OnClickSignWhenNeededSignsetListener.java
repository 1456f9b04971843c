/*
 * Receives a sign click on a when-needed template, with its position.
 */
package se.priratia.digitalsignage.listeners;

import se.priratia.digitalsignage.adapters.SignsetItem;

public interface OnClickSignWhenNeededSignsetListener {
    void onClickSign(SignsetItem item, int position);
}
