/*
 * A single setUp(Bundle) entry point lets a caller configure any journal dialog without knowing
 * its concrete type.
 */
package se.priratia.journal.interfaces;

import android.os.Bundle;

/**
 * A journal dialog that JFragmentOrganizer hands its arguments before showing it.
 */
public interface JDialogFragment {
    void setUp(Bundle bundle);
}
