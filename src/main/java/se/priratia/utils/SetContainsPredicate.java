/*
 * Wraps a set as a Predicate that is true when the set contains the tested value, using the set's
 * own equality rules.
 */
package se.priratia.utils;

import java.util.Set;
import java.util.function.Predicate;

public final class SetContainsPredicate implements Predicate<Object> {
    public final Set items;
    public SetContainsPredicate(Set set) {
        this.items = set;
    }

    @Override
    public final boolean test(Object value) {
        return this.items.contains(value);
    }
}
