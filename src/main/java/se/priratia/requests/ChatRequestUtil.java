/*
 * Turns the chat backend's callback-based AsyncTask requests into RxJava streams and hands message
 * sends to WorkManager workers. One lazily created instance keeps the last task of each getter in
 * a field, and each subscription first cancels that task if it is still running before starting
 * its own. On a 200 the bundle's "result" string is parsed with the shared Gson, emitted once and
 * followed by completion; any other status ends the stream with an IOException. Contacts take two
 * requests: the contacts response goes as is into a fill-users request, and only its parsed users
 * are emitted.
 */
package se.priratia.requests;

import android.os.AsyncTask;
import android.os.Bundle;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import se.priratia.entities.ChatMessageRecipientsEntity;
import se.priratia.entities.megafon.ConversationOverviewSlimDto;
import se.priratia.entities.megafon.MegafonUser;
import se.priratia.entities.megafon.MessageDto;
import se.priratia.logging.Logger;
import se.priratia.requests.asyncrequests.RequestMegafonContacts;
import se.priratia.requests.chatrequests.RequestFillUsers;
import se.priratia.requests.chatrequests.RequestGetConversationOverview;
import se.priratia.requests.chatrequests.RequestGetMessages;
import se.priratia.requests.chatrequests.RequestTyping;
import se.priratia.requests.chatrequests.RequestWhoAmI;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.requests.workers.chat.SendChatMessageWorker;
import se.priratia.requests.workers.chat.SendReadChatMessageWorker;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.WorkManagerUtils;

public class ChatRequestUtil
{
	private static ChatRequestUtil instance;

	/**
	 * Each getter's last started task, kept only so the next call of that getter can cancel it
	 * while it is still running.
	 */
	private RequestWhoAmI whoAmIRequest;

	private RequestMegafonContacts contactsRequest;

	private RequestFillUsers fillUsersRequest;

	private RequestGetMessages messagesRequest;

	private RequestGetConversationOverview conversationOverviewRequest;

	private ChatRequestUtil()
	{

	}

	public static ChatRequestUtil getInstance()
	{
		if (instance == null)
			instance = new ChatRequestUtil();

		return instance;
	}

	private void cancelTask(AsyncTask task)
	{
		// Only a RUNNING task is cancelled: null before the first call, a still pending task or a
		// finished one is left alone, and cancel(true) lets the task's thread be interrupted.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}

	/**
	 * Finishes the emitter of getMegafonContacts, so that outer stream emits at most one user list
	 * and completes, or fails with the fill-users status.
	 */
	private void fetchUsers(String content, ObservableEmitter<List<MegafonUser>> emitter)
	{
		// A fill-users step left running by an earlier contacts call is cancelled when this newer
		// contacts response arrives.
		cancelTask(fillUsersRequest);

		fillUsersRequest = new RequestFillUsers(content, new OnRequestListener()
		{
			@Override
			public void onRequestResult(int requestCode, int responseCode, Bundle data)
			{
				if (responseCode == 200)
				{
					String result = data.getString("result");

					// A 200 with no body leaves result null, Gson then returns null, and the
					// stream completes without a value.
					MegafonUser[] users = JSONUtil.getInstance().getGson().fromJson(result, MegafonUser[].class);
					if (users != null)
						emitter.onNext(Arrays.asList(users));
					emitter.onComplete();
				}
				else
				{
					emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			}
		});
		fillUsersRequest.execute();
	}

	public Observable<List<MegafonUser>> getMegafonContacts()
	{
		// Nothing is requested until subscription; each new subscriber cancels the previous
		// subscriber's contacts task if it is still running.
		return Observable.create(emitter ->
		{
			cancelTask(contactsRequest);

			contactsRequest = new RequestMegafonContacts(new OnRequestListener()
			{
				@Override
				public void onRequestResult(int requestCode, int responseCode, Bundle data)
				{
					if (responseCode == 200)
					{
						// The contacts response is passed on to fetch the full user data
						fetchUsers(data.getString("result"), emitter);
					}
					else
						emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			});
			contactsRequest.execute();
		});
	}

	public Observable<List<ConversationOverviewSlimDto>> getConversationOverview(Long overviewId)
	{
		return Observable.create(emitter ->
		{
			cancelTask(conversationOverviewRequest);

			conversationOverviewRequest = new RequestGetConversationOverview(overviewId, new OnRequestListener()
			{
				@Override
				public void onRequestResult(int requestCode, int responseCode, Bundle data)
				{
					if (responseCode == 200)
					{
						String result = data.getString("result");

						// The result must be a JSON array of overview entries; overviewId reaches
						// the request as given, null included.
						ConversationOverviewSlimDto[] convoOverview = JSONUtil.getInstance().getGson().fromJson(result, ConversationOverviewSlimDto[].class);
						if (convoOverview != null)
							emitter.onNext(Arrays.asList(convoOverview));
						emitter.onComplete();
					}
					else
						emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			});
			conversationOverviewRequest.execute();
		});
	}

	/**
	 * Like the other getters, a null result completes the stream without emitting.
	 */
	public Observable<List<MessageDto>> getMessages(UUID fromId, UUID toId, int pageCount)
	{
		return Observable.create(emitter ->
		{

			// fromId, toId and pageCount go to RequestGetMessages unchanged; a newer subscription
			// cancels an older page load that is still running.
			cancelTask(messagesRequest);

			messagesRequest = new RequestGetMessages(fromId, toId, pageCount, new OnRequestListener()
			{
				@Override
				public void onRequestResult(int requestCode, int responseCode, Bundle data)
				{
					if (responseCode == 200)
					{
						String result = data.getString("result");

						MessageDto[] messages = JSONUtil.getInstance().getGson().fromJson(result, MessageDto[].class);
						if (messages != null)
							emitter.onNext(Arrays.asList(messages));
						emitter.onComplete();
					}
					else
						emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			});

			messagesRequest.execute();
		});
	}

	/**
	 * The log line is written when this method is called; the send itself is done by
	 * SendChatMessageWorker, which WorkManagerUtils wraps as a Completable.
	 */
	public Completable sendChatMessage(ChatMessageRecipientsEntity recipient)
	{
		Logger.logInfoWithTag("ChatRequestUtil", "sendChatMessage");

		return WorkManagerUtils.runWorkerAsCompletable(new SendChatMessageWorker(recipient));
	}

	public Completable sendReadChatMessage(UUID chatMessageId)
	{
		Logger.logInfoWithTag("ChatRequestUtil", "sendReadChatMessage");

		return WorkManagerUtils.runWorkerAsCompletable(new SendReadChatMessageWorker(chatMessageId));
	}

	/**
	 * Tells the other user that the caller is typing. Any status other than 200 becomes an
	 * IOException.
	 */
	public Completable sendTyping(UUID toId)
	{
		// No field keeps this task, so unlike the getters an earlier typing request is never
		// cancelled; every subscription sends a new one.
		return Completable.create(emitter -> new RequestTyping(toId, new OnRequestListener()
		{
			@Override
			public void onRequestResult(int requestCode, int responseCode, Bundle data)
			{
				if (responseCode == 200)
					emitter.onComplete();
				else
					emitter.onError(new IOException("Request failed. Status: " + responseCode));
			}
		}).execute());
	}

	public Observable<UUID> getWhoAmI()
	{
		return Observable.create(emitter ->
		{
			cancelTask(whoAmIRequest);

			whoAmIRequest = new RequestWhoAmI(new OnRequestListener()
			{
				@Override
				public void onRequestResult(int requestCode, int responseCode, Bundle data)
				{
					if (responseCode == 200)
					{
						String result = data.getString("result");
						// The body must be a single JSON string holding the UUID, not an object.
						UUID uuid = JSONUtil.getInstance().getGson().fromJson(result, UUID.class);
						if (uuid != null)
							emitter.onNext(uuid);
						emitter.onComplete();
					}
					else
						emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			});
			whoAmIRequest.execute();
		});
	}
}
