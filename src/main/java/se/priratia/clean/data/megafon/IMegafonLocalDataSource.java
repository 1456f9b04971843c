/*
 * Declares the local store for contacts, conversations and chats that MegafonRepository reads from
 * and fills with remotely fetched data.
 */
package se.priratia.clean.data.megafon;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.data.megafon.entity.MegafonConversationModel;

public interface IMegafonLocalDataSource {

    Observable<List<MegafonContactModel>> getContacts();

    /**
     * Emitted first by getNewContactIds, before any id from the remote source.
     */
    Observable<UUID> getSelectedContactId();

    Observable<MegafonContactModel> getContact(UUID contactId);

    Completable setContactName(UUID contactId, String contactName);

    Observable<List<MegafonConversationModel>> getConversations();

    Observable<Integer> getUnreadCount();

    Completable setContactStatus(UUID contactId, String statusEntity);

    /**
     * deleteChats reads this and takes only its first list; getCachedChats is what getChatEntities
     * reads after the remote history is saved.
     */
    Observable<List<MegafonChatModel>> getChats(UUID contactId);

    Completable setContactsStatus(List<UUID> contactIds, String statusEntity);

    Completable deleteContact(UUID contactId);

    Completable saveContacts(List<MegafonContactModel> megafonContactModels);

    Completable clearChats(UUID contactId);

    Observable<List<MegafonChatModel>> getCachedChats(UUID contactId);

    Completable saveConversation(MegafonConversationModel chatConversation);

    /**
     * refreshChats takes only the first emitted chat and uses its id as the point from which to
     * fetch newer chats.
     */
    Observable<MegafonChatModel> getLastChat(UUID contactId);

    Completable saveChats(List<MegafonChatModel> megafonChatModelMaybe, UUID contactId);
}
