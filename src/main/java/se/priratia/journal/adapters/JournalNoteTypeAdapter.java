/*
 * Shows a list of journal note types in a RecyclerView, each row displaying the type's name and
 * offering two tap areas. The adapter inflates rows and binds each position's note type into a
 * reused view holder. The holder forwards a tap on its left area as a selection and a tap on its
 * right area as a details request, both to the listener set on the adapter. That listener is read
 * at tap time, so it must be set before the user can tap a row.
 */
package se.priratia.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.journal.listeners.OnJournalNoteTypeSelectedListener;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.mobilomsorg.R;

public class JournalNoteTypeAdapter extends RecyclerView.Adapter<JournalNoteTypeAdapter.JournalNoteTypeViewHolder> {

    public class JournalNoteTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View leftTouchArea ;
        private View rightTouchArea;

        private JournalNoteType noteType;

        private Context context;

        /**
         * Views must be looked up before listeners are attached, since setupClickListeners uses
         * the fields that bindViews fills.
         */
        public JournalNoteTypeViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            bindViews(itemView);
            setupClickListeners();
        }

        /**
         * Both handlers read noteType when clicked, not when attached, so after recycling they
         * report whichever type bind set last.
         */
        private void setupClickListeners() {
            leftTouchArea.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onNoteTypeSelected(noteType);
                }
            });
            rightTouchArea.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onNoteTypeDetails(noteType);
                }
            });
        }

        private void bindViews(View view) {
            titleView = view.findViewById(R.id.tvTitle);
            leftTouchArea = view.findViewById(R.id.vTouchAreaLeft);
            rightTouchArea = view.findViewById(R.id.vTouchAreaRight);
        }

        /**
         * Called on every rebind of a recycled holder; storing the type here is what keeps the
         * click handlers in step with the row shown.
         */
        public void bind(JournalNoteType noteType) {
            this.noteType = noteType;

            titleView.setText(noteType.getName());
        }
    }

    private List<JournalNoteType> noteTypes;

    private OnJournalNoteTypeSelectedListener selectionListener;

    /**
     * The list is kept by reference; item count and binding read it directly, so changes to it
     * show only after the caller notifies the adapter.
     */
    public JournalNoteTypeAdapter(List<JournalNoteType> noteTypes) {
        this.noteTypes = noteTypes;
    }

    @Override
    public void onBindViewHolder(@NonNull JournalNoteTypeViewHolder holder, int position) {
        JournalNoteType noteType = noteTypes.get(position);
        holder.bind(noteType);
    }

    @Override
    @NonNull
    public JournalNoteTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params resolve.
        View view = inflater.inflate(R.layout.journal_note_type_view, parent, false);
        return new JournalNoteTypeViewHolder(parent.getContext(), view);
    }

    public void setSelectionListener(OnJournalNoteTypeSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return noteTypes.size();
    }
}
