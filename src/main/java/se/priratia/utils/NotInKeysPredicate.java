/*
 * Tests a value against a fixed set through ExcludeListResult.isNotInKeys, binding the set once so
 * the check works as a Predicate.
 */
package se.priratia.utils;

import java.util.Set;
import java.util.function.Predicate;

public final class NotInKeysPredicate implements Predicate<Object> {
    public final Set items;
    public NotInKeysPredicate(Set set) {
        this.items = set;
    }

    @Override
    public final boolean test(Object value) {
        return ExcludeListUtil.ExcludeListResult.isNotInKeys(this.items, value);
    }
}
