/*
 * Shows a client's health and implementation plans in a RecyclerView, one health_plan_view row per
 * HealthPlanDto. bind fills in the plan's name, its created time and either its closed time or an
 * until-further-notice text when the plan is still open. A tap first asks the
 * NavigateToHealthPlanListener to open the plan, then writes an audit log entry through
 * LogActionCreator marking the plan as used. The listener is not a constructor argument, so
 * setListener has to run before any row is tapped.
 */
package se.priratia.adapters;

import android.content.Context;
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
import se.priratia.logging.AuditLog;
import se.priratia.logging.LogActionCreator;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * An adapter class to display healthPlans connected to a client in the roomView
 */
public class ClientPlansAdapter extends RecyclerView.Adapter<ClientPlansAdapter.ClientHealthPlanViewHolder> {

    private NavigateToHealthPlanListener listener;

    private List<HealthPlanDto> plans;

    public ClientPlansAdapter(List<HealthPlanDto> plans){
        this.plans = plans;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientHealthPlanViewHolder holder, int position) {
        HealthPlanDto healthPlan = this.plans.get(position);
        holder.bind(healthPlan);
    }

    @NonNull
    @Override
    public ClientHealthPlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.health_plan_view, parent, false);

        return new ClientHealthPlanViewHolder(view, parent.getContext());
    }

    /**
     * Only swaps the list reference; RecyclerView keeps showing the old rows until the caller
     * calls one of the adapter's notify methods.
     */
    public void setPlans(List<HealthPlanDto> plans) {
        this.plans = plans;
    }

    public void setListener(NavigateToHealthPlanListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.plans.size();
    }

    public class ClientHealthPlanViewHolder extends RecyclerView.ViewHolder{

        private HealthPlanDto plan;
        private TextView dateFromView;
        private TextView dateToView;
        private TextView titleView;
        private LinearLayout container;
        private Context context;

        /**
         * Constructs the viewHolder
         *
         * @param view View associated with the view holder
         */
        public ClientHealthPlanViewHolder(@NonNull View view, Context context) {
            super(view);

            this.context = context;

            this.dateFromView = view.findViewById(R.id.tvDateFrom);
            this.dateToView = view.findViewById(R.id.tvDateTo);
            this.titleView = view.findViewById(R.id.tvHealthPlanTitle);
            this.container = view.findViewById(R.id.llHealthPlanContainer);

            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.navigateToHealthPlan(plan.getID());
                    // A template type name containing the lowercase text healthplan is logged as
                    // HEALTHPLAN; any other name, or a null one, counts as ACTIONPLAN. contains is
                    // case-sensitive, so for example a name containing HealthPlan takes the
                    // ACTIONPLAN branch.
                    int type = plan.getTemplateTypeName() != null && plan.getTemplateTypeName().contains("healthplan") ? AuditLog.LogType.HEALTHPLAN.getValue() : AuditLog.LogType.ACTIONPLAN.getValue();
                    // Uses the same test as the log type above, so the log title and the log type
                    // always describe the same kind of plan.
                    String title = plan.getTemplateTypeName() != null && plan.getTemplateTypeName().contains("healthplan") ? context.getString(R.string.navigate_healthplan) : context.getString(R.string.navigate_implementationplan);
                    // Records a USED operation against the plan ID together with its client and
                    // group IDs; it is sent after navigation has been requested, using the
                    // holder's Context to obtain the LogActionCreator instance.
                    LogActionCreator.getInstance(context).sendLogEntry(AuditLog.Operation.USED, title, type, plan.getID(), plan.getClientId(), plan.getGroupId());
                }
            });
        }

        public void bind(HealthPlanDto plan){
            this.plan = plan;

            this.titleView.setText(plan.getName());
            this.dateFromView.setText(CalendarUtil.format2(plan.getCreated(), CalendarUtil.DateFormat.DATE_TIME));
            // A null closed date marks an open plan, shown with the until-further-notice string
            // instead of an end time; the else branch overwrites that text when a recycled holder
            // gets a closed plan.
            if(plan.getClosed() == null){
                this.dateToView.setText(this.context.getResources().getString(R.string.until_further_notice));
            }
            else{
                this.dateToView.setText(CalendarUtil.format2(plan.getClosed(), CalendarUtil.DateFormat.DATE_TIME));
            }
        }
    }

}
