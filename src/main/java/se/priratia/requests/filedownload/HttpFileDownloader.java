/*
 * Downloads one URL on a background thread into a local file and reports the outcome to the
 * listener as a Response. doInBackground makes the request, rejects any status other than 200,
 * makes sure the folder exists, and copies the body in chunks while watching for cancellation.
 * Every failure is logged and turned into a DOWNLOAD_ERROR that carries the exception. The
 * connection is closed on every exit path. AsyncTask then calls exactly one of onPostExecute or
 * onCancelled, so the listener hears once per run.
 */
package se.priratia.requests.filedownload;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import se.priratia.MainApp;
import se.priratia.logging.Logger;

/**
 * Downloads a file (execute(url)) into the "MobilOmsorg" folder of the app's own files, named as
 * the last part of the address (".../BarcodeScanner3.7.apk" gives BarcodeScanner3.7.apk), and
 * tells the listener how it went.
 */
public class HttpFileDownloader extends AsyncTask<String, Void, IHttpFileDownloaderWorker.Response> implements IHttpFileDownloaderWorker {

    /**
     * Called on the main thread, since AsyncTask runs onPostExecute and onCancelled there.
     */
    private final IHttpFileDownloaderListener listener;

    public HttpFileDownloader(IHttpFileDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected Response doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used, and any further URLs are ignored.
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request, so a 404 gives the message "HTTP 404" and no file
            // is created.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
                return new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_ERROR, "HTTP " + responseCode, null);

            File dir = new File(MainApp.getInstance().getFilesDir(), "MobilOmsorg");
            // mkdirs runs only when the folder is missing; a plain file already at that path makes
            // it fail.
            if (!dir.isDirectory() && !dir.mkdirs())
                return new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_ERROR, "Cannot create " + dir, null);

            String path = url.getPath();
            // lastIndexOf plus one keeps the text after the last slash, and a path with no slash
            // (-1 + 1 = 0) is kept whole.
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked once per chunk of up to 8192 bytes; after cancel, AsyncTask hands
                    // this value to onCancelled, not to onPostExecute.
                    if (isCancelled())
                        return new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_CANCELED, file.getName(), null);
                    out.write(buffer, 0, count);
                }
            }
            return new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_COMPLETE, file.getName(), null);
        } catch (Exception e) {
            Logger.logWithReporting("HttpFileDownloader", e, false, false);
            return new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_ERROR, e.getMessage(), e);
        } finally {
            // Runs after every return above, including the early error and cancel returns.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onCancelled() {
        // The message is null here, unlike the cancel Response built in doInBackground, which
        // carries the file name.
        listener.onDownloadResult(new Response(IHttpFileDownloaderWorker.Status.DOWNLOAD_CANCELED, null, null));
    }

    @Override
    protected void onPostExecute(Response response) {
        listener.onDownloadResult(response);
    }
}
