package se.priratia.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import se.priratia.mobilomsorg.R;

/**
 * A notice with a title, a message and an OK button.
 */
public class NotifyDialog extends DialogFragment {

    public static void showDialog(FragmentManager fragmentManager, String title, String message) {
        NotifyDialog dialog = new NotifyDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(fragmentManager, NotifyDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.ok_upper, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
