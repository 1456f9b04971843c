/*
 * Adapts a Consumer callback: each item is cast to ConversationOverviewSlimDto and passed, with
 * the paginator given at construction, to MegafonRemoteDataSource.handleConversationOverview.
 */
package app.priletix;

import se.priratia.clean.remote.general.RxPaginator;
import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;
import se.priratia.entities.megafon.ConversationOverviewSlimDto;

public final class ConversationOverviewConsumer implements java.util.function.Consumer {
    public final RxPaginator paginator;

    public ConversationOverviewConsumer(RxPaginator paginator) {
        this.paginator = paginator;
    }

    @Override
    public final void accept(Object obj) {
        // Any other item type throws ClassCastException.
        MegafonRemoteDataSource.handleConversationOverview(this.paginator, (ConversationOverviewSlimDto) obj);
    }
}
