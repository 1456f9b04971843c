/*
 * Runs request workers either directly or through WorkManager. runWorker and runUpdateTask first
 * let the worker build its input, then hand it to WorkManagerBypasser when the device is connected
 * with internet access, or else queue a network-constrained one-time request appended to the
 * worker's unique queue. observeWorkInfo watches a queued request until it reaches a finished
 * state and then reports to the listener. Workers report back through buildResult, which writes a
 * completed flag and a response code into the output Data, and isCompleted, getResponseCode and
 * parseTaskEntity read those keys back. RequestUtil's awaiting-result state and last success date
 * are updated along the way.
 */
package se.priratia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.BackoffPolicy;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import se.priratia.MainApp;
import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.entities.TaskEntity;
import se.priratia.listeners.UpdateTaskCompletionListener;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.listeners.WorkInfoListener;
import se.priratia.logging.Logger;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.workers.ClearQueueWorker;
import se.priratia.requests.workers.UpdateTaskWorker;
import se.priratia.requests.workers.WorkManagerBypasser;
import se.priratia.requests.workers.WorkerWrapper;

public class WorkManagerUtils {

	/**
	 * Key under which buildResult stores the response code; getResponseCode reads it back.
	 */
	public static String responseCodeKey = "response_code";
	/**
	 * Equals the fallback getResponseCode returns for a missing key, but getResponseCode uses the
	 * literal -1, so changing this field does not change that fallback.
	 */
	public static int defaultResponseCode = -1;

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private WorkManagerUtils(){}

	/**
	 * No manifest merge adds WorkManager's start-up initializer, so the app initialises it on first
	 * use with the default configuration (tests initialise a test WorkManager before).
	 */
	public static synchronized WorkManager getWorkManager() {
		// The method is synchronized, so two first callers cannot both find WorkManager
		// uninitialised and both call initialize, which throws when it is already initialised.
		Context context = MainApp.getInstance().getApplicationContext();
		if (!WorkManager.isInitialized())
			WorkManager.initialize(context, new Configuration.Builder().build());
		return WorkManager.getInstance(context);
	}

	/**
	 * Enqueues one ClearQueueWorker under each queue name with REPLACE, so pending or running work
	 * under that unique name is cancelled and replaced by the clearing work. A queue is reached
	 * only if its name matches what workers return from getQueueName.
	 */
	public static void clearAllQueues() {
		List<String> queues = Arrays.asList(
				"QUEUE_TODOLIST",
				"QUEUE_CHAT",
				"QUEUE_GENERAL",
				"QUEUE_JOURNAL"
		);
		WorkManager wm = getWorkManager();
		for (String queueName : queues) {
			Log.d("WorkManagerUtils", "Clearing queue: " + queueName);
			// Without a network constraint the clear runs even while offline.
			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ClearQueueWorker.class)
					.build(); // No constraints!
			wm.beginUniqueWork(queueName, ExistingWorkPolicy.REPLACE, request).enqueue();
		}
	}

	/**
	 * Adds a permanent observer to the work's LiveData. It marks RequestUtil as awaiting a result
	 * while the work is ENQUEUED or BLOCKED. On the first finished state (SUCCEEDED, FAILED or
	 * CANCELLED) it clears that mark, calls the listener once and removes itself. maxAttempts is
	 * passed through unchanged to setAwaitingResult.
	 */
	public static void observeWorkInfo(LiveData<WorkInfo> observable, int maxAttempts, String workId, WorkInfoListener listener) {
		// Observe the LiveData
		Observer<WorkInfo> observer = new Observer<WorkInfo>() {
			@Override
			public void onChanged(WorkInfo workInfo) {
				// A null update is ignored and the observer stays attached.
				if (workInfo != null) {
					switch (workInfo.getState()) {
						case ENQUEUED: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" ENQUEUED");

							RequestUtil.getInstance().setAwaitingResult(maxAttempts, true);

							break;
						}
						// RUNNING only logs, leaving the awaiting flag as the earlier state set
						// it.
						case RUNNING: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" RUNNING");
							break;
						}
						case BLOCKED: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" BLOCKED");

							RequestUtil.getInstance().setAwaitingResult(maxAttempts, true);

							break;
						}
						case SUCCEEDED: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" SUCCEEDED");
							break;
						}
						case FAILED: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" FAILED");
							break;
						}
						case CANCELLED: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" CANCELLED");
							break;
						}
						default: {
							Logger.logInfoWithTag("WorkManagerUtils", workId +" observe, getState, default value unhandled: " + workInfo.getState());
							break;
						}
					}
					if (workInfo.getState().isFinished()) {
						Logger.logInfoWithTag("WorkManagerUtils", workId +" isFinished()");
						// Work has reached a final state, so it is no longer awaiting a result
						RequestUtil.getInstance().setAwaitingResult(maxAttempts, false);

						// The listener is called before the observer is removed, so it sees the
						// final WorkInfo exactly once.
						listener.onWorkInfo(workInfo);

						// Once finished, stop observing it
						observable.removeObserver(this);
					}
				}
			}
		};

		// Observe on the main thread
		Handler handler = new Handler(Looper.getMainLooper());
		// observeForever must be called on the main thread, so registration is posted there;
		// callers on other threads can use this method, but the observer attaches slightly later.
		handler.post(() -> observable.observeForever(observer));
	}

	/**
	 * Same flow as runWorker, but it parses a TaskEntity from the output Data for an
	 * UpdateTaskCompletionListener. Nothing is reported on enqueue. onSuccess fires only for
	 * completed work, and every other outcome goes to onResult with a response code.
	 */
	public static void runUpdateTask(UpdateTaskWorker worker,  UpdateTaskCompletionListener listener) {

		// An empty Data, so getResponseCode on it gives -1; it supplies the response code for
		// failures that happen before any request exists.
		Data inputData = new Data.Builder()
				.build();

		// When this returns false, the listener gets onResult(null, -1) and nothing is run or
		// queued.
		boolean allInputFieldsValid = worker.buildInputData();
		if(!allInputFieldsValid) {
			int responseCode = getResponseCode(inputData);
			listener.onResult(null, responseCode);
			return;
		}

		// Both checks must pass; connected without internet access falls through to the queued
		// path.
		if (ConnectivityUtil.getInstance().isConnected() && ConnectivityUtil.getInstance().hasInternetAccess()) {
			// While online, run the worker directly instead of through WorkManager
			new WorkManagerBypasser(worker, new WorkCompletionListener() {
				@Override
				public void onEnqueued(UUID uuid) {
					// Nothing to do here
				}

				@Override
				public void onSucceeded(Data data, UUID uuid) {
					// parseTaskEntity may return null, so onSuccess can receive a null entity.
					TaskEntity taskEntity = parseTaskEntity(data);
					RequestUtil.getInstance().setLastSuccessDate(new Date());
					listener.onSuccess(taskEntity, uuid);
				}

				@Override
				public void onFailed(Data data) {
					// Extract the task entity from the error output data
					TaskEntity taskEntity = parseTaskEntity(data);
					listener.onResult(taskEntity, getResponseCode(data));
				}
			}).execute();
			return;
		}

		if(worker.isReady()) {

			WorkManager wm = getWorkManager();

			OneTimeWorkRequest request;
			try {
				// Linear backoff grows by 10 seconds per attempt: the first retry comes after 10
				// s, the second after 20 s, and so on.
				request = worker.createWorkRequest()
						.setConstraints(WorkManagerUtils.buildNetworkConstraints())
						.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
						.build();
			} catch (IllegalStateException e) {
				// A failure while building the request is reported and ends as onResult(null, -1).
				Logger.logWithReporting("Error building input for UpdateTaskWorker", e, true, true);
				int responseCode = getResponseCode(inputData);
				listener.onResult(null, responseCode);
				return;
			}

			// APPEND chains this request after pending work with the same queue name, so one queue
			// runs in order; if an earlier request in the chain fails or is cancelled, this one
			// ends the same way.
			wm.beginUniqueWork(worker.getQueueName(), ExistingWorkPolicy.APPEND, request).enqueue();

			// Success is judged by the flag_completed output, not by WorkInfo state. Work that
			// returns buildResult(false, ...) goes to onResult even though WorkManager marks it
			// SUCCEEDED, and FAILED or CANCELLED work without the flag goes there too.
			observeWorkInfo(wm.getWorkInfoByIdLiveData(request.getId()), worker.getMaxAttempts(), request.getId().toString(), workInfo -> {
				Data outputData = workInfo.getOutputData();
				boolean completed = outputData.getBoolean(WorkManagerUtils.flagCompletedKey, false);

				TaskEntity taskEntity = parseTaskEntity(outputData);

				if (completed) {
					RequestUtil.getInstance().setLastSuccessDate(new Date());
					listener.onSuccess(taskEntity, request.getId());
				} else {
					listener.onResult(taskEntity, getResponseCode(outputData));
				}
			});

		}
		else {
			// A worker that is not ready gets onResult(null, -1).
			int responseCode = getResponseCode(inputData);
			listener.onResult(null, responseCode);
		}

	}

	/**
	 * Validates input, then runs the worker directly when online or queues it otherwise. Failures
	 * before a request exists call onFailed with an empty Data, so getResponseCode on it gives -1.
	 */
	public static void runWorker(WorkerWrapper worker, WorkCompletionListener listener) {

		Data inputData = new Data.Builder()
				.build();

		boolean allInputFieldsValid = worker.buildInputData();
		if(!allInputFieldsValid) {
			listener.onFailed(inputData);
			return;
		}

		if(ConnectivityUtil.getInstance().isConnected() && ConnectivityUtil.getInstance().hasInternetAccess()) {
			Log.d("WorkManagerUtils", "Bypassing workmanager: " + worker.getClass().getSimpleName());

			// While online, run the worker directly instead of through WorkManager
			new WorkManagerBypasser(worker, listener).execute();
			return;
		}

		enqueueWorker(worker, listener);
	}

	/**
	 * The queued half of runWorker, for a worker whose input data is built: queued in its unique
	 * queue, run once the network is there. WorkManagerBypasser hands work here when a direct send
	 * found no connection.
	 */
	public static void enqueueWorker(WorkerWrapper worker, WorkCompletionListener listener) {

		Data inputData = new Data.Builder()
				.build();

		if(worker.isReady()) {
			WorkManager wm = getWorkManager();

			OneTimeWorkRequest request;
			try {
				request = worker.createWorkRequest()
						.setConstraints(buildNetworkConstraints())
						.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
						.build();
			} catch (IllegalStateException e) {
				Logger.logWithReporting("Error building input contentData for worker: " + worker.getClass().getSimpleName(), e, true, true);
				listener.onFailed(inputData);
				return;
			}

			wm.beginUniqueWork(worker.getQueueName(), ExistingWorkPolicy.APPEND, request).enqueue();
			// onEnqueued fires right after queueing, so a listener may see onEnqueued and later
			// onSucceeded or onFailed for the same request.
			listener.onEnqueued(request.getId());

			observeWorkInfo(wm.getWorkInfoByIdLiveData(request.getId()), worker.getMaxAttempts(), request.getId().toString(), workInfo -> {
				if (listener != null) {
					boolean completed = workInfo.getOutputData().getBoolean(WorkManagerUtils.flagCompletedKey, false);

					if (completed) {
						RequestUtil.getInstance().setLastSuccessDate(new Date());
						listener.onSucceeded(workInfo.getOutputData(), request.getId());
					}
					else {
						listener.onFailed(workInfo.getOutputData());
					}
				}
			});
		}
		else {
			listener.onFailed(inputData);
		}

	}

	/**
	 * Wraps runWorker in a Completable that completes on the first onEnqueued or onSucceeded, so
	 * offline work counts as done once it is queued, not once it is sent. The emitter ignores
	 * callbacks after it has terminated. runWorker starts again for each subscription.
	 */
	public static io.reactivex.Completable runWorkerAsCompletable(WorkerWrapper worker) {
		return io.reactivex.Completable.create(emitter -> {
			runWorker(worker, new WorkCompletionListener() {
				@Override
				public void onEnqueued(UUID uuid) {
					emitter.onComplete();
				}

				@Override
				public void onSucceeded(Data data, UUID uuid) {
					emitter.onComplete();
				}

				@Override
				public void onFailed(Data data) {
					// For a response code of 404, the message reads "Response code: 404"; a
					// missing code shows -1.
					String errorMessage = (data == null) ? "An unexpected error occurred" : "Response code: " + getResponseCode(data);
					emitter.onError(new IOException(errorMessage));
				}
			});
		});
	}


	/**
	 * Boolean output key marking work as completed; the queued paths judge success by it, not by
	 * WorkInfo state.
	 */
	public static String flagCompletedKey = "flag_completed";

	/**
	 * Always returns Result.success, even when isCompleted is false, so WorkManager records
	 * SUCCEEDED and does not retry; the caller learns the real outcome from the flag and the
	 * response code. The builder is changed in place, so it keeps any keys the worker put there
	 * before.
	 */
	public static ListenableWorker.Result buildResult(boolean isCompleted, Data.Builder dataBuilder, int responseCode) {
		Log.d("WorkManagerUtils", "FLAG_COMPLETED=" + isCompleted);
		dataBuilder.putBoolean(flagCompletedKey, isCompleted);
		dataBuilder.putInt(responseCodeKey, responseCode);
		return ListenableWorker.Result.success(dataBuilder.build());
	}

	/**
	 * An absent flag reads as false.
	 */
	public static boolean isCompleted(Data data) {
		return data.getBoolean(flagCompletedKey, false);
	}

	/**
	 * Reads a JSON string from the Data and converts it to type with the shared Gson; T is
	 * inferred at the call site, and the cast is unchecked. A missing key gives a null string, for
	 * which fromJson returns null.
	 */
	public static <T> T getJsonValue(Data data, String jsonKey, Type type) {
		String json = data.getString(jsonKey);
		return JSONUtil.getInstance().getGson().fromJson( json, type);
	}

	/**
	 * CONNECTED holds the request until some network is up; unlike the direct path, it does not
	 * check for internet access.
	 */
	public static Constraints buildNetworkConstraints() {
		// Create network constraints
		return new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED) // Require any type of connectivity (Wi-Fi, cellular, etc.)
				.build();
	}

	public static int getResponseCode(Data data) {
		return data.getInt(responseCodeKey, -1);
	}

	/**
	 * Returns null when the output has no task_entity_json or when parsing fails. A parse error is
	 * reported through RequestUtil and not thrown, so listeners get a null entity instead of an
	 * exception. Parsing uses the exclusion-aware Gson.
	 */
	private static TaskEntity parseTaskEntity(Data data) {
		TaskEntity taskEntity = null;
		String entityJson = data.getString("task_entity_json");
		if (entityJson != null) {
			try {
				taskEntity = JSONUtil.getInstance().getGsonWithExclusions().fromJson(entityJson, TaskEntity.class);
			} catch (Exception e) {
				RequestUtil.getInstance().reportError("Failed to parse TaskEntity from output: " + e.getLocalizedMessage());
			}
		}
		return taskEntity;
	}
}
