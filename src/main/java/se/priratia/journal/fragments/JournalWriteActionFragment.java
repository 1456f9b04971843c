package se.priratia.journal.fragments;

/**
 * Writes an action note ("arrangement") under a signed note: the note editor with the signed note
 * as parent (extra journalEntry) and the action's template (journalNoteTypeId).
 */
public class JournalWriteActionFragment extends JournalWriteNoteFragment {
}
