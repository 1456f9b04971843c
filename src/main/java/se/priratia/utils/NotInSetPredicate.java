/*
 * Tests a value against a fixed set by passing both to ExcludeListResult.isNotInExclusions, the
 * same check NotInExclusionsPredicate makes.
 */
package se.priratia.utils;

import java.util.Set;
import java.util.function.Predicate;

public final class NotInSetPredicate implements Predicate<Object> {
    public final Set items;
    public NotInSetPredicate(Set set) {
        this.items = set;
    }

    @Override
    public final boolean test(Object value) {
        return ExcludeListUtil.ExcludeListResult.isNotInExclusions(this.items, value);
    }
}
