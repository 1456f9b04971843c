/*
 * Shows a text field with an optional label, instructions, help text and unit, filled from the
 * saved answer. bind first sets the static texts from TextInputData, then bindAnswer decodes the
 * JSON answer with Gson and puts its text in the field. The input is disabled in the constructor,
 * and nothing here enables it.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.ItemData;
import se.priratia.entities.forms.data.TextInputData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

public class TextInputViewHolder extends SectionItemViewHolder {

    private TextView labelView;
    private TextView helpTextView;
    private TextView instructionsView;
    private EditText inputView;
    private TextView unitView;

    private SectionItem sectionItem;

    public TextInputViewHolder(@NonNull View itemView) {
        super(itemView);

        labelView = itemView.findViewById(R.id.tvLabel);
        helpTextView = itemView.findViewById(R.id.tvHelpText);
        instructionsView = itemView.findViewById(R.id.tvInstructions);
        inputView = itemView.findViewById(R.id.etInput);
        unitView = itemView.findViewById(R.id.tvUnit);

        // Disabled at construction, so the field only displays the stored answer.
        setInputEnabled(false);
    }

    /**
     * Without saved JSON the input is cleared.
     */
    private void bindAnswer(JsonObject jsonObject) {
        if (jsonObject == null) {
            inputView.setText("");
            return;
        }
        // Gson maps the JSON object onto the Answer type; only its text is shown.
        TextInputData.Answer answer = JSONUtil.getInstance().getGson().fromJson(jsonObject, TextInputData.Answer.class);
        showAnswer(answer);
    }

    private void showAnswer(TextInputData.Answer answer) {
        inputView.setText(answer.getText());
    }

    private void bindData(TextInputData textInput) {
        // Only an explicit false limits the field to one line. When multiline is null or true, the
        // max lines stay as they were.
        if (textInput.getMultiline() != null && !textInput.getMultiline()) inputView.setMaxLines(1);

        // This and the next three blocks follow one pattern: hide the view when the value is null,
        // otherwise show it and set its text. This resets visibility left by an earlier bind.
        if (textInput.getLabel() == null) labelView.setVisibility(View.GONE);
        else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(textInput.getLabel().getCurrentText());
        }

        if (textInput.getInstructions() == null) instructionsView.setVisibility(View.GONE);
        else {
            instructionsView.setVisibility(View.VISIBLE);
            instructionsView.setText(textInput.getInstructions().getCurrentText());
        }

        if (textInput.getHelpText() == null) helpTextView.setVisibility(View.GONE);
        else {
            helpTextView.setVisibility(View.VISIBLE);
            helpTextView.setText(textInput.getHelpText().getCurrentText());
        }

        if (textInput.getUnit() == null) unitView.setVisibility(View.GONE);
        else {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(textInput.getUnit().getCurrentText());
        }
    }

    private void setInputEnabled(boolean enabled) {
        inputView.setEnabled(enabled);
    }

    /**
     * For data that is not TextInputData it returns early and leaves the views as the last bind
     * set them.
     */
    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        this.sectionItem = sectionItem;

        ItemData data = sectionItem.getItem().getData();
        if (!(data instanceof TextInputData)) return;

        // The item texts are set before the answer text; a null JSON object clears the field.
        bindData((TextInputData) data);
        bindAnswer(jsonObject);
    }
}
