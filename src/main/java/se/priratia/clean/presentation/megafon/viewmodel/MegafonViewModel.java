/*
 * Turns repository streams and ChatRequestUtil calls into LiveData of RxResultWrapper for the chat
 * screens. Reads post LOADING, then SUCCESS or ERROR on the main thread. Writes go to the server
 * first and then sync chats and conversations, so screens update through those same streams.
 * getChats and getContact bind to the first contact id they receive; getContact waits for the chat
 * list, and markAsRead works from the last one. Drafts live in a static map shared by all
 * instances, and every subscription is held in disposables until onCleared.
 */
package se.priratia.clean.presentation.megafon.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import se.priratia.MainApp;
import se.priratia.clean.di.ManualDependencyInjection;
import se.priratia.clean.di.MegafonPoller;
import se.priratia.clean.domain.megafon.repository.IMegafonRepository;
import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.clean.presentation.megafon.entity.MegafonChat;
import se.priratia.clean.presentation.megafon.entity.MegafonContact;
import se.priratia.clean.presentation.megafon.entity.MegafonConversation;
import se.priratia.entities.ChatMessageRecipientsEntity;
import se.priratia.entities.ChatUserEntity;
import se.priratia.logging.Logger;
import se.priratia.requests.ChatRequestUtil;

/**
 * The chat's state for MainActivity (the unread count) and the chat screens: conversations,
 * contacts, the user's own chat id and one chat at a time. The data comes from the session's
 * MegafonRepository; sending and marking read go through ChatRequestUtil's workers.
 */
public class MegafonViewModel extends AndroidViewModel {

    /**
     * The unsent text per user and contact, kept when a chat is left.
     */
    private static final Map<String, String> drafts = new ConcurrentHashMap<>();

    /**
     * The least gap between two typing notices: a call 3000 ms after the last sent notice is
     * dropped, while one 5000 ms after goes out.
     */
    private static final long TYPING_NOTICE_MILLIS = 5000;

    /**
     * Holds every subscription made here, including the polling loop; onCleared disposes them all
     * at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<RxResultWrapper<Integer>> unreadCount = new MutableLiveData<>();
    private final MutableLiveData<RxResultWrapper<List<MegafonConversation>>> conversations = new MutableLiveData<>();
    private final MutableLiveData<RxResultWrapper<List<MegafonContact>>> contacts = new MutableLiveData<>();
    private final MutableLiveData<RxResultWrapper<UUID>> userMegafonId = new MutableLiveData<>();
    /**
     * Created on the first getChats call and kept for the instance's life, so it stays bound to
     * that first contactId.
     */
    private MutableLiveData<RxResultWrapper<List<MegafonChat>>> chats;
    /**
     * Built once in getContact and bound to its first contactId.
     */
    private MutableLiveData<RxResultWrapper<MegafonContact>> contact;
    /**
     * Kept apart so refresh can end its previous subscription.
     */
    private Disposable unreadDisposable;
    /**
     * The newest chat list from getChats, read by markAsRead; empty until the chat stream has
     * emitted.
     */
    private List<MegafonChat> lastChats = new ArrayList<>();
    /**
     * Fed with each chat list's size. getContact takes only its first value, so the contact is
     * emitted only after getChats has delivered a list, and never if getChats is not called.
     */
    private final BehaviorSubject<Integer> chatCount = BehaviorSubject.create();
    /**
     * Ids already sent as read. An id is added before its request runs, so this instance never
     * sends it twice, even if that request fails.
     */
    private final Set<UUID> markedRead = new HashSet<>();
    /**
     * Pages of history asked for so far; it starts at 1 for the first page and loadMoreChats
     * increments it before each check.
     */
    private int pages = 1;
    /**
     * Time of the last sent typing notice; it is 0 at first, so the first notice always goes out.
     */
    private long lastTypingNotice;
    /**
     * Guards init so polling starts at most once per instance.
     */
    private boolean initialised;

    public MegafonViewModel(@NonNull Application application) {
        super(application);
    }

    private IMegafonRepository repository() {
        // Builds the dependency container on demand, so a repository is there even if nothing set
        // it up earlier.
        if (ManualDependencyInjection.getInstance() == null)
            ManualDependencyInjection.init(getApplication());
        return ManualDependencyInjection.getInstance().getMegafonRepository();
    }

    /**
     * Follows the unread count of all conversations.
     */
    public void refresh() {
        unreadCount.setValue(RxResultWrapper.loading());
        // Disposing the earlier subscription keeps repeated refresh calls from stacking listeners
        // that all set unreadCount.
        if (unreadDisposable != null)
            unreadDisposable.dispose();
        unreadDisposable = repository().getUnreadCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> unreadCount.setValue(RxResultWrapper.success(count)),
                        e -> unreadCount.setValue(RxResultWrapper.error(e.getMessage())));
        disposables.add(unreadDisposable);
    }

    public LiveData<RxResultWrapper<Integer>> getUnreadCount() {
        return unreadCount;
    }

    public void loadConversations() {
        conversations.setValue(RxResultWrapper.loading());
        // observeOn moves delivery to the main thread, because LiveData.setValue must be called
        // there.
        disposables.add(repository().getConversations()
                .map(entities -> entities.stream().map(MegafonConversation::new).collect(Collectors.toList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> conversations.setValue(RxResultWrapper.success(list)),
                        e -> conversations.setValue(RxResultWrapper.error(e.getMessage()))));
    }

    public LiveData<RxResultWrapper<List<MegafonConversation>>> getConversations() {
        return conversations;
    }

    /**
     * Fetches the conversation overview now; the list follows through loadConversations.
     */
    public void refreshConversations() {
        // Only re-posts the current list as SUCCESS, or an empty list when there is none (for
        // example after an ERROR), to end the wait. The synced rows arrive through the
        // loadConversations subscription.
        disposables.add(repository().syncConversations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> conversations.setValue(RxResultWrapper.success(
                                conversations.getValue() == null || conversations.getValue().getData() == null
                                        ? new ArrayList<>() : conversations.getValue().getData())),
                        e -> conversations.setValue(RxResultWrapper.error(e.getMessage()))));
    }

    public void loadUserMegafonId() {
        disposables.add(ChatRequestUtil.getInstance().getWhoAmI()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> userMegafonId.setValue(RxResultWrapper.success(id)),
                        e -> userMegafonId.setValue(RxResultWrapper.error(e.getMessage()))));
    }

    public LiveData<RxResultWrapper<UUID>> getUserMegafonId() {
        return userMegafonId;
    }

    public void loadContacts() {
        contacts.setValue(RxResultWrapper.loading());
        // Every contact in the list gets loading true and its saved draft for the current user, or
        // null when there is none.
        disposables.add(repository().getContacts()
                .map(entities -> entities.stream().map(entity -> new MegafonContact(entity, drafts.get(draftKey(entity.getId())), true)).collect(Collectors.toList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> contacts.setValue(RxResultWrapper.success(list)),
                        e -> contacts.setValue(RxResultWrapper.error(e.getMessage()))));
    }

    public LiveData<RxResultWrapper<List<MegafonContact>>> getContacts() {
        return contacts;
    }

    /**
     * Once per chat screen: unless polling is disabled, the chat's new messages are fetched every
     * megafonPollMessagesInterval seconds while the session's poller runs.
     */
    public void init(UUID contactId, boolean pollingDisabled) {
        if (initialised)
            return;
        initialised = true;
        // No current user gives 0 seconds, which, like any non-positive setting, leaves polling
        // off.
        int seconds = MainApp.getInstance().getCurrentUser() == null ? 0 : MainApp.getInstance().getCurrentUser().getConfigs().megafonPollMessagesInterval;
        if (pollingDisabled || seconds <= 0)
            return;
        // interval first ticks after one full period, for example 30 s after init for a setting of
        // 30. Ticks are skipped while the session poller is not polling. concatMap waits for each
        // refresh to finish, so fetches never overlap. An error ends the loop for good and is only
        // logged.
        disposables.add(Observable.interval(seconds, TimeUnit.SECONDS)
                .filter(tick -> ManualDependencyInjection.getInstance() != null && ManualDependencyInjection.getInstance().getMegafonPoller().isPolling())
                .concatMap(tick -> repository().refreshChats(contactId, MegafonPoller.WINDOW_SIZE))
                .subscribe(count -> { }, e -> Logger.logInfoDefault("Megafon chat polling stopped: " + e.getMessage())));
    }

    /**
     * The chat with the contact, oldest first; the same LiveData on every call.
     */
    public LiveData<RxResultWrapper<List<MegafonChat>>> getChats(UUID contactId, boolean pollingDisabled) {
        if (chats == null) {
            chats = new MutableLiveData<>(RxResultWrapper.loading());
            // Subscribed once, for the first contactId; every later emission replaces the LiveData
            // value.
            disposables.add(repository().getChatEntities(contactId, false)
                    .map(entities -> entities.stream().map(MegafonChat::new).collect(Collectors.toList()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                                // lastChats and chatCount are updated before the LiveData, so an
                                // observer reacting to the new list finds markAsRead and
                                // getContact working from that same list.
                                lastChats = list;
                                chatCount.onNext(list.size());
                                chats.setValue(RxResultWrapper.success(list));
                            },
                            e -> chats.setValue(RxResultWrapper.error(e.getMessage()))));
        }
        return chats;
    }

    /**
     * Fetches one page more of the history. The answer tells whether there may be still more.
     */
    public LiveData<RxResultWrapper<Boolean>> loadMoreChats(UUID contactId) {
        MutableLiveData<RxResultWrapper<Boolean>> result = new MutableLiveData<>(RxResultWrapper.loading());
        // Incremented before the check below, so after the first call the list must reach 2 ×
        // WINDOW_SIZE entities to answer true.
        pages++;
        // take(1) uses only the first list emitted and then unsubscribes, so the answer is set
        // once. A list of at least pages × WINDOW_SIZE entities means the last page came back
        // full, so more may exist.
        disposables.add(repository().getChatEntities(contactId, true)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> result.setValue(RxResultWrapper.success(list.size() >= pages * MegafonPoller.WINDOW_SIZE)),
                        e -> result.setValue(RxResultWrapper.error(e.getMessage()))));
        return result;
    }

    /**
     * The contact once the chat has loaded: older messages may be loaded while the chat fills a
     * whole page.
     */
    public LiveData<RxResultWrapper<MegafonContact>> getContact(UUID contactId) {
        if (contact == null) {
            contact = new MutableLiveData<>();
            // combineLatest re-emits when the contact changes, but chatCount.take(1) fixes the
            // loading flag at the first chat count. A count of WINDOW_SIZE or more means the first
            // page was full and older messages may exist.
            disposables.add(Observable.combineLatest(repository().getContact(contactId), chatCount.take(1),
                            (entity, count) -> new MegafonContact(entity, drafts.get(draftKey(contactId)), count >= MegafonPoller.WINDOW_SIZE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> contact.setValue(RxResultWrapper.success(value)),
                            e -> contact.setValue(RxResultWrapper.error(e.getMessage()))));
        }
        return contact;
    }

    public void saveDraft(UUID contactId, String text) {
        // ConcurrentHashMap cannot hold null values, so a null or empty text removes the entry
        // instead of storing it.
        if (text == null || text.isEmpty())
            drafts.remove(draftKey(contactId));
        else
            drafts.put(draftKey(contactId), text);
    }

    /**
     * Tells the contact that the user is typing, at most once every TYPING_NOTICE_MILLIS.
     */
    public void notifyTyping(UUID contactId) {
        long now = System.currentTimeMillis();
        // Within TYPING_NOTICE_MILLIS of the last notice nothing is sent. The time is recorded
        // before sending, so a failed send still counts as the last notice.
        if (now - lastTypingNotice < TYPING_NOTICE_MILLIS)
            return;
        lastTypingNotice = now;
        disposables.add(ChatRequestUtil.getInstance().sendTyping(contactId)
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Megafon typing notice failed: " + e.getMessage())));
    }

    /**
     * Fetches the chat's new messages and the conversation overview now.
     */
    public void refresh(UUID contactId) {
        // ignoreElements turns the refresh stream into a completion, so the conversation sync
        // starts only after the chat refresh ends. A failure skips the sync and is only logged. No
        // LiveData is touched, so there is no observeOn.
        disposables.add(repository().refreshChats(contactId, MegafonPoller.WINDOW_SIZE)
                .ignoreElements()
                .andThen(repository().syncConversations())
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Megafon refresh failed: " + e.getMessage())));
    }

    /**
     * Marks the contact's messages to the user read on the server, each once, then fetches the
     * chat and the overview again so the read marks and the unread count follow.
     */
    public void markAsRead(UUID contactId) {
        List<Completable> reads = new ArrayList<>();
        for (MegafonChat chat : lastChats) {
            // Only the contact's unread messages qualify, and markedRead.add returns false for ids
            // already sent, so each id gets one request.
            if (!chat.isOwn() && !chat.isRead() && markedRead.add(chat.getId()))
                reads.add(ChatRequestUtil.getInstance().sendReadChatMessage(chat.getId()));
        }
        // With nothing new to mark, neither requests nor syncs run.
        if (reads.isEmpty())
            return;
        // concat sends the reads one after another; the first failure stops the rest and skips
        // both syncs.
        disposables.add(Completable.concat(reads)
                .andThen(repository().syncChats(contactId))
                .andThen(repository().syncConversations())
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Megafon mark read failed: " + e.getMessage())));
    }

    public void sendMessage(UUID contactId, String text) {
        // The draft is dropped before sending, so it is gone even if the send fails.
        drafts.remove(draftKey(contactId));
        disposables.add(ChatRequestUtil.getInstance()
                .sendChatMessage(new ChatMessageRecipientsEntity(text, Collections.singletonList(new ChatUserEntity(contactId))))
                .andThen(repository().syncChats(contactId))
                .andThen(repository().syncConversations())
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Megafon send failed: " + e.getMessage())));
    }

    /**
     * Sends one message to all the contacts, then fetches the conversation overview; the answer
     * tells when that is done.
     */
    public LiveData<RxResultWrapper<Boolean>> sendGroupMessage(List<UUID> contactIds, String text) {
        MutableLiveData<RxResultWrapper<Boolean>> result = new MutableLiveData<>(RxResultWrapper.loading());
        // Every contact becomes a recipient of the same single message, not of a message each.
        List<ChatUserEntity> recipients = contactIds.stream().map(ChatUserEntity::new).collect(Collectors.toList());
        disposables.add(ChatRequestUtil.getInstance()
                .sendChatMessage(new ChatMessageRecipientsEntity(text, recipients))
                .andThen(repository().syncConversations())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> result.setValue(RxResultWrapper.success(true)),
                        e -> result.setValue(RxResultWrapper.error(e.getMessage()))));
        return result;
    }

    private static String draftKey(UUID contactId) {
        // Keys drafts as "<user id>/<contact id>", so users on one device keep separate drafts;
        // with no current user the prefix is empty.
        return (MainApp.getInstance().getCurrentUser() == null ? "" : MainApp.getInstance().getCurrentUser().getID()) + "/" + contactId;
    }

    @Override
    protected void onCleared() {
        // Ends every subscription, including polling and pending sends; drafts are static and
        // outlive the instance.
        disposables.dispose();
    }
}
