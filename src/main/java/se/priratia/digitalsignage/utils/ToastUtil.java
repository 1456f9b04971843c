/*
 * Shows text in the app's custom toast layout, centred vertically. All the public overloads end in
 * the private show(). Some set the info or error icon, while iconRes 0 keeps the layout's own
 * icon. The duration is long unless given.
 */
package se.priratia.digitalsignage.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import se.priratia.mobilomsorg.R;

/**
 * Shows the app's own toast layout.
 */
public class ToastUtil {

    /**
     * Long duration; the layout's icon is left as it is.
     */
    public static void showToast(String text, LayoutInflater inflater, Context context) {
        showToastWithDuration(text, Toast.LENGTH_LONG, inflater, context);
    }

    public static void showToast(String text, int iconRes, LayoutInflater inflater, Context context) {
        show(text, iconRes, Toast.LENGTH_LONG, inflater, context);
    }

    /**
     * Same name as the private six-argument show(), but always uses the info icon and long
     * duration.
     */
    public static void show(String text, LayoutInflater inflater, Context context) {
        showToast(text, R.drawable.icon_info_24, inflater, context);
    }

    public static void showError(String text, LayoutInflater inflater, Context context) {
        showToast(text, R.drawable.icon_error, inflater, context);
    }

    public static void showToastWithDuration(String text, int duration, LayoutInflater inflater, Context context) {
        show(text, 0, duration, inflater, context);
    }

    /**
     * iconRes 0 keeps the layout's icon.
     */
    private static void show(String text, int iconRes, int duration, LayoutInflater inflater, Context context) {
        // Inflated with no parent, since the toast owns the view.
        View layout = inflater.inflate(R.layout.toast_custom, null);
        if (iconRes != 0)
            ((ImageView) layout.findViewById(R.id.toast_icon)).setImageResource(iconRes);
        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        // A new toast is built on every call; earlier toasts are not cancelled.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
