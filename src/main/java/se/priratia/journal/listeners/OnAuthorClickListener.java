/*
 * Gets the three display strings already formatted, so the receiver can show them without the note
 * itself.
 */
package se.priratia.journal.listeners;

/**
 * A tap on the author of a plan note: its signed status, who wrote it and the date line.
 */
public interface OnAuthorClickListener {
    void onAuthorClick(String status, String author, String date);
}
