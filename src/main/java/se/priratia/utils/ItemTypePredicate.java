/*
 * Tests a class against a fixed format name through JsonItemDataFormatHandler.matchesItemType,
 * binding the name once so the check works as a Predicate<Class>.
 */
package se.priratia.utils;

import java.util.function.Predicate;

public final class ItemTypePredicate implements Predicate<Class> {
    public final String formatName;
    public ItemTypePredicate(String s) {
        this.formatName = s;
    }

    @Override
    public final boolean test(Class clazz) {
        return JSONUtil.JsonItemDataFormatHandler.matchesItemType(this.formatName, clazz);
    }
}
