/*
 * Number subject whose value is the owner's data string, stored as typed without parsing or range
 * checks.
 */
package se.priratia.journal.entities;

import se.priratia.journal.viewmodel.JournalSubjectTypeWithDataOwner;

/**
 * A number subject's data: the number as typed.
 */
public class JournalSubjectDataNumber {
    private final JournalSubjectTypeWithDataOwner owner;

    public JournalSubjectDataNumber(JournalSubjectTypeWithDataOwner owner) {
        this.owner = owner;
    }

    public String getValue() {
        return owner.getData();
    }

    public void setValue(String value) {
        owner.setData(value);
    }
}
