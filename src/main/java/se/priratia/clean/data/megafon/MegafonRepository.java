/*
 * Keeps a local copy of contacts, conversations and chats in step with the remote source, serves
 * reads from that copy, and maps models to domain entities on the way out. startSync fetches
 * contacts once and saves them, then follows the conversation stream and saves each batch. It
 * keeps these subscriptions in a CompositeDisposable that stopSync disposes, and a started flag
 * makes repeated calls of either do nothing. The windowSize given to startSync becomes the limit
 * that later chat and conversation calls use. Status changes go to the remote source first, and to
 * the local one only after that succeeds.
 */
package se.priratia.clean.data.megafon;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import java.util.stream.Collectors;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.data.megafon.entity.MegafonConversationModel;
import se.priratia.clean.data.megafon.mapper.MegafonChatModelMapper;
import se.priratia.clean.data.megafon.mapper.MegafonContactModelMapper;
import se.priratia.clean.data.megafon.mapper.MegafonConversationModelMapper;
import se.priratia.clean.domain.megafon.entity.MegafonChatEntity;
import se.priratia.clean.domain.megafon.entity.MegafonContactEntity;
import se.priratia.clean.domain.megafon.entity.MegafonConversationEntity;
import se.priratia.clean.domain.megafon.repository.IMegafonRepository;
import se.priratia.logging.Logger;

public class MegafonRepository implements IMegafonRepository {

    private final IMegafonLocalDataSource localDataSource;
    private final IMegafonRemoteDataSource remoteDataSource;
    /**
     * True between startSync and stopSync; guards against starting twice and against disposing
     * before disposables exists.
     */
    private boolean started;
    /**
     * Set by startSync; until then it holds the int default of 0, which syncConversations,
     * getChatEntities and syncChats pass as their limit.
     */
    private int windowSize;
    /**
     * Holds the subscriptions that startSync creates; null until the first startSync.
     */
    private CompositeDisposable disposables;
    private final Scheduler  scheduler;

    public MegafonRepository(
            final IMegafonLocalDataSource localDataSource,
            final IMegafonRemoteDataSource remoteDataSource,
            final Scheduler scheduler) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.started = false;
        this.scheduler = scheduler;
    }

    /**
     * Read errors end the stream as empty, so callers see neither an error nor a list.
     */
    @Override
    public Observable<List<MegafonContactEntity>> getContacts() {
        return
                localDataSource.getContacts()
                        .map(megafonContacts -> megafonContacts.stream().map(MegafonRepository::toContactEntity).collect(Collectors.toList()))
                        .onErrorResumeNext(Observable.empty());
    }

    /**
     * concatWith subscribes to the remote ids only after the local selected-id stream completes.
     * Each remote id triggers clearChats in a separate background subscription whose errors are
     * ignored, and the id is passed on without waiting for it.
     */
    @Override
    public Observable<UUID> getNewContactIds() {
        return
                localDataSource.getSelectedContactId()
                        .concatWith(
                                remoteDataSource.fetchNewContactId()
                                        .doOnNext(inserted -> localDataSource
                                        .clearChats(inserted)
                                        .onErrorComplete()
                                        .subscribeOn(scheduler).subscribe()));

    }

    @Override
    public Observable<MegafonContactEntity> getContact(UUID contactId) {
        return
                localDataSource.getContact(contactId)
                        .map(contactModel -> new MegafonContactModelMapper().map(contactModel));
    }

    @Override
    public Completable setContactName(UUID contactId, String contactName) {
        return localDataSource.setContactName(contactId, contactName);
    }

    /**
     * Same error handling as getContacts: a read error ends the stream as empty.
     */
    @Override
    public Observable<List<MegafonConversationEntity>> getConversations() {
        return
                localDataSource.getConversations()
                        .map(megafonConversations -> megafonConversations.stream().map(MegafonRepository::toConversationEntity).collect(Collectors.toList()))
                        .onErrorResumeNext(Observable.empty());
    }

    @Override
    public Observable<Integer> getUnreadCount() {
        return localDataSource.getUnreadCount();
    }

    /**
     * The local status is written only after the remote call completes; a remote error ends the
     * Completable and leaves the local row unchanged.
     */
    @Override
    public Completable setContactStatus(UUID contactId, String statusEntity) {
        return
                remoteDataSource.setContactStatus(contactId, statusEntity)
                        .andThen(
                                localDataSource.setContactStatus(contactId, statusEntity)
                                        .subscribeOn(scheduler));
    }

    /**
     * Only the remote source is called; this method does not touch the local store.
     */
    @Override
    public Completable deleteContact(UUID contactId) {
        return remoteDataSource.deleteContact(contactId);
    }

    /**
     * Returning early when not started also avoids touching disposables before the first startSync
     * has created it.
     */
    @Override
    public void stopSync() {
        if (! started ) { return ; }
        disposables.dispose();
        started = false;
    }

    /**
     * Same order as setContactStatus, applied to a list of contacts.
     */
    @Override
    public Completable setContactsStatus(List<UUID> contactId, String statusEntity) {
        return
                remoteDataSource.setContactsStatus(contactId, statusEntity)
                        .andThen(
                                localDataSource.setContactsStatus(contactId, statusEntity)
                                        .subscribeOn(scheduler));
    }

    /**
     * The saves are chained one after another by reduce, starting from Completable.complete().
     * With conversations c1, c2 and c3 this gives complete().andThen(s1).andThen(s2).andThen(s3).
     * A failing save ends the chain, and onErrorComplete hides it. Fetch errors are logged and
     * passed on to the caller.
     */
    @Override
    public Completable syncConversations() {
        return
                remoteDataSource.fetchConversations(this.windowSize, false)
                        .subscribeOn(scheduler)
                        .doOnError(e -> Logger.logWithReporting("Failed to get conversation", (Exception) e, false, false))
                        .flatMapCompletable(magafonConversationModels -> {
                            // The conversations are saved in the background; this completes without waiting for them
                            magafonConversationModels.stream()
                                    .map(localDataSource::saveConversation)
                                    .reduce(Completable.complete(), Completable::andThen)
                                    .onErrorComplete()
                                    .subscribeOn(scheduler)
                                    .subscribe();
                            // Completes for each batch at once, so the returned Completable
                            // finishes as soon as the remote stream does.
                            return Completable.complete();
                        });
    }

    /**
     * Only the first list from getChats is used. Its chat ids go to the remote delete, and then
     * the contact is removed locally. Any error along the way becomes normal completion, so
     * callers cannot tell a failed delete from a successful one.
     */
    @Override
    public Completable deleteChats(UUID contactId) {
        return localDataSource.getChats(contactId)
                .take(1L)
                .flatMapCompletable(megafonChatModels -> {
                    List<UUID> chatIds = megafonChatModels.stream().map(MegafonChatModel::getId).collect(Collectors.toList());
                    return remoteDataSource.deleteChats(chatIds)
                            .andThen(
                                    localDataSource
                                            .deleteContact(contactId)
                                            .subscribeOn(scheduler));
                })
                .onErrorComplete();
    }

    /**
     * The remote part emits nothing: the fetched history is saved and replaced by an empty stream.
     * Only after it completes does concatWith subscribe to the cached chats. A remote fetch error
     * is swallowed, so the cache is still read; a save error instead ends the stream before the
     * cache is read.
     */
    @Override
    public Observable<List<MegafonChatEntity>> getChatEntities(UUID contactId, boolean pagination) {

        // A typed empty stream, so that andThen yields the list type the flatMap must return.
        Observable<List<MegafonChatEntity>> emptyExpression = Observable.empty();

        return remoteDataSource.fetchChatHistory(contactId, this.windowSize, pagination)
                .onErrorResumeNext(Observable.empty())
                .flatMap(megafonChatModels -> {
                    return localDataSource.saveChats(megafonChatModels, contactId)
                            .subscribeOn(scheduler)
                            .observeOn(scheduler)
                            .andThen(emptyExpression);
                })
                .concatWith(
                        localDataSource.getCachedChats(contactId)
                                .map(megafonChatModels -> megafonChatModels.stream()
                                        .map(MegafonRepository::toChatEntity).collect(Collectors.toList()))
                );
    }

    /**
     * Does nothing if already started. Otherwise both streams are built, but nothing runs until
     * the combined chain is subscribed below.
     */
    @Override
    public void startSync(final int windowSize, final int conversationLimit, final boolean longPolling) {
        if (started)
            return;
        // A new container on each start, because stopSync disposes the old one and a disposed
        // CompositeDisposable disposes anything added to it later.
        disposables = new CompositeDisposable();
        this.windowSize = windowSize;

        // Each emitted batch of conversations is saved as one chained Completable whose
        // subscription is added to disposables, so stopSync also cancels saves still running. Save
        // errors are dropped by onErrorComplete.
        Observable<List<MegafonConversationModel>> convstream =
                remoteDataSource.fetchConversations(conversationLimit, longPolling)
                        .subscribeOn(scheduler)
                        .doOnError(e -> Logger.logWithReporting("Failed to get conversation", (Exception) e, false, false))
                        .doOnNext(conversations -> disposables.add(
                                conversations.stream()
                                        .map(localDataSource::saveConversation)
                                        .reduce(Completable.complete(), Completable::andThen)
                                        .onErrorComplete()
                                        .subscribeOn(scheduler)
                                        .subscribe()
                        ));

        // take(1) keeps only the first contacts list, so the conversation stream is subscribed
        // once. A failed contact save is logged and, like any error from the conversation stream,
        // ends the whole chain quietly through onErrorResumeNext.
        Observable<List<MegafonContactModel>> contstream =
                remoteDataSource.fetchContacts()
                        .take(1L)
                        .subscribeOn(scheduler)
                        .doOnError(e -> Logger.logWithReporting("Failed to get contacts", (Exception) e, false, false));

        // The contacts are saved before the conversations are fetched
        disposables.add(
                contstream.flatMap(megafonContactModels -> localDataSource.saveContacts(megafonContactModels)
                                .subscribeOn(scheduler)
                                .doOnError(e -> Logger.logInfoDefault("Failed to add contacts"))
                                .andThen(convstream))
                        .onErrorResumeNext(Observable.empty())
                        .subscribe()
        );

        // Set only after the subscription is in place; stopSync relies on it to know that
        // disposables exists.
        started = true;
    }


    /**
     * A remote fetch error ends the stream as empty, so the Completable completes without saving
     * anything; save errors still reach the caller.
     */
    @Override
    public Completable syncChats(UUID contactId) {
        Observable<List<MegafonChatModel>> emptyExpression = Observable.empty();
        return remoteDataSource.fetchChatHistory(contactId, this.windowSize, false)
                .onErrorResumeNext(emptyExpression)
                .flatMapCompletable(megafonChatModels -> {
                            return localDataSource.saveChats(megafonChatModels, contactId)
                                    .subscribeOn(scheduler);
                        });

    }

    /**
     * Fetches the chats after the one from getLastChat and emits how many came back, for example 3
     * when the remote returns three chats. Nothing is emitted if getLastChat emits nothing, and
     * fetch errors end the stream as empty. The chats are saved in a background subscription whose
     * errors are ignored, so the count can arrive before they are stored.
     */
    @Override
    public Observable<Integer> refreshChats(UUID contactId, int windowSize) {
        return
                localDataSource.getLastChat(contactId)
                        .take(1L)
                        .flatMap(megafonChatModel -> remoteDataSource.fetchChats(contactId, megafonChatModel.getId(), windowSize))
                        .onErrorResumeNext(Observable.empty())
                        .doOnNext(megafonChatModels -> localDataSource.saveChats(megafonChatModels, contactId).onErrorComplete().subscribeOn(scheduler).subscribe())
                        .map(List::size);

    }

    /**
     * Each of these static helpers uses a fresh mapper per call and serves as a method reference
     * in the stream maps above.
     */
    public static MegafonChatEntity toChatEntity(MegafonChatModel megafonChatModel) {
        return new MegafonChatModelMapper().map(megafonChatModel);
    }

    public static MegafonContactEntity toContactEntity(MegafonContactModel megafonContactModel) {
        return new MegafonContactModelMapper().map(megafonContactModel);
    }

    public static MegafonConversationEntity toConversationEntity(MegafonConversationModel megafonConversationModel) {
        return new MegafonConversationModelMapper().map(megafonConversationModel);
    }

}
