package app.welmerio;

import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.source.FormsLocalDataSource;

/**
 * Function that passes each LocalSection, with the data source given at construction, to
 * FormsLocalDataSource.toSection; any other input type throws ClassCastException.
 */
public final class LocalSectionMapper2 implements java.util.function.Function {
    public final FormsLocalDataSource dataSource;

    public LocalSectionMapper2(FormsLocalDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final Object apply(Object obj) {
        return FormsLocalDataSource.toSection(dataSource, (LocalSection) obj);
    }
}
