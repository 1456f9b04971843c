package se.priratia.digitalsignage.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import se.priratia.mobilomsorg.R;

/**
 * Shows the app's own toast layout.
 */
public class ToastUtil {

    public static void showToast(String text, LayoutInflater inflater, Context context) {
        showToastWithDuration(text, Toast.LENGTH_LONG, inflater, context);
    }

    public static void showToastWithDuration(String text, int duration, LayoutInflater inflater, Context context) {
        View layout = inflater.inflate(R.layout.toast_custom, null);
        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
