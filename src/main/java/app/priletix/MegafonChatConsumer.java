/*
 * Consumer that casts each item to MegafonChatModel and passes it, with the paginator fixed at
 * construction, to MegafonRemoteDataSource.handleChatModel; other types throw ClassCastException.
 */
package app.priletix;

import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.remote.general.RxPaginator;
import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;

public final class MegafonChatConsumer implements java.util.function.Consumer {
    public final RxPaginator paginator;

    public MegafonChatConsumer(RxPaginator paginator) {
        this.paginator = paginator;
    }

    @Override
    public final void accept(Object obj) {
        MegafonRemoteDataSource.handleChatModel(this.paginator, (MegafonChatModel) obj);
    }
}
