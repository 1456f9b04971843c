/*
 * Callback pair for a download: it delivers the result and offers an optional context lookup that
 * defaults to none.
 */
package se.priratia.requests.filedownload;

import android.content.Context;

public interface IHttpFileDownloaderListener {
    void onDownloadResult(IHttpFileDownloaderWorker.Response response);

    /**
     * The context of the screen that started the download, null once it is gone.
     */
    default Context getCallerContext() {
        return null;
    }
}
