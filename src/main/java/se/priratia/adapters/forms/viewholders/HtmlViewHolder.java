/*
 * Binds an HTML item row: when the item's data is HtmlData, the current text of its HTML is
 * rendered as formatted text in one TextView. Any other data returns at once and leaves the row as
 * it is.
 */
package se.priratia.adapters.forms.viewholders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.HtmlData;
import se.priratia.mobilomsorg.R;

/**
 * Shows an HTML text item.
 */
public class HtmlViewHolder extends SectionItemViewHolder {

    private final TextView htmlView;

    public HtmlViewHolder(@NonNull View itemView) {
        super(itemView);
        htmlView = itemView.findViewById(R.id.tvHtml);
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        if (!(sectionItem.getItem().getData() instanceof HtmlData)) return;
        HtmlData data = (HtmlData) sectionItem.getItem().getData();
        // Unlike showText, a missing HTML value empties the view but keeps it visible. Compact
        // mode separates block elements with single line breaks.
        htmlView.setText(data.getHtml() == null ? "" : Html.fromHtml(data.getHtml().getCurrentText(), Html.FROM_HTML_MODE_COMPACT));
    }
}
