/*
 * Declares the network calls that MegafonRepository makes for contacts, conversations and chats.
 */
package se.priratia.clean.data.megafon;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.data.megafon.entity.MegafonConversationModel;

public interface IMegafonRemoteDataSource {

    Completable deleteContact(final UUID contactId);

    Completable setContactStatus(final UUID contactId, final String statusEntity);

    Observable<List<MegafonContactModel>> fetchContacts();

    Observable<UUID> fetchNewContactId();

    Completable setContactsStatus(List<UUID> contactId, String statusEntity);

    Completable deleteChats(List<UUID> chatId);

    /**
     * startSync passes its longPolling flag as the second argument; syncConversations passes
     * false, with windowSize as the limit.
     */
    Observable<List<MegafonConversationModel>> fetchConversations(int limit, boolean pagination);

    Observable<List<MegafonChatModel>> fetchChats(UUID contactId, UUID afterChatId, int limit);

    /**
     * getChatEntities forwards its pagination flag as refresh, and syncChats always passes false;
     * the limit is the repository's windowSize.
     */
    Observable<List<MegafonChatModel>> fetchChatHistory(
            final UUID contactId,
            final int limit,
            final boolean refresh);
}
