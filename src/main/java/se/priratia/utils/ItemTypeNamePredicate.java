/*
 * Tests a class against a fixed format name by passing both to
 * JsonItemDataFormatHandler.matchesItemTypeName, so the name can serve wherever a Predicate<Class>
 * is expected.
 */
package se.priratia.utils;

import java.util.function.Predicate;

public final class ItemTypeNamePredicate implements Predicate<Class> {
    public final String formatName;
    public ItemTypeNamePredicate(String s) {
        this.formatName = s;
    }

    @Override
    public final boolean test(Class clazz) {
        return JSONUtil.JsonItemDataFormatHandler.matchesItemTypeName(this.formatName, clazz);
    }
}
