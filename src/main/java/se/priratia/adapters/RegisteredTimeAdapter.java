/*
 * Flattens the registered times into one rows list that mixes String date headers with the times
 * themselves. getItemViewType tells the two apart by class, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder casts each row to match. With headers off, rows holds only the
 * times.
 */
package se.priratia.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.viewholders.HeaderViewHolder;
import se.priratia.adapters.viewholders.RegisteredTimeViewHolder;
import se.priratia.entities.RegisteredTimeEntity;
import se.priratia.utils.CalendarUtil;

/**
 * The registered times of "my page". With date headers each new day in the list gets a header
 * row with its date before its times; the times are expected in date order.
 */
public class RegisteredTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TIME = 1;

    private final boolean dateHeaders;
    /**
     * A String entry is a header date; a RegisteredTimeEntity entry is a time.
     */
    private final List<Object> rows = new ArrayList<>();

    public RegisteredTimeAdapter(List<RegisteredTimeEntity> registeredTimes, boolean dateHeaders) {
        this.dateHeaders = dateHeaders;
        setRegisteredTimes(registeredTimes);
    }

    /**
     * Rebuilds rows only; after construction the caller must notify the adapter of the change.
     */
    public void setRegisteredTimes(List<RegisteredTimeEntity> registeredTimes) {
        rows.clear();
        String lastDate = null;
        for (RegisteredTimeEntity time : registeredTimes) {
            // A time without PlannedStart gets no header and leaves lastDate unchanged, so it
            // joins the group above it.
            if (dateHeaders && time.PlannedStart != null) {
                String date = CalendarUtil.format2(time.PlannedStart, CalendarUtil.DateFormat.DATE);
                // Dates A, A, B, A give headers A, B, A, so input out of date order repeats
                // headers.
                if (!date.equals(lastDate))
                    rows.add(date);
                lastDate = date;
            }
            rows.add(time);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_TIME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(HeaderViewHolder.inflateView(parent));
        return new RegisteredTimeViewHolder(parent.getContext(), RegisteredTimeViewHolder.inflateView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder class matches the view type that getItemViewType gave this row.
        if (holder instanceof HeaderViewHolder)
            ((HeaderViewHolder) holder).bindTitle((String) row);
        else
            ((RegisteredTimeViewHolder) holder).bind((RegisteredTimeEntity) row);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
