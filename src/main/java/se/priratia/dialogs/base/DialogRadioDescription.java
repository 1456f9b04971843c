/*
 * Lays out the description over a RadioGroup filled with the subclass's buttons and pre-checks the
 * first. getResult returns the group's checked button id for DialogBase.confirm to hand on.
 */
package se.priratia.dialogs.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.List;

import se.priratia.mobilomsorg.R;

/**
 * A description and one radio button per choice; the positive button hands on the id of the
 * chosen button.
 */
public abstract class DialogRadioDescription extends DialogBase<Integer>
{
    /**
     * Null until createContentView runs; getResult then returns null.
     */
    private RadioGroup radioGroup;

    protected abstract String getDescription();

    protected abstract List<AppCompatRadioButton> getRadioButtons();

    @Override
    protected View createContentView()
    {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_standard);
        layout.setPadding(padding, padding, padding, 0);

        TextView descriptionView = new TextView(requireContext());
        descriptionView.setText(getDescription());
        layout.addView(descriptionView);

        radioGroup = new RadioGroup(requireContext());
        List<AppCompatRadioButton> buttons = getRadioButtons();
        if (buttons != null)
        {
            for (AppCompatRadioButton button : buttons)
                radioGroup.addView(button);
            // Pre-checking the first button means OK always hands on a button's id when there are
            // buttons. With an empty list getCheckedRadioButtonId returns -1.
            if (!buttons.isEmpty())
                radioGroup.check(buttons.get(0).getId());
        }
        layout.addView(radioGroup);
        return layout;
    }

    @Override
    protected Integer getResult()
    {
        return radioGroup == null ? null : radioGroup.getCheckedRadioButtonId();
    }
}
