package se.priratia.journal.fragments;

/**
 * Writes a result note under a signed note: the note editor with the signed note as parent
 * (extra journalEntry) and the result's template (journalNoteTypeId).
 */
public class JournalWriteResultFragment extends JournalWriteNoteFragment {
}
