/*
 * Predicate that keeps a MegafonUser when MegafonRemoteDataSource.filterUser returns true; other
 * input throws ClassCastException.
 */
package app.priletix;

import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;
import se.priratia.entities.megafon.MegafonUser;

public final class MegafonUserFilter implements java.util.function.Predicate {

    @Override
    public final boolean test(Object obj) {
        return MegafonRemoteDataSource.filterUser((MegafonUser) obj);
    }
}
