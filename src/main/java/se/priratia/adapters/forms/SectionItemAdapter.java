/*
 * Shows a form section's items, passing each item its saved answer looked up by the item's id.
 * SectionItemViewHolderFactory maps an item to a view type and a view type to a holder. Visibility
 * is applied after each bind, and null items before setItems give an empty list.
 */
package se.priratia.adapters.forms;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.priratia.adapters.forms.viewholders.SectionItemViewHolder;
import se.priratia.adapters.forms.viewholders.SectionItemViewHolderFactory;
import se.priratia.clean.presentation.forms.entity.SectionItem;

/**
 * The items of one form section, one row each, with the saved answers. A hidden item takes no
 * space.
 */
public class SectionItemAdapter extends RecyclerView.Adapter<SectionItemViewHolder> {

    public interface OnItemChangedListener {
        void onItemChanged(SectionItem item);
    }

    private List<SectionItem> items;
    private Map<UUID, JsonObject> answers;
    private OnItemChangedListener onItemChangedListener;

    public void setItems(List<SectionItem> items, Map<UUID, JsonObject> answers) {
        this.items = items;
        this.answers = answers;
        notifyDataSetChanged();
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The factory's view type for the item must match the holder that createViewHolder builds
        // for that type.
        return SectionItemViewHolderFactory.getInstance().getItemViewType(items.get(position));
    }

    @NonNull
    @Override
    public SectionItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return SectionItemViewHolderFactory.getInstance().createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionItemViewHolder holder, int position) {
        SectionItem item = items.get(position);
        // A null answers map, or no entry for the id, binds the item with a null answer.
        holder.bind(item, answers == null ? null : answers.get(item.getId()));
        // A null visibility counts as visible.
        boolean visible = item.isVisible() == null || item.isVisible();
        holder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Layout params are set on every bind because holders are recycled: a holder hidden at 0x0
        // must get full width back when it is reused for a visible item.
        holder.itemView.setLayoutParams(visible
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // 0 until setItems has supplied a list.
        return items == null ? 0 : items.size();
    }
}
