/*
 * Tests a journal entry subject by passing it to the adapter's shared no-value check.
 */
package se.priratia.journal.adapters;

import java.util.function.Predicate;

import se.priratia.journal.viewmodel.JournalEntrySubject;

// Filter predicate delegating to JournalEntryAdapter.hasNoValue.
public final class JournalEntrySubjectPredicate implements Predicate {
    @Override
    public final boolean test(Object subject) {
        // The raw Predicate accepts any Object, but input must be a JournalEntrySubject or the
        // cast throws ClassCastException.
        return JournalEntryAdapter.hasNoValue((JournalEntrySubject) subject);
    }
}
