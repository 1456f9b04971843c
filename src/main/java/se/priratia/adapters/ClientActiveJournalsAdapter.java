/*
 * Builds one row per journal type for a client's active journals, each with a title and a
 * last-change time, and reports the tapped journal type's id to a listener. updateJournals passes
 * journal types, mutual groups and entries through buildChips, which makes one ChipJournalType per
 * type with createChip. The view holder then reads each chip's text, date and journal type.
 * updateJournals does not notify the adapter, so the caller has to refresh the RecyclerView
 * afterwards.
 */
package se.priratia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.priratia.components.chips.ChipJournalType;
import se.priratia.journal.entities.OrderFileDto;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.listeners.OnGenericIdSelectedListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

public class ClientActiveJournalsAdapter extends RecyclerView.Adapter<ClientActiveJournalsAdapter.ClientActiveJournalViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before updateJournals is called.
     */
    private List<ChipJournalType<MutualGroup>> journals = new ArrayList<>();
    private OnGenericIdSelectedListener<Integer> listener;
    private Context context;

    public ClientActiveJournalsAdapter(Context context) {
        this.context = context;
    }

    private ChipJournalType<MutualGroup> createChip(final JournalType journalType, MutualGroup mutualGroup, Date date) {

        // Returns null in these cases. buildChips still adds the null to the list, and bindChip
        // shows a null chip as an empty row that reports nothing when tapped.
        if (journalType == null || mutualGroup == null)
            return null;

        final ChipJournalType chip = new ChipJournalType(context, journalType);

        // The title is the first order file's name if there is one. Otherwise it is the law name,
        // " - " and the group name, joined by Utils.concatToString.
        if (journalType.getOrderFiles().size() > 0)
            chip.setTvChipText(journalType.getOrderFiles().get(0).getOrderName());
        else
            chip.setTvChipText(Utils.concatToString(LawHelper.getLawName(journalType.getLaw()), " - ", mutualGroup.getName()));

        chip.setItem(mutualGroup);
        chip.setLastChange(date);

        // A chip starts deselected, and the click listener below toggles its state and look
        // together.
        chip.setSelected(false);
        chip.showDeselected();

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chip.isSelected()) {
                    chip.showDeselected();
                    chip.setSelected(false);
                } else {
                    chip.showSelected();
                    chip.setSelected(true);
                }
            }
        });

        return chip;
    }

    private List<ChipJournalType<MutualGroup>> buildChips(final List<JournalType> journalTypes, final List<MutualGroup> mutualGroups, final List<JournalEntry> journalEntries) {

        // Reduces over journalTypes, seeded with a new ArrayList that apply appends to, so the
        // result has one element per journal type.
        return FPUtils.reduce(journalTypes, new FPUtils.ReduceFunction<JournalType, List<ChipJournalType<MutualGroup>>>() {
            @Override
            public List<ChipJournalType<MutualGroup>> apply(@Nullable List<ChipJournalType<MutualGroup>> outList, JournalType itemJournalType) {
                // The group whose id equals the type's group id. If mutualGroup comes back null,
                // createChip returns null for this type.
                MutualGroup mutualGroup = FPUtils.findFirst(mutualGroups, new FPUtils.PredicateFunction<MutualGroup>() {
                    @Override
                    public boolean test(MutualGroup mutualGroup) {
                        return itemJournalType.getGroupId() == mutualGroup.getId();
                    }
                });

                // Latest created or signed time among the entries of this journal type
                long maxFromEntries = 0;
                for (JournalEntry journalEntry : journalEntries) {
                    if (journalEntry.getTypeId() != itemJournalType.getId())
                        continue;
                    // A missing date counts as 0. For example, created 1000 and signed 5000 give
                    // 5000 for that entry, and the largest value over all matching entries is
                    // kept.
                    long t1 = journalEntry.getCreated() != null ? journalEntry.getCreated().getTime() : 0;
                    long t2 = journalEntry.getSignedDate() != null ? journalEntry.getSignedDate().getTime() : 0;
                    long maxTime = Math.max(t1, t2);
                    maxFromEntries = Math.max(maxFromEntries, maxTime);
                }

                // If no entry matches this type, or none has a date, the type's own updated time
                // is used instead.
                if (maxFromEntries == 0)
                    maxFromEntries = itemJournalType.getUpdated().getTime();

                // Null chips are still added, so every journal type keeps a position in the list.
                outList.add(createChip(itemJournalType, mutualGroup, new Date(maxFromEntries)));

                return outList;
            }
        }, new ArrayList<ChipJournalType<MutualGroup>>());
    }

    @NonNull
    @Override
    public ClientActiveJournalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_journal_view, parent, false);
        return new ClientActiveJournalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientActiveJournalViewHolder holder, int position) {
        ChipJournalType<MutualGroup> chipJournalType = journals.get(position);
        holder.bindChip(chipJournalType);
    }

    public void setListener(OnGenericIdSelectedListener<Integer> listener) {
        this.listener = listener;
    }

    public void updateJournals(List<JournalType> journalTypes, List<MutualGroup> mutualGroups, List<JournalEntry> journalEntries) {
        // Replaces the list without calling notifyDataSetChanged.
        journals = buildChips(journalTypes, mutualGroups, journalEntries);
    }

    @Override
    public int getItemCount() {
        return journals.size();
    }

    public class ClientActiveJournalViewHolder extends RecyclerView.ViewHolder {
        private TextView journalText;
        private TextView dateText;
        private LinearLayout holderLayout;
        /**
         * The chip bound to the current position, or null for an empty row. The click listener
         * reads it at tap time.
         */
        private ChipJournalType<MutualGroup> chip;

        public ClientActiveJournalViewHolder(@NonNull View itemView) {
            super(itemView);
            journalText = itemView.findViewById(R.id.tvJournal);
            dateText = itemView.findViewById(R.id.tvDate);
            holderLayout = itemView.findViewById(R.id.llActiveJournalHolder);
            // The listener is set once per holder but reads the chip field when tapped, so a
            // recycled holder reports the row it currently shows.
            holderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chip != null)
                        listener.onIdSelected(chip.getJournalType().getId());
                }
            });
        }

        public void bindChip(ChipJournalType<MutualGroup> chip) {
            if (chip == null) {
                this.chip = null;
                journalText.setText("");
                dateText.setText("");
                return;
            }
            this.chip = chip;
            // Shows "[Text missing]" when the chip has no text.
            journalText.setText(this.chip.getChipText() == null ? "[Text missing]" : this.chip.getChipText());
            dateText.setText(CalendarUtil.format2(this.chip.getLastChange(), CalendarUtil.DateFormat.DATE_TIME));
        }
    }
}
