/*
 * Lays out a health plan as one mixed list of category headers and journal entries. Each entry's
 * kind is used directly as its view type. onCreateViewHolder picks a holder class by that type,
 * and onBindViewHolder casts the holder back to that class and binds the matching field, either
 * the category or the journal entry.
 */
package se.priratia.journal.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.journal.adapters.viewholders.HealthPlanCategoryViewHolder;
import se.priratia.journal.adapters.viewholders.InformationMissingViewHolder;
import se.priratia.journal.adapters.viewholders.JournalEntryViewHolder;
import se.priratia.journal.viewmodel.HealthPlanEntry;

public class HealthPlanEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HealthPlanEntry> entries;
    public HealthPlanEntryAdapter(List<HealthPlanEntry> entries) {
        this.entries = entries;
    }
    /**
     * Only swaps the list reference; the caller must still notify the adapter before the list
     * redraws with the new entries.
     */
    public void setEntries(List<HealthPlanEntry> entries) {
        this.entries = entries;
    }

    // View types: 0 = category header, 1 = journal entry
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((HealthPlanCategoryViewHolder)holder).bind(entries.get(position).getCategory());
                break;
            case 1:
                JournalEntryViewHolder jeVh = (JournalEntryViewHolder)holder;
                // Journal entries in this list always show in summary form with related notes
                // hidden, and both modes are set before bind so that bind sees them.
                jeVh.setSummaryMode(true);
                jeVh.setRelatedNotesHidden(true);
                jeVh.bind(entries.get(position).getJournalEntry());
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return switch (viewType) {
            case 0 ->
                    new HealthPlanCategoryViewHolder(parent.getContext(), HealthPlanCategoryViewHolder.inflateView(parent));
            case 1 ->
                    new JournalEntryViewHolder(parent.getContext(), JournalEntryViewHolder.inflateView(parent));
            // Any kind other than 0 or 1 gets a placeholder holder, which onBindViewHolder then
            // leaves unbound because neither of its cases matches.
            default -> new InformationMissingViewHolder(InformationMissingViewHolder.inflateView(parent));
        };
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
    @Override
    public int getItemViewType(int position) {
        return entries.get(position).getKind();
    }
}
