/*
 * Builds an AlertDialog with a negative and a neutral button, plus a positive one when
 * isActionEnabled. All labels are resource ids. Each button goes through answer, which marks the
 * dialog answered, pops it off the navigation back stack and then calls the matching listener
 * method. Any dismissal that did not pass through answer reaches onDismiss and is reported as
 * cancel.
 */
package se.priratia.dialogs.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import se.priratia.listeners.OnTernaryDialogDismissListener;

/**
 * A dialog with three answers: start (positive), start unplanned (neutral) and cancel
 * (negative). The subclass gives the content and the labels and sets dismissListener in
 * createView; a dismissal without an answer counts as cancel.
 */
public abstract class TernaryDialogBase extends DialogFragment {

    /**
     * Must be set in createView. That runs inside onCreateDialog, so the listener exists before
     * any button can be tapped, and it is set again when the dialog is recreated.
     */
    protected OnTernaryDialogDismissListener dismissListener;
    private boolean answered;

    protected abstract android.view.View createView();

    protected abstract String getSubtitle();

    protected abstract boolean isActionEnabled();

    protected abstract int getPositiveLabel();

    protected abstract int getCancelLabel();

    protected abstract int getUnplannedLabel();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Negative and neutral are always offered; only the positive answer depends on
        // isActionEnabled.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(createView())
                .setNegativeButton(getCancelLabel(), (dialog, which) -> answer(which))
                .setNeutralButton(getUnplannedLabel(), (dialog, which) -> answer(which));
        if (isActionEnabled())
            builder.setPositiveButton(getPositiveLabel(), (dialog, which) -> answer(which));
        if (getSubtitle() != null)
            builder.setMessage(getSubtitle());
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // After an answer this still runs, because popping the back stack and the button's own
        // dismissal both end here. answered keeps it from adding a cancel.
        if (!answered && dismissListener != null)
            dismissListener.cancel();
    }

    private void answer(int which) {
        // Must come before popBackStack, which dismisses the dialog and reaches onDismiss.
        answered = true;
        // The dialog is a navigation destination: it leaves the back stack before the answer is
        // handed on, so the screen under it is current again and may navigate on (a started
        // visit opens the client menu).
        NavHostFragment.findNavController(this).popBackStack();
        if (dismissListener == null)
            return;
        // Any button other than positive or neutral, that is the negative one, counts as cancel.
        if (which == DialogInterface.BUTTON_POSITIVE)
            dismissListener.onStart(null);
        else if (which == DialogInterface.BUTTON_NEUTRAL)
            dismissListener.onStartUnplanned(null);
        else
            dismissListener.cancel();
    }
}
