/*
 * Shows unsigned notes with the client's name and the template name plus time. On a tap it builds
 * an intent for the journal activity, carrying the note and its ids, and hands it with the client
 * id to OnStartClientActivityListener, which starts it. The adapter never starts anything itself.
 */
package se.priratia.delegation.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.delegation.entities.UnsignedJournalNote;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.listeners.OnStartClientActivityListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

/**
 * The user's unsigned journal notes. A tap asks the host to open the note in the journal editor
 * (callerID 1, edit) for its client.
 */
public class DelegationUnsignedNotesAdapter extends RecyclerView.Adapter<DelegationUnsignedNotesAdapter.ViewHolder> {

    private static final String JOURNAL_ACTIVITY = "se.priratia.journal.JournalActivity";

    /**
     * This holds the caller's list itself, not a copy.
     */
    private List<UnsignedJournalNote> notes = new ArrayList<>();
    private OnStartClientActivityListener listener;

    /**
     * Keeps the list itself: the host changes it and then notifies the adapter.
     */
    public void setNotes(List<UnsignedJournalNote> notes) {
        // This does not notify the adapter, so the caller must do that. A null list would fail in
        // getItemCount.
        this.notes = notes;
    }

    public void setOnStartClientActivityListener(OnStartClientActivityListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_title_description, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UnsignedJournalNote note = notes.get(position);
        JournalEntry entry = note.getJournalEntry();
        // The title is the client's first and last name with a space between them.
        holder.title.setText(Utils.concatToString(note.getClient().getFirstName(), " ", note.getClient().getLastName()));
        // The time is added only when the entry has one. For example, a template "Daily" with no
        // time shows just "Daily".
        holder.description.setText(Utils.concatToString(entry.getTemplateName(),
                entry.getOccurred() != null ? " " + CalendarUtil.format2(entry.getOccurred(), CalendarUtil.DateFormat.DATE_TIME) : ""));
        holder.itemView.setOnClickListener(v -> {
            if (listener == null)
                return;
            Intent intent = new Intent();
            // The activity is named by its class name string, not by a class reference.
            intent.setClassName(v.getContext(), JOURNAL_ACTIVITY);
            intent.putExtra("journalEntry", entry);
            intent.putExtra("journalNoteTypeId", entry.getTemplateId());
            intent.putExtra("callerID", 1);
            // The note view's id is read when tapped, so the entry must have a note view.
            intent.putExtra("noteViewDtoId", entry.getNoteView().getID());
            intent.putExtra("request_code", 4122);
            // The host gets the built intent together with the client id, and decides how to start
            // it.
            listener.onStartClientActivity(intent, note.getClient().getID());
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDescription);
        }
    }
}
