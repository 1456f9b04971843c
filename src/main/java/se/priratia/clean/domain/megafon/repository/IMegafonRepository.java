/*
 * Declares the chat operations the screens call: reads come back as RxJava Observables that may
 * emit more than once, and changes come back as Completables that carry no value, only completion
 * or an error.
 */
package se.priratia.clean.domain.megafon.repository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.domain.megafon.entity.MegafonChatEntity;
import se.priratia.clean.domain.megafon.entity.MegafonContactEntity;
import se.priratia.clean.domain.megafon.entity.MegafonConversationEntity;

/**
 * The chat's contacts, conversations and messages, kept locally and synced with the chat server.
 */
public interface IMegafonRepository {

    Observable<List<MegafonContactEntity>> getContacts();

    Observable<UUID> getNewContactIds();

    Observable<MegafonContactEntity> getContact(UUID contactId);

    Completable setContactName(UUID contactId, String contactName);

    Observable<List<MegafonConversationEntity>> getConversations();

    Observable<Integer> getUnreadCount();

    Completable setContactStatus(UUID contactId, String statusEntity);

    Completable deleteContact(UUID contactId);

    /**
     * Unlike the other calls, stopSync and startSync return nothing, so a caller gets no
     * completion or error signal from them.
     */
    void stopSync();

    Completable setContactsStatus(List<UUID> contactId, String statusEntity);

    Completable syncConversations();

    Completable deleteChats(UUID contactId);

    Observable<List<MegafonChatEntity>> getChatEntities(UUID contactId, boolean pagination);

    void startSync(int windowSize, int conversationLimit, boolean longPolling);

    Completable syncChats(UUID contactId);

    /**
     * Returns an Integer stream rather than a Completable, so each refresh hands its caller a
     * value.
     */
    Observable<Integer> refreshChats(UUID contactId, int windowSize);
}
