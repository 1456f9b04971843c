/*
 * Shows a form item's label with its saved systolic and diastolic values, read from the answer
 * JSON with Gson. The fields are display-only.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.BloodPressureData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

/**
 * Shows a blood pressure item with its saved systolic and diastolic values.
 */
public class BloodPressureViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final EditText systolicView;
    private final EditText diastolicView;

    public BloodPressureViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        systolicView = itemView.findViewById(R.id.etSystolic);
        diastolicView = itemView.findViewById(R.id.etDiastolic);
        // Both fields are disabled, so the values can only be viewed here.
        systolicView.setEnabled(false);
        diastolicView.setEnabled(false);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        // For any other data type the holder keeps whatever it showed before.
        if (!(sectionItem.getItem().getData() instanceof BloodPressureData)) return;
        BloodPressureData data = (BloodPressureData) sectionItem.getItem().getData();
        showText(labelView, data.getLabel());
        // A missing answer clears both fields, so a recycled holder does not keep old values.
        if (jsonObject == null) {
            systolicView.setText("");
            diastolicView.setText("");
        } else {
            BloodPressureData.Answer answer = JSONUtil.getInstance().getGson().fromJson(jsonObject, BloodPressureData.Answer.class);
            // The "#" pattern prints no fraction digits, so a value of 120.6 shows as 121.
            DecimalFormat format = new DecimalFormat("#");
            systolicView.setText(format.format(answer.getSystolicValue()));
            diastolicView.setText(format.format(answer.getDiastolicValue()));
        }
    }
}
