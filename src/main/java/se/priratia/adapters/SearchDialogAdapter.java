/*
 * allItems is the full list, and items is either that same list or a filtered list holding the
 * same pair objects. performFiltering matches keys case-insensitively, and publishResults swaps
 * items. Because the pairs are shared, a check made in the filtered view changes the pair in
 * allItems too, and clearFilter shows every item again with those changes.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.components.KeyValuePair;
import se.priratia.mobilomsorg.R;

/**
 * One check box per item: the key is the text, the value whether it is checked. A search text
 * shows only the items whose key contains it; checking changes the item itself.
 */
public class SearchDialogAdapter extends RecyclerView.Adapter<SearchDialogAdapter.ItemViewHolder> implements Filterable {

    private List<KeyValuePair<String, Boolean>> allItems;
    private List<KeyValuePair<String, Boolean>> items;

    public SearchDialogAdapter(List<KeyValuePair<String, Boolean>> items) {
        // The caller's list is kept by reference, so the caller sees check changes in its own
        // pairs.
        this.allItems = items != null ? items : new ArrayList<>();
        this.items = this.allItems;
    }

    /**
     * The items shown now: all of them once the filter is cleared.
     */
    public List<KeyValuePair<String, Boolean>> getItems() {
        return items;
    }

    public void clearFilter() {
        items = allItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        KeyValuePair<String, Boolean> item = items.get(position);
        // The old listener is removed first; otherwise setChecked on a recycled holder would fire
        // the previous lambda and write this item's value into the previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.getKey());
        // A null value shows as unchecked.
        holder.checkBox.setChecked(Boolean.TRUE.equals(item.getValue()));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setValue(isChecked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<KeyValuePair<String, Boolean>> found = new ArrayList<>();
                // Lower-cased in the default locale; an empty search matches every non-null key,
                // while null keys never appear in a filtered result.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                for (KeyValuePair<String, Boolean> item : allItems) {
                    if (item.getKey() != null && item.getKey().toLowerCase().contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is always the List built in performFiltering.
                items = (List<KeyValuePair<String, Boolean>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSearchListItem);
        }
    }
}
