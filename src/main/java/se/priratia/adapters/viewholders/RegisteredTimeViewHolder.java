/*
 * Holds a RecyclerView row for one registered time entry, showing the name of its time category
 * and its planned span. The static inflateView creates the row view, and bind fills it from a
 * RegisteredTimeEntity.
 */
package se.priratia.adapters.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.entities.RegisteredTimeEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

public class RegisteredTimeViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;
    private final Context context;

    public RegisteredTimeViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;

    }
    public static View inflateView(ViewGroup parent) {
        // The root is passed only for layout params and not attached, because RecyclerView
        // attaches the row.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.registered_time_view, parent, false);
    }

    /**
     * Both text views are looked up on each bind rather than held in fields.
     */
    public void bind(RegisteredTimeEntity registeredTime) {
        TextView title = rootView.findViewById(R.id.tvTitle);
        TextView time = rootView.findViewById(R.id.tvTime);

        title.setText(registeredTime.TimeCategoryName);
        // Planned start and end are each formatted as a time and joined with " - ", so the row
        // reads start - end.
        time.setText(Utils.join(" - ",
                CalendarUtil.format2(registeredTime.PlannedStart, CalendarUtil.DateFormat.TIME),
                CalendarUtil.format2(registeredTime.PlannedEnd, CalendarUtil.DateFormat.TIME)));
    }
}
