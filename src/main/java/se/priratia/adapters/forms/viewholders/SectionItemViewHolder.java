/*
 * Base of the form item rows. Each subclass finds its views in the constructor and fills them in
 * bind, using showText for optional texts.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;

/**
 * A row of one form item; bind shows the item with its saved answer (null when unanswered).
 */
public abstract class SectionItemViewHolder extends RecyclerView.ViewHolder {

    public SectionItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(SectionItem sectionItem, JsonObject jsonObject);

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected static void showText(android.widget.TextView view, se.priratia.entities.forms.data.LanguageResources text) {
        if (text == null) view.setVisibility(View.GONE);
        else {
            // Set explicitly, because a recycled row may have been hidden by an earlier bind.
            view.setVisibility(View.VISIBLE);
            view.setText(text.getCurrentText());
        }
    }
}
