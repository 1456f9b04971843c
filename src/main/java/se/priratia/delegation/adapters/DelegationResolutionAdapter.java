/*
 * Lists delegations with a title and a second line from getDetails, which subclasses may override.
 * setResolutions replaces the whole list, and a tap passes the item's id to the listener when one
 * is set.
 */
package se.priratia.delegation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.delegation.listeners.OnSelectDelegationListener;
import se.priratia.mobilomsorg.R;

/**
 * The delegations waiting for the user's signature; a tap selects one by its id.
 */
public class DelegationResolutionAdapter extends RecyclerView.Adapter<DelegationResolutionAdapter.ViewHolder> {

    /**
     * The adapter owns this list. It is protected so subclasses can read it.
     */
    protected final List<DelegationResolution> resolutions = new ArrayList<>();
    private OnSelectDelegationListener listener;

    public void setResolutions(List<DelegationResolution> resolutions) {
        this.resolutions.clear();
        // The entries are copied, so later changes to the caller's list show only after the next
        // setResolutions. Every call redraws the whole list.
        this.resolutions.addAll(resolutions);
        notifyDataSetChanged();
    }

    public void setOnSelectDelegationListener(OnSelectDelegationListener listener) {
        this.listener = listener;
    }

    /**
     * The second line: the description.
     */
    protected String getDetails(DelegationResolution resolution) {
        // SignedDelegationsAdapter overrides this hook.
        return resolution.getDescription();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_title_description, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DelegationResolution resolution = resolutions.get(position);
        holder.title.setText(resolution.getTitle());
        holder.description.setText(getDetails(resolution));
        // The click handler is tied to the resolution bound at this position. Rebinding the holder
        // replaces it.
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after binding. While it is null,
            // taps do nothing.
            if (listener != null)
                listener.onSelectDelegation(resolution.getID());
        });
    }

    @Override
    public int getItemCount() {
        return resolutions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDescription);
        }
    }
}
