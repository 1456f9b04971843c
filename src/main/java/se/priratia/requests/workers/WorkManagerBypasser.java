/*
 * Runs a WorkerWrapper's request immediately, off the main thread, and reports the outcome to a
 * WorkCompletionListener on the main thread. If the response code fails the connectivity check, it
 * falls back to WorkManager. executeWork runs on an io scheduler, and WorkManagerUtils reads the
 * returned Data for its response code and completion flag. Every callback branch disposes the
 * subscription once it has handled the result.
 */
package se.priratia.requests.workers;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.WorkManagerUtils;

public class WorkManagerBypasser {

    private final WorkerWrapper worker;
    private final WorkCompletionListener listener;
    /**
     * execute sets this field and every callback branch clears it. Dispose is skipped when the
     * field is null or already disposed, so repeated calls do nothing.
     */
    private Disposable subscription;

    public WorkManagerBypasser(WorkerWrapper worker, WorkCompletionListener listener) {
        this.worker = worker;
        this.listener = listener;
    }

    private void disposeSubscription() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void execute() {

        // The error callback below is reached only by exceptions that escape executeWork, which
        // catches those thrown while creating or sending the request.
        subscription = Single.fromCallable(() -> worker.executeWork())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resultData -> {
                            int responseCode = WorkManagerUtils.getResponseCode(resultData);

                            ConnectivityUtil connectivityUtil = ConnectivityUtil.getInstance();

                            // Without connectivity, hand the work over to WorkManager instead
                            if (!connectivityUtil.checkResponseCode(responseCode)) {
                                // The listener is not called here. It is handed to the queue
                                // together with the worker.
                                WorkManagerUtils.enqueueWorker(worker, listener);
                                disposeSubscription();
                                return;
                            }

                            boolean isCompleted = WorkManagerUtils.isCompleted(resultData);

                            if (isCompleted) {
                                // Only a completed result stamps the last request date. A
                                // connected but failed request goes to onFailed with the same
                                // Data.
                                RequestUtil.getInstance().setLastRequestDate(new Date());
                                listener.onSucceeded(resultData, null);
                            } else {
                                listener.onFailed(resultData);
                            }

                            disposeSubscription();
                        },
                        error -> {
                            // No result Data exists on this path, so the listener receives null
                            // and must handle it.
                            listener.onFailed(null);
                            disposeSubscription();
                        }
                );
    }
}
