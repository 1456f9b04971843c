package app.priletix;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;
import se.priratia.entities.megafon.MegafonUser;

public final class MegafonUserFilter implements java.util.function.Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    /**
     * Keeps a MegafonUser only when MegafonRemoteDataSource.filterUser returns true; elements of
     * another type fail the cast with ClassCastException.
     */
    @Override
    public final boolean test(Object obj) {
        return MegafonRemoteDataSource.filterUser((MegafonUser) obj);
    }
}
