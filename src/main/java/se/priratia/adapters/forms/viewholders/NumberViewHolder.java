/*
 * Binds a number item row. The label, instructions and unit show or hide through showText, and the
 * saved answer's number is formatted into a disabled input field. The field is emptied when there
 * is no answer.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.NumberData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

/**
 * Shows a number item with its saved number and unit. The input is shown, not edited.
 */
public class NumberViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final TextView instructionsView;
    private final EditText inputView;
    private final TextView unitView;

    public NumberViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        instructionsView = itemView.findViewById(R.id.tvInstructions);
        inputView = itemView.findViewById(R.id.etInput);
        unitView = itemView.findViewById(R.id.tvUnit);
        // Disabled once here, since the row only displays the answer and bind only sets its text.
        inputView.setEnabled(false);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof NumberData)) return;
        NumberData data = (NumberData) sectionItem.getItem().getData();
        showText(labelView, data.getLabel());
        showText(instructionsView, data.getInstructions());
        showText(unitView, data.getUnit());
        if (jsonObject == null) inputView.setText("");
        else {
            double number = JSONUtil.getInstance().getGson().fromJson(jsonObject, NumberData.Answer.class).getNumber();
            // The pattern keeps at most two decimals and drops trailing zeros, so 3.456 shows as
            // 3.46 and 2.0 as 2. A locale that writes a decimal comma gives 3,46, which the
            // replace turns into 3.46.
            inputView.setText(new DecimalFormat("#.##").format(number).replace(",", "."));
        }
    }
}
