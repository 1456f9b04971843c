/*
 * Read-only date subject: both getters return the owner's data string unchanged, without parsing
 * it.
 */
package se.priratia.journal.entities;

import se.priratia.journal.viewmodel.JournalSubjectTypeWithDataOwner;

/**
 * A date subject's data: the date as the server writes it.
 */
public class JournalSubjectDataDate {
    private final JournalSubjectTypeWithDataOwner owner;

    public JournalSubjectDataDate(JournalSubjectTypeWithDataOwner owner) {
        this.owner = owner;
    }

    public String getDate() {
        return owner.getData();
    }

    public String getValue() {
        return getDate();
    }
}
