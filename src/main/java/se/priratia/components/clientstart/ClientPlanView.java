/*
 * Shows a client's health plans in a divided vertical list, with a loading spinner and an
 * empty-state message as the alternatives. The constructor inflates the layout and wires one
 * adapter that lives as long as the view; setHealthPlans replaces that adapter's contents and then
 * calls updateEmptyState, which picks the list or the message from the adapter's item count.
 * updateEmptyState reads the message from a field on every call, so setMissingPlanText must run
 * before the data arrives for the text to show. hideProgress only hides the spinner, so callers
 * pair it with a data update that reveals the list or the message.
 */
package se.priratia.components.clientstart;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.ClientPlansAdapter;
import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.listeners.NavigateToHealthPlanListener;
import se.priratia.mobilomsorg.R;

/**
 * Vy som listar klientens planer.
 */
public class ClientPlanView extends LinearLayout {

    private RecyclerView plansList;
    private TextView missingPlanText;
    private ProgressBar progressBar;

    private ClientPlansAdapter plansAdapter;
    private String missingPlanMessage;

    public ClientPlanView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Grafiskt upplägg av sidan.
     * @param context Context.
     */
    private void setupViews(Context context) {
        // attachToRoot true makes this LinearLayout the parent of the inflated views, so the
        // findViewById calls below search its own children.
        LayoutInflater.from(context).inflate(R.layout.client_plans_view, this, true);

        plansList = findViewById(R.id.rvHealthPlans);
        missingPlanText = findViewById(R.id.tvHealthPlanMissing);
        progressBar = findViewById(R.id.pbProgress);

        // The adapter starts with an empty list so the RecyclerView can be wired before any plans
        // arrive; setHealthPlans swaps the data later.
        plansAdapter = new ClientPlansAdapter(new ArrayList<>());

        final DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_dark_divider));

        plansList.setAdapter(plansAdapter);
        plansList.addItemDecoration(dividerDecoration);
        plansList.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Döljer progress bar.
     */
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Visar en spinner och döljer listan och texten.
     */
    public void showLoading() {
        // Both content views are hidden so only the spinner shows; updateEmptyState later turns
        // exactly one of them back on.
        missingPlanText.setVisibility(GONE);
        plansList.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Uppdaterar hur "tom"-tillståndet ska representeras.
     */
    public void updateEmptyState() {
        // The text is set on every call, even when the list wins, so a message given after the
        // last update appears on the next one.
        missingPlanText.setText(missingPlanMessage);
        // Example: three plans give a count of 3, so the list shows and the message hides; an
        // empty list gives 0 and the reverse.
        if (plansAdapter.getItemCount() > 0) {
            missingPlanText.setVisibility(GONE);
            plansList.setVisibility(VISIBLE);
        } else {
            missingPlanText.setVisibility(VISIBLE);
            plansList.setVisibility(GONE);
        }
    }

    /**
     * Sätter planerna som ska visas.
     * @param plans Planerna.
     */
    public void setHealthPlans(List<HealthPlanDto> plans) {
        plansAdapter.setPlans(plans);
        // notifyDataSetChanged redraws every row, since the whole plan list is replaced at once.
        plansAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Sätter texten som visas när det inte finns några planer.
     * @param text Meddelande.
     */
    public void setMissingPlanText(String text) {
        missingPlanMessage = text;
    }

    /**
     * Sätter lyssnare för när man navigerar till detaljvyn.
     * @param listener Lyssnaren.
     */
    public void setNavigateToHealthPlanListener(NavigateToHealthPlanListener listener) {
        // plansAdapter is created in the constructor, so this check only matters if the method ran
        // before setupViews.
        if (plansAdapter != null) {
            plansAdapter.setListener(listener);
        }
    }
}
