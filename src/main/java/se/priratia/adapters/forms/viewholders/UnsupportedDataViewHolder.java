/*
 * Shows the message carried by an UnsupportedData item in its single text view.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.UnsupportedData;
import se.priratia.mobilomsorg.R;

public class UnsupportedDataViewHolder extends SectionItemViewHolder {

    private final TextView textView;

    public UnsupportedDataViewHolder(@NonNull View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.tvText);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        // The cast has no type check. The factory routes only UnsupportedData items to this holder
        // through their type key; any other data type would throw ClassCastException here.
        UnsupportedData unsupportedData = (UnsupportedData) sectionItem.getItem().getData();

        textView.setText(unsupportedData.getUnsupportedMessage());
        // The text view is made visible on every bind, whatever its visibility in the layout.
        textView.setVisibility(View.VISIBLE);
    }
}
