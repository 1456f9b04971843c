/*
 * Builds a close-only alert for the resolution selected in the activity's DelegationViewModel. The
 * title is the resolution's title and the message is its description followed by the signing date.
 */
package se.priratia.delegation.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.delegation.viewmodel.DelegationViewModel;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

/**
 * The signed delegation selected in the activity's DelegationViewModel: what it covers and when
 * it was signed.
 */
public class DelegationInformationDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The ViewModel is scoped to the activity, so this is the same instance in which the
        // calling screen stored the selection.
        DelegationViewModel viewModel = new ViewModelProvider(requireActivity()).get(DelegationViewModel.class);
        // The selection is read once, when the dialog is built. Later changes do not update an
        // open dialog.
        DelegationResolution resolution = viewModel.getSelectedResolution().getValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.close_upper, (dialog, which) -> dialog.dismiss());
        // Without a selection, the dialog has only the close button.
        if (resolution != null) {
            builder.setTitle(resolution.getTitle());
            // For example, "Medication" signed on a given date gives the description, a blank line
            // and then the signed label with the formatted date. A missing description gives an
            // empty first part.
            builder.setMessage(Utils.concatToString(resolution.getDescription() != null ? resolution.getDescription() : "",
                    resolution.getSignedDate() != null ? "\n\n" + getString(R.string.signed_upper) + " " + CalendarUtil.formatDate(resolution.getSignedDate()) : ""));
        }
        return builder.create();
    }
}
