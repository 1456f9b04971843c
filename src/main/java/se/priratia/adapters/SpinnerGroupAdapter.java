/*
 * Holds its own copy of the groups next to the ArrayAdapter contents. getItem returns null for
 * positions out of range. The Filter ignores the typed text and keeps the full list, and getView
 * writes each group's name into the row.
 */
package se.priratia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import se.priratia.entities.GroupEntity;

/**
 * The groups of a drop-down, one row per group showing its name.
 */
public class SpinnerGroupAdapter extends ArrayAdapter<GroupEntity> {

    private List<GroupEntity> groups = new ArrayList<>();

    public SpinnerGroupAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setGroups(List<GroupEntity> groups) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        this.groups = new ArrayList<>(groups);
        clear();
        addAll(this.groups);
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * null past the end, so an empty list has no first item.
     */
    @Override
    public GroupEntity getItem(int position) {
        return position >= 0 && position < getCount() ? super.getItem(position) : null;
    }

    /**
     * The field shows the chosen group's name: the drop-down keeps listing every group.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is ignored; publishResults only notifies, so the contents stay
                // unchanged.
                results.values = groups;
                results.count = groups.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The row layout's root must be a TextView, because ArrayAdapter's view is cast to one
        // here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        GroupEntity group = getItem(position);
        view.setText(group != null ? group.getName() : "");
        return view;
    }
}
