/*
 * setItems replaces the adapter's contents with the given strings, shown with the row layout given
 * to the constructor.
 */
package se.priratia.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The activity types of a drop-down, one row per type.
 */
public class SpinnerActivityTypeAdapter extends ArrayAdapter<String> {

    public SpinnerActivityTypeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setItems(List<String> items) {
        clear();
        addAll(items);
    }
}
