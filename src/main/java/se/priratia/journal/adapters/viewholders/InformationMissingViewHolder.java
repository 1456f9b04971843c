/*
 * Holds a row inflated from the information-missing layout; nothing is bound to it, so the row
 * shows the layout as it is.
 */
package se.priratia.journal.adapters.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import se.priratia.mobilomsorg.R;

/**
 * A view shown when no data is available.
 */
public class InformationMissingViewHolder extends RecyclerView.ViewHolder {

    public InformationMissingViewHolder(View view) {
        super(view);
    }

    /**
     * Inflates without attaching, because RecyclerView attaches the returned view itself.
     */
    public static View inflateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.information_missing_view, parent, false);
    }
}
