/*
 * Binds a multiple-choice item row for display only. The label and instructions come from the
 * item, and the saved answer is parsed into a set of chosen option keys. The container is then
 * rebuilt with one check box view per option, marked when its key is in that set.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.components.views.FormRbCbImageView;
import se.priratia.entities.forms.data.MultiQuestionData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

/**
 * Shows a multiple-choice question as check boxes, with the saved answer's options checked.
 */
public class MultiQuestionViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final TextView instructionsView;
    private final LinearLayout optionsContainer;

    public MultiQuestionViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        instructionsView = itemView.findViewById(R.id.tvInstructions);
        optionsContainer = itemView.findViewById(R.id.llContainer);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof MultiQuestionData)) return;
        MultiQuestionData data = (MultiQuestionData) sectionItem.getItem().getData();
        showText(labelView, data.getLabel());
        showText(instructionsView, data.getInstructions());

        // A set gives quick lookups and collapses duplicate keys. With no answer, or an answer
        // without keys, it stays empty and no box is marked.
        Set<String> selected = new HashSet<>();
        if (jsonObject != null) {
            String[] keys = JSONUtil.getInstance().getGson().fromJson(jsonObject, MultiQuestionData.Answer.class).getKeys();
            if (keys != null) selected.addAll(Arrays.asList(keys));
        }
        // Old option views are removed first, because the row may be recycled. An item without
        // options ends with an empty container.
        optionsContainer.removeAllViews();
        if (data.getOptions() == null) return;
        for (MultiQuestionData.Option option : data.getOptions()) {
            optionsContainer.addView(new FormRbCbImageView(itemView.getContext(), FormRbCbImageView.Component.CHECK_BOX, option.getText().getCurrentText(), selected.contains(option.getKey()), false));
        }
    }
}
