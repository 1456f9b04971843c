/*
 * Holds a RecyclerView row that shows a single title string: inflateView builds the row layout and
 * bindTitle fills its text.
 */
package se.priratia.adapters.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.mobilomsorg.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final View headerView;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        this.headerView = itemView;

    }
    public static View inflateView(ViewGroup parent) {
        // The root is passed as parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.header_viewholder, parent, false);
    }

    /**
     * The title view is looked up again on every call rather than cached.
     */
    public void bindTitle(String title) {
        ((TextView) headerView.findViewById(R.id.tvTitle)).setText(title);
    }
}
