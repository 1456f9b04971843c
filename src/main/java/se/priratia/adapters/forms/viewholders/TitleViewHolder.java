/*
 * Shows a section title. The whole title container is hidden when the title is missing or the
 * section item is disabled.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.ItemData;
import se.priratia.entities.forms.data.TitleData;
import se.priratia.mobilomsorg.R;

public class TitleViewHolder extends SectionItemViewHolder {

    private final TextView labelView;
    private final LinearLayout container;

    public TitleViewHolder(@NonNull View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.llContainer);
        labelView = itemView.findViewById(R.id.tvLabel);
    }

    private void bindData(TitleData titleData, SectionItem sectionItem) {
        // Hiding the container rather than just the label also removes the space it takes. A
        // disabled item hides its title even when the title has text.
        if (titleData.getTitle() == null || !sectionItem.isEnabled()) container.setVisibility(View.GONE);
        else {
            container.setVisibility(View.VISIBLE);
            labelView.setText(titleData.getTitle().getCurrentText());
        }
    }

    /**
     * Data that is not TitleData leaves the container as the last bind set it.
     */
    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        ItemData data = sectionItem.getItem().getData();
        if (!(data instanceof TitleData)) return;

        bindData((TitleData) data, sectionItem);
    }
}
