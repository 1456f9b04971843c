/*
 * Shows the fields of a plan summary, each in its own text view. The constructor inflates the
 * layout and looks up the views, then setViewModelData stores an AboutPlan and copies its values
 * into the texts.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import se.priratia.journal.implementationplan.AboutPlan;
import se.priratia.mobilomsorg.R;

/**
 * Fälten om planen i handlingsplan.
 */
public class AboutPlanView extends LinearLayout {

    private TextView assignmentText;
    private TextView goalText;
    private TextView planStartText;
    private TextView establishedText;
    private TextView plannedFollowUpText;
    private TextView responsiblePersonText;
    private TextView latestFollowUpText;

    /**
     * Null until setViewModelData is called; bindPlan skips all binding while it is null.
     */
    private AboutPlan aboutPlan;

    /**
     * Konstruktorn.
     * @param context Context.
     */
    public AboutPlanView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Hämtar alla objekt på sidan.
     */
    private void findViews() {
        assignmentText = findViewById(R.id.tvAssignment);
        goalText = findViewById(R.id.tvGoal);
        planStartText = findViewById(R.id.tvPlanStart);
        establishedText = findViewById(R.id.tvEstablished);
        plannedFollowUpText = findViewById(R.id.tvPlannedFollowUp);
        responsiblePersonText = findViewById(R.id.tvResponsiblePerson);
        latestFollowUpText = findViewById(R.id.tvLatestFollowUp);
    }

    /**
     * Initierar vyn.
     * @param context Context.
     */
    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_extension_about_plan, this, true);
        findViews();
        // aboutPlan has not been set during construction, so this call returns at once; binding
        // happens when setViewModelData supplies data.
        bindPlan();
    }

    /**
     * Binder plan till vyn.
     */
    private void bindPlan() {
        if (aboutPlan == null) {
            return;
        }

        assignmentText.setText(aboutPlan.getAssignment());
        goalText.setText(aboutPlan.getGoal());
        planStartText.setText(aboutPlan.getPlanStart());
        establishedText.setText(aboutPlan.getEstablished());
        plannedFollowUpText.setText(aboutPlan.getPlannedFollowUp());
        responsiblePersonText.setText(aboutPlan.getResponsiblePerson());
        latestFollowUpText.setText(aboutPlan.getLatestFollowUp());
    }

    /**
     * Sätter vymodellen till vyn.
     * @param viewModel Vymodellen.
     */
    public void setViewModelData(AboutPlan viewModel) {
        // Passing null keeps the previously shown values, because bindPlan returns before touching
        // any text.
        aboutPlan = viewModel;
        bindPlan();
    }
}
