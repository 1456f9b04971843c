/*
 * Item data that holds a localized message from the app's string resources instead of parsed
 * content.
 */
package se.priratia.entities.forms.data;

import se.priratia.MainApp;
import se.priratia.entities.forms.ItemData;
import se.priratia.mobilomsorg.R;

public class UnsupportedData extends ItemData {
    /**
     * Resolved when each instance is built, so MainApp must already be initialised, and the text
     * follows the locale active at that moment.
     */
    private final String unsupportedMessage = MainApp.getInstance().getApplicationContext().getString(R.string.unsupported_data);

    public String getUnsupportedMessage() {
        return unsupportedMessage;
    }
}
