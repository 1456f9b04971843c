package app.welmerio;

import j$.util.function.Function$_CC;

import java.util.function.Function;

import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.source.FormsLocalDataSource;

/**
 * Function that passes each LocalSection, with the data source given at construction, to
 * FormsLocalDataSource.mapLocalSection; any other input type throws ClassCastException.
 */
public final class LocalSectionMapper2 implements java.util.function.Function {
    public final FormsLocalDataSource dataSource;

    public LocalSectionMapper2(FormsLocalDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        return FormsLocalDataSource.mapLocalSection(dataSource, (LocalSection) obj);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
