/*
 * An empty LinearLayout subclass with only a protected constructor.
 */
package se.priratia.journal.components;

import android.widget.LinearLayout;

public class JournalEntryCodeViewLimited extends LinearLayout {
    protected JournalEntryCodeViewLimited() {
        super(null);
    }

}
