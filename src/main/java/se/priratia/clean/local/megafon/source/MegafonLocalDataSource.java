/*
 * Adapts the MegafonDAO tables to the data layer's model types. Reads are DAO Observables whose
 * rows are mapped into MegafonContactModel, MegafonConversationModel or MegafonChatModel. Writes
 * wrap DAO calls in Completable.fromAction, so nothing touches the database until subscription.
 * Dates cross the boundary as epoch milliseconds, with 0 for a missing date. The contact status
 * column carries the selection: STATUS_SELECTED marks the chosen contacts, and saveContacts keeps
 * that mark across a reload of the contact list.
 */
package se.priratia.clean.local.megafon.source;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import se.priratia.clean.data.megafon.IMegafonLocalDataSource;
import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.data.megafon.entity.MegafonConversationModel;
import se.priratia.clean.local.megafon.database.MegafonDAO;
import se.priratia.clean.local.megafon.database.model.LocalMegafonChat;
import se.priratia.clean.local.megafon.database.model.LocalMegafonContact;
import se.priratia.clean.local.megafon.database.model.LocalMegafonConversation;

/**
 * The chat's local store in MODatabase. The Observables re-emit when their table changes; the
 * writes run when the returned Completable is subscribed.
 */
public class MegafonLocalDataSource implements IMegafonLocalDataSource {

    /**
     * The contact status whose contacts getSelectedContactId emits.
     */
    public static final String STATUS_SELECTED = "selected";

    private final MegafonDAO dao;

    public MegafonLocalDataSource(MegafonDAO dao) {
        this.dao = dao;
    }

    @Override
    public Observable<List<MegafonContactModel>> getContacts() {
        // Each emitted list is mapped as a whole, so an empty table gives an empty list rather
        // than no emission.
        return dao.getContacts().map(contacts -> contacts.stream().map(MegafonLocalDataSource::toContactModel).collect(Collectors.toList()));
    }

    @Override
    public Observable<UUID> getSelectedContactId() {
        // defer runs the status query anew on each subscription. The ids are emitted one by one
        // and the stream then completes, so unlike the other reads it does not follow later
        // changes. With no selected contact it completes empty.
        return Observable.defer(() -> Observable.fromIterable(dao.getContactIds(STATUS_SELECTED)));
    }

    @Override
    public Observable<MegafonContactModel> getContact(UUID contactId) {
        return dao.getContact(contactId).map(MegafonLocalDataSource::toContactModel);
    }

    @Override
    public Completable setContactName(UUID contactId, String contactName) {
        return Completable.fromAction(() -> dao.setContactName(contactId, contactName));
    }

    @Override
    public Observable<List<MegafonConversationModel>> getConversations() {
        return dao.getConversations().map(conversations -> conversations.stream().map(MegafonLocalDataSource::toConversationModel).collect(Collectors.toList()));
    }

    @Override
    public Observable<Integer> getUnreadCount() {
        return dao.getUnreadCount();
    }

    @Override
    public Completable setContactStatus(UUID contactId, String statusEntity) {
        // Delegates to the list form, so single and bulk status changes take the same DAO path.
        return setContactsStatus(Collections.singletonList(contactId), statusEntity);
    }

    @Override
    public Observable<List<MegafonChatModel>> getChats(UUID contactId) {
        return dao.getChats(contactId).map(chats -> chats.stream().map(MegafonLocalDataSource::toChatModel).collect(Collectors.toList()));
    }

    @Override
    public Completable setContactsStatus(List<UUID> contactIds, String statusEntity) {
        return Completable.fromAction(() -> dao.setContactsStatus(contactIds, statusEntity));
    }

    /**
     * Removes the contact and the chats with it.
     */
    @Override
    public Completable deleteContact(UUID contactId) {
        // Both deletes run in one action in this order; if deleteChats throws, the Completable
        // fails and the contact row is left in place.
        return Completable.fromAction(() -> {
            dao.deleteChats(contactId);
            dao.deleteContact(contactId);
        });
    }

    @Override
    public Completable saveContacts(List<MegafonContactModel> megafonContactModels) {
        return Completable.fromAction(() -> {
            // The rebuilt rows below set only id, name and work time, so the selected ids are read
            // before the insert and marked again after it. For example, with A and B selected,
            // saving A, B and C leaves A and B selected.
            List<UUID> selected = dao.getContactIds(STATUS_SELECTED);
            dao.insertContacts(megafonContactModels.stream().map(contact -> {
                LocalMegafonContact local = new LocalMegafonContact();
                local.setId(contact.getId());
                local.setName(contact.getName());
                local.setWorkTime(contact.getWorkTime());
                return local;
            }).collect(Collectors.toList()));
            dao.setContactsStatus(selected, STATUS_SELECTED);
        });
    }

    @Override
    public Completable clearChats(UUID contactId) {
        return Completable.fromAction(() -> dao.deleteChats(contactId));
    }

    @Override
    public Observable<List<MegafonChatModel>> getCachedChats(UUID contactId) {
        // The same DAO stream as getChats, so it also re-emits when the chat table changes.
        return getChats(contactId);
    }

    @Override
    public Completable saveConversation(MegafonConversationModel chatConversation) {
        return Completable.fromAction(() -> {
            LocalMegafonConversation local = new LocalMegafonConversation();
            local.setId(chatConversation.getId());
            local.setName(chatConversation.getName());
            // A null date is written as 0, which toConversationModel turns back into null.
            local.setLastMessageDate(chatConversation.getLastMessageDate() == null ? 0 : chatConversation.getLastMessageDate().getTime());
            local.setNewMessageCount(chatConversation.getNewMessageCount());
            dao.insertConversation(local);
        });
    }

    /**
     * Emits nothing when there are no chats with the contact.
     */
    @Override
    public Observable<MegafonChatModel> getLastChat(UUID contactId) {
        // fromCallable treats a null row from findLastChat as empty, so map never sees null and
        // the Observable completes without a value.
        return Maybe.fromCallable(() -> dao.findLastChat(contactId)).map(MegafonLocalDataSource::toChatModel).toObservable();
    }

    @Override
    public Completable saveChats(List<MegafonChatModel> megafonChatModelMaybe, UUID contactId) {
        return Completable.fromAction(() -> dao.insertChats(megafonChatModelMaybe.stream().map(chat -> {
            LocalMegafonChat local = new LocalMegafonChat();
            local.setId(chat.getId());
            // Every row is stamped with the contactId argument, not with any contact id the model
            // carries.
            local.setContactId(contactId);
            local.setText(chat.getText());
            // A missing date is written as 0; toChatModel reads that back as new Date(0), not
            // null.
            local.setDate(chat.getDate() == null ? 0 : chat.getDate().getTime());
            local.setOwn(chat.isOwn());
            local.setRead(chat.isRead());
            return local;
        }).collect(Collectors.toList())));
    }

    private static MegafonContactModel toContactModel(LocalMegafonContact local) {
        return new MegafonContactModel(local.getId(), local.getName(), local.getWorkTime());
    }

    private static MegafonConversationModel toConversationModel(LocalMegafonConversation local) {
        // A stored 0 maps back to a null Date, matching what saveConversation writes.
        return new MegafonConversationModel(local.getId(), local.getName(),
                local.getLastMessageDate() == 0 ? null : new Date(local.getLastMessageDate()), local.getNewMessageCount());
    }

    private static MegafonChatModel toChatModel(LocalMegafonChat local) {
        return new MegafonChatModel(local.getId(), local.getContactId(), local.getText(), new Date(local.getDate()), local.isOwn(), local.isRead());
    }
}
