/*
 * Shows a form item's label and its saved date, read from the answer JSON with Gson and formatted
 * as a date.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.DateData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.JSONUtil;

/**
 * Shows a date item with its saved date.
 */
public class DateViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final TextView dateView;

    public DateViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        dateView = itemView.findViewById(R.id.tvDate);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof DateData)) return;
        DateData data = (DateData) sectionItem.getItem().getData();
        showText(labelView, data.getLabel());
        // A null JSON object gives no answer.
        DateData.Answer answer = jsonObject == null ? null : JSONUtil.getInstance().getGson().fromJson(jsonObject, DateData.Answer.class);
        // A missing answer or date shows empty text, which also clears a recycled view.
        dateView.setText(answer == null || answer.date == null ? "" : CalendarUtil.format2(answer.date, CalendarUtil.DateFormat.DATE));
    }
}
