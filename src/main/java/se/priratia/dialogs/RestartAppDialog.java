/*
 * Asks whether to restart now. OK calls resetApp on the hosting MainActivity, and cancel only
 * closes the dialog.
 */
package se.priratia.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import se.priratia.MainActivity;
import se.priratia.mobilomsorg.R;

/**
 * A changed setting takes effect after a restart: restart now (back to the login screen) or
 * later.
 */
public class RestartAppDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.message)
                .setMessage(R.string.restart_app_question)
                .setPositiveButton(R.string.ok_upper, (dialog, which) -> {
                    // Under any other activity, OK only closes the dialog.
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).resetApp();
                })
                .setNegativeButton(R.string.cancel_upper, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
