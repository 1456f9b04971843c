/*
 * Downloads one attachment on a background thread and shows the result on the main thread.
 * onCreateView reads the arguments and starts download. download streams the server response into
 * a file under attachmentsDirPath and posts that file, or null on failure, to shown. shown writes
 * the status and opens the file in another app through a content URI. statusView is the only view
 * the steps share, and it is changed only from the main thread.
 */
package se.priratia.journal.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executors;

import se.priratia.MainApp;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.HttpExecutor;
import se.priratia.requests.RequestUtil;

/**
 * Shows a client's file attachment (arguments attachmentID, contentType, fileName): downloads it
 * into attachmentsDirPath, says where it is, and hands it to an app that can show its content
 * type. It is shown from the main navigation and inside JournalActivity. Downloaded attachments are kept in attachmentsDirPath until the cache is cleared.
 */
public class FileAttachmentFragment extends Fragment {

    /**
     * Computed once when the class is loaded, so MainApp's instance must already exist by then.
     * The path is the app's cache folder plus /attachments.
     */
    public static String attachmentsDirPath = MainApp.getInstance().getCacheDir().getPath() + "/attachments";

    private TextView statusView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_attachment, container, false);
        statusView = rootView.findViewById(R.id.tvFileStatus);
        // Without arguments an empty Bundle is used, so fileName and contentType are null and
        // attachmentID is 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String fileName = args.getString("fileName");
        ((TextView) rootView.findViewById(R.id.tvFileName)).setText(fileName);
        statusView.setText(R.string.attachment_downloading);
        // The download starts every time the view is created, so returning to this screen
        // downloads the file again.
        download(args.getInt("attachmentID"), fileName, args.getString("contentType"));
        return rootView;
    }

    private void download(int attachmentId, String fileName, String contentType) {
        // The worker thread hands its result back through this main-looper Handler, because views
        // may only be changed on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        // Each call makes a new single-thread executor, which runs the network and file work off
        // the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            File file = null;
            try {
                // The address is the base URL followed by file/ and the id, so id 42 gives the
                // base URL plus file/42.
                URL url = new URL(RequestUtil.getInstance().getBaseUrl() + "file/" + attachmentId);
                HttpExecutor executor = new HttpExecutor(RequestUtil.getInstance().createDefaultAuthTokens(), "GET", "FileAttachment", url);
                // try-with-resources closes the response stream even when writing fails. A null
                // stream is allowed here, and closing is skipped for it.
                try (InputStream in = executor.executeForStream()) {
                    File dir = new File(attachmentsDirPath);
                    // Writes only when there is a stream and the folder exists or could be
                    // created. Otherwise file stays null and the screen shows the failure.
                    if (in != null && (dir.isDirectory() || dir.mkdirs())) {
                        // Only the last name segment is kept, so a/b.pdf is saved as b.pdf
                        // directly in the folder. Without a name, the attachment id becomes the
                        // file name. A file with the same name is overwritten.
                        file = new File(dir, fileName == null ? String.valueOf(attachmentId) : new File(fileName).getName());
                        try (OutputStream out = new FileOutputStream(file)) {
                            // Copies in chunks of 8192 bytes until read returns -1 at the end of
                            // the stream, writing only the count actually read each time.
                            byte[] buffer = new byte[8192];
                            for (int count; (count = in.read(buffer)) != -1; )
                                out.write(buffer, 0, count);
                        }
                    }
                }
            } catch (IOException e) {
                Logger.logWithReporting("FileAttachmentFragment", e, false, false);
                // Any read or write error is logged and then reported to shown as a failure.
                file = null;
            }
            // An effectively final copy, needed because the lambda below cannot capture the
            // reassigned variable file.
            File saved = file;
            main.post(() -> shown(saved, contentType));
        });
    }

    private void shown(@Nullable File file, String contentType) {
        // The fragment may have left its activity during the download, in which case nothing is
        // shown.
        if (getContext() == null)
            return;
        if (file == null) {
            statusView.setText(R.string.attachment_failed);
            return;
        }
        statusView.setText(getString(R.string.attachment_saved, file.getPath()));
        // Turns the app-private cache file into a content URI. FileProvider builds the URI only
        // for an authority the app declares, and here that authority is the package name plus
        // .fileprovider.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        // The read grant lets the receiving app open the URI, and the content type decides which
        // apps can take the intent.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            // When no app handles the type, the status still shows the saved path and only an info
            // line is logged.
            Logger.logInfoWithTag("FileAttachmentFragment", "no app shows " + contentType);
        }
    }
}
