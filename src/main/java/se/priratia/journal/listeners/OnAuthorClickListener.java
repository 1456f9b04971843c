package se.priratia.journal.listeners;

/**
 * A tap on the author of a plan note: who wrote it, the title line and the date line.
 */
public interface OnAuthorClickListener {
    void onAuthorClick(String ownerName, String title, String description);
}
