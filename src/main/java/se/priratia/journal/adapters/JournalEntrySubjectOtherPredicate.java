/*
 * Tests a journal entry subject by passing it to the adapter's shared empty-value check.
 */
package se.priratia.journal.adapters;

import java.util.function.Predicate;

import se.priratia.journal.viewmodel.JournalEntrySubject;

// Filter predicate delegating to JournalEntryAdapter.hasEmptyValue.
public final class JournalEntrySubjectOtherPredicate implements Predicate {
    @Override
    public final boolean test(Object subject) {
        // The raw Predicate accepts any Object, but input must be a JournalEntrySubject or the
        // cast throws ClassCastException.
        return JournalEntryAdapter.hasEmptyValue((JournalEntrySubject) subject);
    }
}
