/*
 * Maps two-letter language codes to text and is filled directly from a JSON object. Reads and
 * writes use the language of the default Locale, and reads fall back to the "sv" entry when that
 * code is missing.
 */
package se.priratia.entities.forms.data;

import java.util.HashMap;
import java.util.Locale;

public class LanguageResources extends HashMap<String, String> {
    public String getCurrentText() {
        return getTextForLanguage(Locale.getDefault().getLanguage());
    }

    public String getTextForLanguage(String currentTwoLettersISO) {
        if (!containsKey(currentTwoLettersISO)) {
            currentTwoLettersISO = "sv";
        }

        // Returns null when neither the requested code nor "sv" has an entry.
        return get(currentTwoLettersISO);
    }

    public void setCurrentText(String text) {

        String currentLanguage = Locale.getDefault().getLanguage();
        remove(currentLanguage);
        put(currentLanguage, text);
    }
}
