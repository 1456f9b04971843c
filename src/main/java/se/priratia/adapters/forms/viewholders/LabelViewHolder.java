/*
 * Binds a read-only label item row. The heading and the text each show their current text and are
 * each hidden when missing, so an item with only a heading takes one line.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.LabelData;
import se.priratia.mobilomsorg.R;

/**
 * Shows a read-only label item: its heading and text.
 */
public class LabelViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final TextView textView;

    public LabelViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        textView = itemView.findViewById(R.id.tvText);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof LabelData)) return;
        LabelData data = (LabelData) sectionItem.getItem().getData();
        // Both views go through showText, which also makes a view visible again on a recycled row
        // that an earlier bind had hidden.
        showText(labelView, data.getLabel());
        showText(textView, data.getText());
    }
}
