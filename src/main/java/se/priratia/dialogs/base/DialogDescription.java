/*
 * Wraps the subclass's description text in a SpannableString so styleDescription can add spans
 * before it is set on a padded TextView. That TextView is the dialog's content.
 */
package se.priratia.dialogs.base;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import se.priratia.mobilomsorg.R;

/**
 * A dialog that asks about one thing in a description; styleDescription may mark parts of it.
 */
public abstract class DialogDescription extends DialogBase<Void>
{
    protected abstract String getDescription();

    protected void styleDescription(Spannable spannable)
    {
    }

    @Override
    protected View createContentView()
    {
        TextView descriptionView = new TextView(requireContext());
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_standard);
        // Standard margin on the left, top and right, with none at the bottom, where the buttons
        // follow.
        descriptionView.setPadding(padding, padding, padding, 0);
        SpannableString description = new SpannableString(getDescription());
        // The spannable passed in is the same object set on the view next, so spans added here
        // show.
        styleDescription(description);
        descriptionView.setText(description);
        return descriptionView;
    }
}
