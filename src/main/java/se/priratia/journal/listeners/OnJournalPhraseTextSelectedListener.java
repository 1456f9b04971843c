/*
 * Passes only the chosen phrase's text, not the PhraseText object.
 */
package se.priratia.journal.listeners;

public interface OnJournalPhraseTextSelectedListener {
    void onPhraseTextSelected(String text);
}
