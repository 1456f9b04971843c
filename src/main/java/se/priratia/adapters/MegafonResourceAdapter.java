/*
 * Lists contacts sorted by MegafonContact's natural ordering and supports two modes, toggled by a
 * long press on any row. In normal mode a tap opens a conversation with the contact through
 * NavigateToConversationListener. In selection mode a tap flips the contact's selected flag and
 * its checkbox, and getSelectedContacts collects the flagged contacts. All holders share the
 * selection mode flag, and selection state lives on the contact objects, so it survives row
 * recycling.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.priratia.clean.presentation.megafon.entity.MegafonContact;
import se.priratia.fragments.megafon.MegafonContactsFragment;
import se.priratia.listeners.NavigateToConversationListener;
import se.priratia.mobilomsorg.R;

public class MegafonResourceAdapter extends RecyclerView.Adapter<MegafonResourceAdapter.MegafonResourceViewHolder> {

    /**
     * One flag for the whole adapter. bind reads it to show or hide every checkbox, and each row's
     * click handler reads it to choose between selecting and navigating.
     */
    private boolean selectionMode = false;
    private NavigateToConversationListener listener;
    private MegafonContactsFragment.MegafonIdVisibilityListener idVisibilityListener;

    private List<MegafonContact> contacts;

    /**
     * Only resets flags; the rows redraw when notifyDataSetChanged runs, as in the long-click
     * handler.
     */
    public void clearSelection() {
        for(MegafonContact contact : contacts) contact.setSelected(false);
    }

    /**
     * Returns a new list in the current display order, holding the same contact objects the
     * adapter holds.
     */
    public List<MegafonContact> getSelectedContacts() {
        List<MegafonContact> contactsOut = new ArrayList<>();
        for(MegafonContact contact : contacts) if(contact.isSelected()) contactsOut.add(contact);
        return contactsOut;
    }

    @Override
    public void onBindViewHolder(@NonNull MegafonResourceViewHolder holder, int position) {

        holder.bind(contacts.get(position));
    }

    @NonNull
    @Override
    public MegafonResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.megafon_resource, parent, false);

        return new MegafonResourceViewHolder(v);
    }

    public void setContacts(List<MegafonContact> contacts) {

        if (contacts == null) return;

        if (this.contacts == null)
            this.contacts = new ArrayList<>();

        // Sorts the caller's list in place and keeps that same list rather than a copy.
        Collections.sort(contacts);
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void setIdVisibilityListener(MegafonContactsFragment.MegafonIdVisibilityListener listener) {
        this.idVisibilityListener = listener;
    }

    public void setListener(NavigateToConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        if(contacts == null)
            return 0;
        else
            return contacts.size();
    }


    public class MegafonResourceViewHolder extends RecyclerView.ViewHolder {

        private TextView initialsView;
        private TextView nameView;
        private TextView workTimeView;

        private CheckBox checkBox;
        private RelativeLayout rowView;

        private MegafonContact contact;

        public MegafonResourceViewHolder(@NonNull View itemView) {
            super(itemView);

            initialsView = itemView.findViewById(R.id.tvResourceInitials);
            nameView = itemView.findViewById(R.id.tvResourceName);
            workTimeView = itemView.findViewById(R.id.tvResourceWorkTime);

            checkBox = itemView.findViewById(R.id.check_box);

            rowView = itemView.findViewById(R.id.rlResourceRow);
            // Long click toggles selection mode
            rowView.setOnLongClickListener((View view) -> {
                // Leaving selection mode clears every contact's flag and tells the listener to
                // show the id again, while entering hides it. notifyDataSetChanged then rebinds
                // all rows, so checkboxes appear or vanish on every row, not just the pressed one.
                selectionMode = !selectionMode;
                if(!selectionMode) {
                    clearSelection();
                    idVisibilityListener.setVisible(true);
                } else {
                    idVisibilityListener.setVisible(false);
                }
                notifyDataSetChanged();
                return true;
            });

            rowView.setOnClickListener(v -> {
                if(selectionMode) {
                    // The contact field holds the contact bound last, so the tap acts on the
                    // contact this row currently shows.
                    contact.setSelected(!contact.isSelected());
                    checkBox.setChecked(contact.isSelected());
                }
                else {
                    listener.navigateToConversation(contact.getId());
                }
            });
        }

        public void bind(MegafonContact contact) {

            this.contact = contact;
            initialsView.setText(contact.getInitials());
            nameView.setText(contact.getName());
            workTimeView.setText(contact.getWorkTime());

            // The checkbox is reset on each bind from the shared flag and the contact's own
            // selection, since a recycled row may have shown another contact.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(contact.isSelected());
        }
    }
}
