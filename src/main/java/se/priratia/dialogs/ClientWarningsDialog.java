/*
 * Builds an AlertDialog whose content is a ClientWarningsContentView and whose only button label
 * comes from the arguments. When enableNavigation is set, the button writes to the activity-scoped
 * ClientWarningsViewModel, and whoever observes it carries the visit start on. Without the flag
 * the button just closes the dialog.
 */
package se.priratia.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import se.priratia.components.clientstart.ClientWarningsContentView;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.ClientWarningsViewModel;

/**
 * The selected client's warnings, shown before a visit is started by hand
 * (ClientNavigationFragmentDirections.actionToClientWarnings). The button (cancelStringResId)
 * closes it; with enableNavigation the start goes on through ClientWarningsViewModel.
 */
public class ClientWarningsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the label and the flag must be in the arguments; requireArguments throws when there
        // are none.
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.client_warnings_title)
                .setView(new ClientWarningsContentView(requireContext()))
                .setPositiveButton(args.getInt("cancelStringResId"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (args.getBoolean("enableNavigation")) {
                            // The value null is only a signal: setValue notifies active observers
                            // on every call, whatever the value. Since the click runs on the main
                            // thread, setValue is allowed here.
                            new ViewModelProvider(requireActivity()).get(ClientWarningsViewModel.class).getWarningsAccepted().setValue(null);
                        }
                    }
                })
                .create();
    }
}
