/*
 * Binds an image item row. The text is shown at once, while the picture is downloaded on a one-off
 * background thread, decoded, and posted back to the main thread. The view's tag holds the URL of
 * the latest bind, so a download that finishes after the row was bound to another item is dropped.
 */
package se.priratia.adapters.forms.viewholders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.ImageData;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;

/**
 * Shows an image item with its text; the image is fetched from the server.
 */
public class ImageViewHolder extends SectionItemViewHolder {

    private final ImageView imageView;
    private final TextView textView;

    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.ivImage);
        textView = itemView.findViewById(R.id.tvText);
    }

    /**
     * The image path is relative to the server: the base URL without "/api/", as for question
     * options.
     */
    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof ImageData)) return;
        ImageData data = (ImageData) sectionItem.getItem().getData();
        showText(textView, data.getText());
        // Clearing the old bitmap and retagging before the download keeps a recycled row from
        // showing the previous item's picture while the new one loads.
        imageView.setImageBitmap(null);
        imageView.setTag(data.getImageUrl());
        if (data.getImageUrl() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Every "/api/" is cut from the base URL, so the item's relative path is appended
                // to the bare server address.
                String host = RequestUtil.getInstance().getBaseUrl().replace("/api/", "");
                try (InputStream stream = new URL(host + data.getImageUrl()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    handler.post(() -> {
                        // Views may only be changed on the main thread. The tag check skips stale
                        // results, and a stream that cannot be decoded gives a null bitmap, which
                        // leaves the image empty.
                        if (data.getImageUrl().equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    });
                }
            }
            catch (IOException ignored) {}
        });
        // Shutdown lets the queued download still run, then ends the thread.
        executor.shutdown();
    }
}
