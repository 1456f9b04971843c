/*
 * Puts title and message in the arguments bundle, plus an html flag and an icon id for the icon
 * variant. onCreateDialog reads them back to build an AlertDialog. Keeping everything in arguments
 * lets the framework rebuild the same dialog after recreation. The show helpers use the class's
 * simple name as the fragment tag.
 */
package se.priratia.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import se.priratia.mobilomsorg.R;

/**
 * A notice with a title, a message and an OK button; the message may be HTML and the title may
 * have an icon.
 */
public class NotifyDialog extends DialogFragment {

    public static NotifyDialog newInstance(String title, String message) {
        NotifyDialog dialog = new NotifyDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The message is HTML, e.g. a one-time code as a heading.
     */
    public static NotifyDialog newInstanceWithIcon(String title, String html, int icon) {
        NotifyDialog dialog = newInstance(title, html);
        // Writes into the same bundle newInstance set, which is still reachable through
        // requireArguments before the dialog is shown.
        dialog.requireArguments().putBoolean("html", true);
        dialog.requireArguments().putInt("icon", icon);
        return dialog;
    }

    public static void showDialog(FragmentManager fragmentManager, String title, String message) {
        newInstance(title, message).show(fragmentManager, NotifyDialog.class.getSimpleName());
    }

    /**
     * The message is HTML, as Utils.formatMessage gives it.
     */
    public static void show(FragmentManager fragmentManager, String title, String html, int icon) {
        newInstanceWithIcon(title, html, icon).show(fragmentManager, NotifyDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message = args.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getBoolean("html") && message != null ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : message)
                .setPositiveButton(R.string.ok_upper, (dialog, which) -> dialog.dismiss());
        // 0 is the default for a missing icon and means no icon is set.
        if (args.getInt("icon") != 0)
            builder.setIcon(args.getInt("icon"));
        return builder.create();
    }
}
