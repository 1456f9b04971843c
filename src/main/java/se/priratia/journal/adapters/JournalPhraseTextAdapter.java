/*
 * Lists phrase texts as collapsible rows in a RecyclerView: each row shows a title and, when
 * expanded, the full text below an arrow. Expansion state lives on each PhraseText, so the view
 * changes by toggling that flag and rebinding all rows. Tapping the title instead hands the
 * phrase's text to the selection listener and refreshes the shared fragment organizer. Both the
 * phrase list and the listener come from the caller and are read when rows bind and when taps
 * happen.
 */
package se.priratia.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.journal.fragments.JFragmentOrganizer;
import se.priratia.journal.listeners.OnJournalPhraseTextSelectedListener;
import se.priratia.journal.viewmodel.PhraseText;
import se.priratia.mobilomsorg.R;

public class JournalPhraseTextAdapter extends RecyclerView.Adapter<JournalPhraseTextAdapter.JournalPhraseTextViewHolder> {

    public class JournalPhraseTextViewHolder extends RecyclerView.ViewHolder {
        private ImageView arrowExpanded;
        private TextView titleView;
        private TextView bodyView;
        private View expandTouchArea;
        private View titleTouchArea;

        private PhraseText phraseText;

        public JournalPhraseTextViewHolder(Context context, View itemView) {
            super(itemView);
            bindViews(itemView);
            bindClickListeners();
        }

        /**
         * The toggle flips the flag on the model and then rebinds every row, since bind is the
         * only place the arrow and body visibility are derived from that flag.
         */
        private void bindClickListeners() {
            expandTouchArea.setOnClickListener(view -> {
                phraseText.setExpanded(!phraseText.isExpanded());
                JournalPhraseTextAdapter.this.notifyDataSetChanged();
            });

            // The listener runs before the organizer refresh, so whatever it changes is already in
            // place when the refresh runs.
            titleTouchArea.setOnClickListener(view -> {
                JournalPhraseTextAdapter.this.selectionListener.onPhraseTextSelected(phraseText.getText());
                JFragmentOrganizer.getInstance().refresh();
            });
        }

        private void bindViews(View view) {
            arrowExpanded = view.findViewById(R.id.ivArrowExpanded);
            titleView = view.findViewById(R.id.tvTitle);
            bodyView = view.findViewById(R.id.tvText);

            expandTouchArea = view.findViewById(R.id.vTouchAreaExpand);
            titleTouchArea = view.findViewById(R.id.vTouchAreaTitle);
        }

        /**
         * Both branches set rotation and visibility because a recycled holder may still show the
         * previous row's state; the arrow turns 180 degrees when expanded and back to 0 when
         * collapsed.
         */
        public void bind(PhraseText phraseText) {
            this.phraseText = phraseText;

            if(this.phraseText.isExpanded()) {
                arrowExpanded.setRotation(180);
                bodyView.setVisibility(View.VISIBLE);
            }
            else {
                arrowExpanded.setRotation(0);
                // GONE rather than INVISIBLE, so a collapsed row takes only the title's height.
                bodyView.setVisibility(View.GONE);
            }
            titleView.setText(this.phraseText.getTitle());
            bodyView.setText(this.phraseText.getText());
        }
    }

    private List<PhraseText> phraseTexts;

    private OnJournalPhraseTextSelectedListener selectionListener;

    public JournalPhraseTextAdapter(List<PhraseText> phraseTexts) {
        this.phraseTexts = phraseTexts;
    }

    @Override
    public void onBindViewHolder(@NonNull JournalPhraseTextViewHolder holder, int position) {
        PhraseText phraseText = phraseTexts.get(position);
        holder.bind(phraseText);
    }

    @Override
    @NonNull
    public JournalPhraseTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.journal_phrase_text_view, parent, false);
        return new JournalPhraseTextViewHolder(parent.getContext(), view);
    }

    public void setOnPhraseTextSelectedListener(OnJournalPhraseTextSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only the reference is swapped and no change is signalled, so the caller must notify the
     * adapter for the rows to update.
     */
    public void setPhraseTexts(List<PhraseText> phraseTexts) {
        this.phraseTexts = phraseTexts;
    }

    @Override
    public int getItemCount() {
        return phraseTexts.size();
    }
}
