/*
 * Shows a list of health plans in a RecyclerView, one row per HealthPlanDto with the date it was
 * established and who established it. onCreateViewHolder inflates each row once, and
 * onBindViewHolder hands the plan at that position to the holder's bind. The holder's click
 * handler reads whichever plan was bound last, so a tap on a recycled row opens the plan it
 * currently shows.
 */
package se.priratia.adapters.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.listeners.NavigateToHealthPlanListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

public class ClientImplementationPlansAdapter extends RecyclerView.Adapter<ClientImplementationPlansAdapter.ClientImplementationPlanViewHolder> {

    private NavigateToHealthPlanListener navigateListener;
    /**
     * The caller's list reference is kept, not copied, and getItemCount reads its size on every
     * call.
     */
    private List<HealthPlanDto> plans;

    public ClientImplementationPlansAdapter(List<HealthPlanDto> plans, NavigateToHealthPlanListener navigateListener) {
        this.plans = plans;
        this.navigateListener = navigateListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientImplementationPlansAdapter.ClientImplementationPlanViewHolder holder, int position) {
        holder.bind(plans.get(position));
    }

    @NonNull
    @Override
    public ClientImplementationPlansAdapter.ClientImplementationPlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_execution_plan_view, parent, false);
        return new ClientImplementationPlanViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * This is an inner class rather than a static one so that its click handler can reach the
     * adapter's navigateListener.
     */
    public class ClientImplementationPlanViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView manufacturerView;
        /**
         * This is replaced on every bind and read only when the row is clicked.
         */
        private HealthPlanDto plan;
        private LinearLayout container;

        public ClientImplementationPlanViewHolder(@NonNull View view) {
            super(view);
            dateView = view.findViewById(R.id.tvDate);
            manufacturerView = view.findViewById(R.id.tvManufacturer);
            container = view.findViewById(R.id.llImlementationPlanContainer);
            // The listener is attached once per holder rather than once per bind; that works
            // because it looks up the plan field at click time.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateListener.navigateToHealthPlan(plan.getID());
                }
            });
        }

        public void bind(HealthPlanDto plan) {
            this.plan = plan;
            dateView.setText(CalendarUtil.format2(plan.getEstablished(), CalendarUtil.DateFormat.DATE_TIME));
            // Name and profession are joined with one space, so "X" and "Y" show as "X Y".
            manufacturerView.setText(plan.getEstablishedName() + " " +plan.getEstablishedProfession());
        }
    }
}
