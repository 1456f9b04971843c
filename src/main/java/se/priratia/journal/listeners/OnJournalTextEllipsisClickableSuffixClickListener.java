/*
 * A no-argument callback for a tap on the clickable suffix after ellipsized text.
 */
package se.priratia.journal.listeners;

public interface OnJournalTextEllipsisClickableSuffixClickListener {
    void onSuffixClick();
}
