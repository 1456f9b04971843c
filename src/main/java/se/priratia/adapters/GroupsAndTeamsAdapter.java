/*
 * Supplies a spinner-style ArrayAdapter that lists either groups or teams, each shown by its
 * display name in black text. The list passed to the superclass is also kept in a field, and
 * getItem, getCount and both view methods read that field by position. getDropDownView reuses the
 * superclass row, sets its text, centres it vertically and forces a fixed height. getView only
 * recolours and relabels the closed-state row.
 */
package se.priratia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import se.priratia.components.toolbars.GroupAndTeamsBar;

/**
 * Adapter used to display either all teams or all groups
 */
public class GroupsAndTeamsAdapter extends ArrayAdapter<GroupAndTeamsBar.GroupsAndTeamsItem> {

    private List<GroupAndTeamsBar.GroupsAndTeamsItem> items;

    public GroupsAndTeamsAdapter(@NonNull Context context, int resource, List<GroupAndTeamsBar.GroupsAndTeamsItem> items) {
        super(context, resource, items);

        this.items = items;
    }

    @Nullable
    @Override
    public GroupAndTeamsBar.GroupsAndTeamsItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = super.getDropDownView(position, convertView, parent);

        // The cast assumes the layout resource given to the constructor produces a TextView row.
        TextView tv = (TextView) super.getDropDownView(position, view, parent);
        tv.setTextColor(Color.BLACK);
        tv.setText(this.items.get(position).getDisplayName());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        view.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams v = view.getLayoutParams();
        // LayoutParams heights are raw pixels, so each drop-down row gets the same pixel height
        // whatever the screen density.
        v.height = 100;
        view.setLayoutParams(v);

        return view;

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTextColor(Color.BLACK);
        tv.setText(this.items.get(position).getDisplayName());
        return tv;
    }

}
