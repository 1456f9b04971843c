/*
 * Hands the tapped BasicForm itself to the listener, not just its id.
 */
package se.priratia.listeners;

import se.priratia.clean.presentation.forms.entity.BasicForm;

public interface OnFormClickedListener {
    void onFormClicked(BasicForm form);
}
