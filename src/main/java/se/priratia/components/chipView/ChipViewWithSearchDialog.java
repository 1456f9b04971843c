/*
 * Builds its title, chip column and choose-more button in code. setItems draws one tappable text
 * per pair whose value is true and stores the dialog type. Tapping a chip unchecks the pair in the
 * caller's own list and reports its key, and the button reports the stored type.
 */
package se.priratia.components.chipView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.priratia.components.KeyValuePair;
import se.priratia.dialogs.SpinnerSearchDialog;
import se.priratia.mobilomsorg.R;

/**
 * A titled row of the chosen values of a search dialog (the checked items): a tap on a value
 * removes it, the button opens the dialog to choose more.
 */
public class ChipViewWithSearchDialog extends LinearLayout {

    public interface OnDeselectPairListener {
        void onDeselect(String key);
    }

    public interface OnOpenDialogListener {
        void onOpenDialog(SpinnerSearchDialog.SpinnerType spinnerType);
    }

    private final TextView title;
    private final LinearLayout chips;
    private final Button openButton;
    private SpinnerSearchDialog.SpinnerType spinnerType;
    private OnDeselectPairListener deselectListener;
    private OnOpenDialogListener openDialogListener;

    public ChipViewWithSearchDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        addView(title);
        chips = new LinearLayout(context);
        chips.setOrientation(VERTICAL);
        addView(chips);
        openButton = new Button(context);
        openButton.setText(R.string.choose_more);
        // spinnerType is read at tap time, so it is null until setItems has been called; the
        // listener may also be set later.
        openButton.setOnClickListener(v -> {
            if (openDialogListener != null)
                openDialogListener.onOpenDialog(spinnerType);
        });
        addView(openButton);
    }

    public void setSpinnerTitle(String text) {
        title.setText(text);
    }

    public void setOnDeselectPairListener(OnDeselectPairListener listener) {
        this.deselectListener = listener;
    }

    public void setOpenDialogListener(OnOpenDialogListener listener) {
        this.openDialogListener = listener;
    }

    public void clearItems() {
        chips.removeAllViews();
    }

    /**
     * Shows the checked items; null shows none.
     */
    public void setItems(List<KeyValuePair<String, Boolean>> items, SpinnerSearchDialog.SpinnerType spinnerType) {
        // The type is stored before the null check, so a null list still sets what the button
        // reports.
        this.spinnerType = spinnerType;
        clearItems();
        if (items == null)
            return;
        for (KeyValuePair<String, Boolean> item : items) {
            // A null value is treated as unchecked.
            if (item.getValue() == null || !item.getValue())
                continue;
            TextView chip = new TextView(getContext());
            chip.setText(item.getKey());
            chip.setOnClickListener(v -> {
                // Writes false into the pair itself, so the list passed to setItems reflects the
                // removal; the deselect listener is read at tap time.
                item.setValue(false);
                chips.removeView(v);
                if (deselectListener != null)
                    deselectListener.onDeselect(item.getKey());
            });
            chip.setVisibility(View.VISIBLE);
            chips.addView(chip);
        }
    }
}
