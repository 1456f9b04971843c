/*
 * Binds a personal identity number item row. The label and instructions show or hide through
 * showText, and the saved answer's identity number is parsed from the JSON into a disabled input.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.PersonIdData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

/**
 * Shows a personal identity number item with its saved number. The input is shown, not edited.
 */
public class PersonIdViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final TextView instructionsView;
    private final EditText inputView;

    public PersonIdViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        instructionsView = itemView.findViewById(R.id.tvInstructions);
        inputView = itemView.findViewById(R.id.etInput);
        // Disabled once in the constructor; bind only sets the text.
        inputView.setEnabled(false);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof PersonIdData)) return;
        PersonIdData data = (PersonIdData) sectionItem.getItem().getData();
        showText(labelView, data.getLabel());
        showText(instructionsView, data.getInstructions());
        // An unanswered item (null JSON) empties the field, so a recycled row never keeps the
        // previous item's number.
        inputView.setText(jsonObject == null ? "" : JSONUtil.getInstance().getGson().fromJson(jsonObject, PersonIdData.Answer.class).getPersonId());
    }
}
