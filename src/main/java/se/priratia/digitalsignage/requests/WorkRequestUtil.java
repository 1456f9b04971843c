/*
 * Builds WorkManager one-time requests that run SignSignsetWorker for a signset, enqueues them,
 * and reports their progress to an OnSignSignsetListener. Each public sign method first prepares
 * the signset through WorkerUtil, then passes it to enqueueAndObserve. That method builds the
 * input data and a tag from the signset's first effort, adds the shared network constraint, and
 * observes the work's LiveData for as long as the given lifecycle owner allows. The listener gets
 * onSignEnqueued when the state becomes ENQUEUED, and onSignResult once the work reaches a final
 * state.
 */
package se.priratia.digitalsignage.requests;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import java.util.Date;

import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.listeners.OnSignSignsetListener;
import se.priratia.digitalsignage.requests.workers.SignSignsetWorker;
import se.priratia.digitalsignage.utils.WorkerUtil;
import se.priratia.entities.KeywordEntity;
import se.priratia.logging.Logger;
import se.priratia.utils.WorkManagerUtils;

public class WorkRequestUtil {
    /**
     * Shared by every request built through this instance: WorkManager holds the work until the
     * device has a connected network.
     */
    private Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED) // Only run work request when network connectivity is available
            .build();
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static WorkRequestUtil INSTANCE;
    private WorkRequestUtil() {/* Avoid instantiation */}
    public static WorkRequestUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WorkRequestUtil();
        }
        return INSTANCE;
    }

    /**
     * Expects the signset to have at least one effort, because get(0) throws on an empty list, and
     * only that first effort is sent. When-needed signsets send the effort's signed time, other
     * signsets their original time. An effort with exception type 0 is tagged "sign_performed",
     * and any other type is tagged "sign_exception".
     */
    private void enqueueAndObserve(LifecycleOwner lifecycleOwner, final SignsetEntity signset, final int position, final OnSignSignsetListener onSignSignsetListener) {
        final SignsetEffortEntity signsetEffort = signset.getEfforts().get(0);
        // Create a work request
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(SignSignsetWorker.class)
                        .setInputData(WorkerUtil.createInputData(signsetEffort, signset.getSignsetTemplateID(), signset.isWhenNeeded() ? signsetEffort.getTimeSigned() : signset.getOriginalTime(), signset.getID()))
                        .setConstraints(constraints)
                        .addTag(signsetEffort.getExceptionType() == 0 ? "sign_performed" : "sign_exception")
                        .build();
        // Enqueue the work request
        WorkManagerUtils.getWorkManager().enqueue(workRequest);
        // Observe the work request
        WorkManagerUtils.getWorkManager().getWorkInfoByIdLiveData(workRequest.getId()).observe(
                lifecycleOwner,
                new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(@Nullable WorkInfo workInfo) {
                        if (workInfo != null) {
                            // Recovers the effort kind from the tag set at build time:
                            // "sign_performed" gives 0, anything else gives 1. For example, an
                            // effort with exception type 2 was tagged "sign_exception", so the
                            // flag is 1.
                            int exceptionFlag = workInfo.getTags().contains("sign_performed") ? 0 : 1;
                            switch (workInfo.getState()) {
                                case ENQUEUED:
                                    Logger.logInfoWithTag("WorkRequestUtil", "ENQUEUED");
                                    // Hands back the caller's list position and the full effort
                                    // list of the prepared signset, not only the first effort.
                                    onSignSignsetListener.onSignEnqueued(position, signset.getEfforts());
                                    break;
                                case RUNNING:
                                    Logger.logInfoWithTag("WorkRequestUtil", "RUNNING");
                                    break;
                                case SUCCEEDED:
                                    Logger.logInfoWithTag("WorkRequestUtil", "SUCCEEDED");
                                    break;
                                case FAILED:
                                    Logger.logInfoWithTag("WorkRequestUtil", "FAILED");
                                    break;
                                case BLOCKED:
                                    Logger.logInfoWithTag("WorkRequestUtil", "BLOCKED");
                                    break;
                                case CANCELLED:
                                    Logger.logInfoWithTag("WorkRequestUtil", "CANCELLED");
                                    break;
                                default:
                                    Logger.logInfoWithTag("WorkRequestUtil", "observe, getState, default value unhandled: " + workInfo.getState());
                            }
                            // SUCCEEDED, FAILED and CANCELLED are all final, so onSignResult runs
                            // for each of them. Output without "response_code", such as from
                            // cancelled work, yields -1.
                            if (workInfo.getState().isFinished()) { // Check if the work has reached a final state
                                Logger.logInfoWithTag("WorkRequestUtil", "isFinished()");
                                int responseCode = workInfo.getOutputData().getInt("response_code", -1);
                                onSignSignsetListener.onSignResult(responseCode, exceptionFlag, signset, workInfo.getOutputData());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Prepares the signset without extra data, passing null for both optional arguments.
     */
    public void signSignset(LifecycleOwner lifecycleOwner, final SignsetEntity signset, final int position, final OnSignSignsetListener onSignSignsetListener) {
        enqueueAndObserve(lifecycleOwner, WorkerUtil.prepareSignset(signset, null, null), position, onSignSignsetListener);
    }

    /**
     * Same flow as signSignset, but the prepared signset also carries the chosen keyword and
     * location.
     */
    public void signSignsetWithKeyword(LifecycleOwner lifecycleOwner, final SignsetEntity signset, final KeywordEntity keyword, final String location, final int position, final OnSignSignsetListener onSignSignsetListener) {
        enqueueAndObserve(lifecycleOwner, WorkerUtil.prepareSignsetWithKeyword(signset, null, null, keyword, location), position, onSignSignsetListener);
    }

    /**
     * Unlike the other two entry points, stamps the preparation with the current time alongside
     * the value and location.
     */
    public void signSignsetWithValue(LifecycleOwner lifecycleOwner, final SignsetEntity signset, Double value, final String location, final int position, final OnSignSignsetListener onSignSignsetListener) {
        enqueueAndObserve(lifecycleOwner, WorkerUtil.prepareSignsetWithValue(signset, value, new Date(), location), position, onSignSignsetListener);
    }
}
