package se.priratia.journal.adapters.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.journal.viewmodel.HealthPlanCategoryEntry;
import se.priratia.mobilomsorg.R;

/**
 * Row holder for a health plan category banner. The banner's text and background color both come
 * from the entry passed to bind.
 */
public class HealthPlanCategoryViewHolder extends RecyclerView.ViewHolder {

    /* * *
     * PRIVATE MEMBERS
     * * */
    private Context context;
    private View view;
    private HealthPlanCategoryEntry healthPlanCategory;

    /**
     * Contructor.
     *
     * @param context Reference to the context.
     * @param view    The view to wrap.
     */
    public HealthPlanCategoryViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.view = view;
    }

    /**
     * Inflates the view based on layout.
     *
     * @param parent The parent view group to hold the inflated layout.
     * @return The inflated view.
     */
    public static View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing parent
        // still lets the layout params resolve against it.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.health_plan_category_view, parent, false);
    }

    /**
     * Bind data to the view.
     *
     * @param data The health plan category data to display.
     */
    public void bind(HealthPlanCategoryEntry data) {
        healthPlanCategory = data;

        TextView banner = view.findViewById(R.id.tvBanner);
        banner.setText(healthPlanCategory.getName());
        // getColorRes returns a color resource id, which is resolved to a color through the
        // context stored at construction.
        banner.setBackgroundColor(ContextCompat.getColor(context, healthPlanCategory.getColorRes()));
    }
}
