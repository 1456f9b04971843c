/*
 * Lists the efforts held by one SignsetItem as rows. They are read from the item at every bind and
 * count, never stored here, so the rows follow whatever the item holds when the list is refreshed.
 */
package se.priratia.digitalsignage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * The efforts of an expanded signset row, newest first: time, outcome (or the exception's
 * reason) and who signed.
 */
public class SignHistoryAdapter extends RecyclerView.Adapter<SignHistoryAdapter.ViewHolder> {

    private final Context context;
    private final SignsetItem item;

    public SignHistoryAdapter(Context context, SignsetItem item) {
        this.context = context;
        this.item = item;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView time;
        private final TextView reason;
        private final TextView signedBy;

        ViewHolder(View v) {
            super(v);
            time = v.findViewById(R.id.tvTime);
            reason = v.findViewById(R.id.tvReason);
            signedBy = v.findViewById(R.id.tvSignedBy);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_sign_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SignsetEffortEntity effort = item.getEfforts().get(position);
        holder.time.setText(CalendarUtil.formatTime(effort.getTimeSigned()));
        // A SIGNED effort shows the fixed signed text; any other status shows the effort's own
        // reason text as given.
        holder.reason.setText(effort.getInsetStatus() == SignsetStatus.SIGNED
                ? context.getString(R.string.signset_signed) : effort.getReason());
        holder.signedBy.setText(effort.getSignedByName());
    }

    @Override
    public int getItemCount() {
        // A null effort list counts as zero rows, so a signset without efforts shows an empty
        // history instead of failing.
        return item.getEfforts() == null ? 0 : item.getEfforts().size();
    }
}
