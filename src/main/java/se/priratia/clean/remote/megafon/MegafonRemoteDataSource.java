/*
 * Turns ChatRequestUtil's observables into the contact, conversation and chat models of
 * IMegafonRemoteDataSource. State is shared across calls: the user's own id, fetched once and
 * needed by every message request, plus one paginator for the overview and one per contact for
 * history. Delete and status calls never reach the server.
 */
package se.priratia.clean.remote.megafon;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.priletix.ConversationOverviewConsumer;
import app.priletix.MegafonChatConsumer;
import app.priletix.MegafonUserFilter;
import app.priletix.MessageDtoMapper;
import se.priratia.clean.data.megafon.IMegafonRemoteDataSource;
import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.data.megafon.entity.MegafonConversationModel;
import se.priratia.clean.remote.general.RxPaginator;
import se.priratia.entities.megafon.ConversationOverviewSlimDto;
import se.priratia.entities.megafon.MegafonUser;
import se.priratia.entities.megafon.MessageDto;
import se.priratia.requests.ChatRequestUtil;

/**
 * The chat server through ChatRequestUtil. Chat history is paged per contact: each page is limit
 * messages, newest first, and "load more" asks for one page more until an answer comes back
 * short. The conversation overview remembers the highest overview id it has seen, so a long-polling
 * fetch only asks for what changed since.
 */
public class MegafonRemoteDataSource implements IMegafonRemoteDataSource {

    private final ChatRequestUtil requestUtil;
    private final RxPaginator overviewPaginator = new RxPaginator();
    /**
     * One paginator per contact, created on first use by getChatPaginator and never removed.
     */
    private final Map<UUID, RxPaginator> chatPaginators = new HashMap<>();
    /**
     * Set from the first who-am-I answer and reused afterwards.
     */
    private UUID userId;

    public MegafonRemoteDataSource(ChatRequestUtil requestUtil) {
        this.requestUtil = requestUtil;
    }

    @Override
    public Completable deleteContact(UUID contactId) {
        // Fails on subscription with UnsupportedOperationException; the other delete and status
        // calls behave the same way.
        return noEndpoint();
    }

    @Override
    public Completable setContactStatus(UUID contactId, String statusEntity) {
        return noEndpoint();
    }

    @Override
    public Observable<List<MegafonContactModel>> fetchContacts() {
        // Users are first filtered by MegafonUserFilter, then each becomes a contact built from
        // its id, name and work time.
        return requestUtil.getMegafonContacts()
                .map(users -> (List<MegafonContactModel>) users.stream()
                        .filter(new MegafonUserFilter())
                        .map(user -> new MegafonContactModel(((MegafonUser) user).getId(), ((MegafonUser) user).getName(), ((MegafonUser) user).getWorkTime()))
                        .collect(Collectors.toList()));
    }

    /**
     * The other users of the conversations that have unread messages.
     */
    @Override
    public Observable<UUID> fetchNewContactId() {
        // Asks for the full overview with no position and emits one id per conversation whose
        // unread count is positive, so the stream may be empty.
        return requestUtil.getConversationOverview(null)
                .flatMapIterable(overview -> overview)
                .filter(conversation -> conversation.getUnreadCount() > 0)
                .map(ConversationOverviewSlimDto::getOtherUserId);
    }

    @Override
    public Completable setContactsStatus(List<UUID> contactId, String statusEntity) {
        return noEndpoint();
    }

    @Override
    public Completable deleteChats(List<UUID> chatId) {
        return noEndpoint();
    }

    /**
     * The newest limit conversations (all when limit is 0). With pagination, only those changed
     * since the last overview id seen.
     */
    @Override
    public Observable<List<MegafonConversationModel>> fetchConversations(int limit, boolean pagination) {
        // defer reads the position at subscription time. Without pagination, or before any id was
        // seen, null is sent and the whole overview comes back.
        return Observable.defer(() -> requestUtil.getConversationOverview(pagination ? overviewPaginator.getPosition() : null))
                .map(overview -> {
                    // Every returned entry goes through the consumer built on overviewPaginator
                    // before the limit trims the list, so entries dropped by the limit still pass
                    // through it.
                    overview.forEach(new ConversationOverviewConsumer(overviewPaginator));
                    // Highest overview id comes first. A limit of 0 or less keeps everything; e.g.
                    // limit 5 of 8 entries keeps the five with the highest ids.
                    return overview.stream()
                            .sorted(Comparator.comparing(ConversationOverviewSlimDto::getOverviewId).reversed())
                            .limit(limit > 0 ? limit : Long.MAX_VALUE)
                            .map(conversation -> new MegafonConversationModel(conversation.getOtherUserId(), conversation.getOtherUserName(),
                                    conversation.getLastMessageDate(), conversation.getUnreadCount()))
                            .collect(Collectors.toList());
                });
    }

    /**
     * The messages that follow afterChatId among the newest limit; all of them when afterChatId
     * is not among them.
     */
    @Override
    public Observable<List<MegafonChatModel>> fetchChats(UUID contactId, UUID afterChatId, int limit) {
        return getMessages(contactId, limit)
                .map(chats -> {
                    // E.g. with ids a, b, c and afterChatId b, only c is returned; with c the list
                    // is empty, and a null afterChatId matches nothing. The result is a subList
                    // view of the mapped list.
                    for (int i = 0; i < chats.size(); i++) {
                        if (chats.get(i).getId().equals(afterChatId))
                            return chats.subList(i + 1, chats.size());
                    }
                    return chats;
                });
    }

    /**
     * The pages of history asked for so far, one page more when refresh is set.
     */
    @Override
    public Observable<List<MegafonChatModel>> fetchChatHistory(UUID contactId, int limit, boolean refresh) {
        return Observable.defer(() -> {
            RxPaginator paginator = getChatPaginator(contactId);
            // Refresh grows the page count before the request, unless the last answer was short.
            if (refresh)
                paginator.nextPage();
            // E.g. limit 20 after two growing refreshes gives 3 pages and a count of 60, and all
            // 60 messages are fetched again.
            int count = limit * paginator.getPages();
            // Resets the received count, so only the items of this answer decide isAtEnd.
            paginator.request(count);
            // Each message of the answer is handed to the MegafonChatConsumer built on this
            // contact's paginator.
            return getMessages(contactId, count)
                    .doOnNext(chats -> chats.forEach(new MegafonChatConsumer(paginator)));
        });
    }

    private Observable<List<MegafonChatModel>> getMessages(UUID contactId, int count) {
        // The user's own id is resolved first, then each message DTO goes through MessageDtoMapper
        // for this contact.
        return whoAmI()
                .flatMap(me -> requestUtil.getMessages(me, contactId, count))
                .map(messages -> (List<MegafonChatModel>) messages.stream()
                        .map(new MessageDtoMapper(contactId))
                        .collect(Collectors.toList()));
    }

    /**
     * The user's own chat id, asked for once.
     */
    private Observable<UUID> whoAmI() {
        // Until the first answer arrives, every call asks the server again; afterwards the cached
        // id is served without a request.
        return userId != null ? Observable.just(userId) : requestUtil.getWhoAmI().doOnNext(id -> userId = id);
    }

    private synchronized RxPaginator getChatPaginator(UUID contactId) {
        RxPaginator paginator = chatPaginators.get(contactId);
        if (paginator == null) {
            paginator = new RxPaginator();
            chatPaginators.put(contactId, paginator);
        }
        return paginator;
    }

    private static Completable noEndpoint() {
        return Completable.error(new UnsupportedOperationException("The chat server has no endpoint for this"));
    }

    public static void handleConversationOverview(RxPaginator paginator, ConversationOverviewSlimDto conversation) {
        // Raises the paginator's position to this overview id when it is higher.
        paginator.reach(conversation.getOverviewId());
    }

    public static void handleChatModel(RxPaginator paginator, MegafonChatModel chat) {
        paginator.receive();
    }

    /**
     * Only users with a chat id can be chatted with.
     */
    public static boolean filterUser(MegafonUser user) {
        return user.getId() != null;
    }

    /**
     * A message with a contact: it is the user's own unless the contact sent it.
     */
    public static MegafonChatModel mapMessageDto(UUID contactId, MessageDto message) {
        // A null sender counts as the user's own message, since only the contact's id marks a
        // message as received.
        return new MegafonChatModel(message.getId(), contactId, message.getText(), message.getSent(),
                !contactId.equals(message.getFrom()), message.isRead());
    }
}
