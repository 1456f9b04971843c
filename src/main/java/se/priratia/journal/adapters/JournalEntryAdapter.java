/*
 * Shows journal entries as expandable rows in a RecyclerView and keeps a count of expanded rows,
 * so a listener can be told when every row is expanded or collapsed. Each row's holder wires its
 * header, more button, retry button, related-notes link, lock icon and attachment icon to
 * handlers. These handlers flag, edit, cross out, add action or result notes, delete, resend, or
 * open attachments. Editing and child notes go out as JournalActivity intents handed to
 * intentListener, while server actions go through work-request singletons and refresh through
 * refreshListener. Entries whose journal type is highlighted cannot be edited and hide their more
 * button.
 */
package se.priratia.journal.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import se.priratia.MainActivity;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.adapters.viewholders.JournalEntryViewHolder;
import se.priratia.journal.entities.FileInfoDto;
import se.priratia.journal.fragments.JFragmentOrganizer;
import se.priratia.journal.listeners.OnCreateJournalNoteListener;
import se.priratia.journal.listeners.OnDeleteJournalNoteListener;
import se.priratia.journal.listeners.OnJournalEntriesExpandedListener;
import se.priratia.journal.listeners.OnJournalNoteRefreshListener;
import se.priratia.journal.listeners.OnNoteFlaggedListener;
import se.priratia.journal.listeners.OnRelatedNotesClickListener;
import se.priratia.journal.listeners.OnRequestIntentActivityListener;
import se.priratia.journal.listeners.OnSignJournalNoteListener;
import se.priratia.journal.requests.JWorkRequestUtil;
import se.priratia.journal.storage.room.RoomDeleteEntry;
import se.priratia.journal.storage.room.RoomManageRetrySendEntries;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

public class JournalEntryAdapter extends RecyclerView.Adapter<JournalEntryAdapter.InternalJournalEntryViewHolder> {
    protected Context context;
    /**
     * Read only when a holder is created, to choose that holder's summary mode.
     */
    private boolean editable;
    private List<JournalEntry> entries;
    /**
     * Null until setJournalTypes is called; while null, highlighting, openTypeEditor and
     * openChildTemplate do nothing.
     */
    private List<JournalType> journalTypes;
    /**
     * Null until setNoteTypes is called; openNoteEditor returns early while it is null.
     */
    private List<JournalNoteType> journalNoteTypes;
    /**
     * Number of rows counted as expanded; it starts equal to the item count, so every row counts
     * as expanded at first.
     */
    private int expandedCount;
    /**
     * Set true once everything has collapsed and false once everything has expanded;
     * toggleExpandAll uses it as the new active state for all entries. It changes only inside the
     * expandedListener checks.
     */
    private boolean allExpanded;

    private OnJournalEntriesExpandedListener expandedListener;
    private OnJournalNoteRefreshListener refreshListener;
    private OnRelatedNotesClickListener relatedNotesListener;
    private OnRequestIntentActivityListener intentListener;

     /**
      * True only for value-field subjects whose value is null; non-value subjects never match.
      */
     public static boolean hasNoValue(JournalEntrySubject subject){
        return subject.isValueField() && subject.getValue() == null;
    }

    /**
     * Counterpart of hasNoValue for a non-null but empty value; updateEntries combines both to
     * drop such subjects.
     */
    public static boolean hasEmptyValue(JournalEntrySubject subject){
        return subject.isValueField() && subject.getValue() != null && subject.getValue().isEmpty();
    }

    /**
     * journalTypes is still null here, so refreshEntryFlags returns at once; highlighting is
     * applied later by setJournalTypes.
     */
    public JournalEntryAdapter(Context context, List<JournalEntry> entries, boolean editable) {
        this.entries = entries;

        refreshEntryFlags();
        this.editable = editable;
        expandedCount =  getItemCount();
        allExpanded = false;
        this.context = context;
    }

    /**
     * Counts every row as expanded again and reports onAllExpanded; toggleExpandAll calls it after
     * activating all entries.
     */
    private void resetExpansion()
    {
        expandedCount = this.getItemCount();
        if(expandedListener != null)
        {
            expandedListener.onAllExpanded();
            allExpanded = false;
        }
    }

    /**
     * Collects the type ids of highlighted journal types and marks each entry by membership.
     * Example: type 5 highlighted and type 7 not, so entries of type 5 and 7 become true and
     * false.
     */
    private void refreshEntryFlags(){
         if(journalTypes == null) return;
         HashSet<Integer> flaggedJournalTypes = FPUtils.reduce(journalTypes,
                                                 (set, journalType) -> {
                                                      if(journalType.isHighlighted()) set.add(journalType.getTypeId());
                                                      return set;
                                                 }, new HashSet<>());

         // With no highlighted types the loop is skipped, so any flags set earlier stay as they
         // were.
         if(flaggedJournalTypes.isEmpty()) return;
         for (var entry : entries){
             entry.setHighlighted(flaggedJournalTypes.contains(entry.getTypeId()));
         }
    }

    /**
     * Example with 3 rows: collapsing two takes the count from 3 to 1, and collapsing the third
     * gives 0, which fires onAllCollapsed.
     */
    private void onItemCollapsed() {

        --expandedCount;
        if(expandedListener != null && expandedCount == 0) {
            expandedListener.onAllCollapsed();
            allExpanded = true;
        }
    }

    /**
     * Example with 3 rows and a count of 2: expanding one gives 3, which equals getItemCount and
     * fires onAllExpanded.
     */
    private void onItemExpanded(){

        ++expandedCount;
        if (expandedListener != null && expandedCount == getItemCount()){
            expandedListener.onAllExpanded();
            allExpanded = false;
        }
    }

    /**
     * Sets the count straight to 0 instead of decrementing, because every entry was just
     * deactivated at once.
     */
    private void collapseAll(){
        expandedCount = 0;
        if(expandedListener != null)
        {
            expandedListener.onAllCollapsed();
            allExpanded = true;
        }
    }

    public int getExpandedCount() {
        return expandedCount;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller affect what is shown.
     */
    public List<JournalEntry> getEntries() {
        return entries;
    }

    @Override
    public void onBindViewHolder(@NonNull InternalJournalEntryViewHolder holder, int position) {
        // The position indexes entries directly; the holder takes its views from the entry.
        JournalEntry note = entries.get(position);

        holder.bind(note);
    }

    @NonNull
    @Override
    public InternalJournalEntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InternalJournalEntryViewHolder(parent.getContext(), JournalEntryViewHolder.inflateView(parent));
    }

    /**
     * Replaces the shown entries after optional sorting and cleanup of their subjects.
     */
    public void updateEntries(List<JournalEntry> newEntries, boolean hasChanged, boolean sort) {
         // Sorts newest first by occurred, in place, so the caller's list is reordered too.
         if (sort) Collections.sort(newEntries, new Comparator<JournalEntry>() {
            @Override
            public int compare(JournalEntry entry1, JournalEntry entry2) {
                return entry2.getOccurred().compareTo(entry1.getOccurred());
            }
         });

        Predicate<JournalEntrySubject> predicate = JournalEntryAdapter::hasNoValue;
        Predicate<JournalEntrySubject> otherPredicate = JournalEntryAdapter::hasEmptyValue;

        for (JournalEntry entry : newEntries) {
            // Mutates each entry's subject list, dropping value fields that are null or empty.
            entry.getSubjects().removeIf(predicate.or(otherPredicate));
        }

        this.entries = newEntries;
        refreshEntryFlags();
        // When hasChanged is false the list is still replaced, but no redraw is requested.
        if (hasChanged) notifyDataSetChanged();
    }

    public void setNoteTypes(List<JournalNoteType> noteTypes)
    {
        this.journalNoteTypes = noteTypes;
    }

    public void setJournalTypes(List<JournalType> journalTypes)
    {
        // Re-applies highlighting to the current entries without notifying, so the change shows on
        // the next bind.
        this.journalTypes = journalTypes;
        refreshEntryFlags();
    }

    public void setExpandedListener(OnJournalEntriesExpandedListener expandedListener) {
        this.expandedListener = expandedListener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public void setRefreshListener(OnJournalNoteRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRelatedNotesListener(OnRelatedNotesClickListener relatedNotesListener) {
        this.relatedNotesListener = relatedNotesListener;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setIntentListener(OnRequestIntentActivityListener intentListener) {
        this.intentListener = intentListener;
    }

    /**
     * Example: after a collapse-all, allExpanded is true, so every entry becomes active and
     * resetExpansion sets the flag back to false.
     */
    public boolean toggleExpandAll() {
        for (JournalEntry entry : entries) {
            entry.setActive(allExpanded);
        }

        if (allExpanded) {
            resetExpansion();
        } else {
            collapseAll();
        }

        notifyDataSetChanged();
        // Returns the flag after the update, which callers can use to pick the next toggle state.
        return allExpanded;
    }

    /**
     * An inner class, so its handlers read the adapter's type lists and listeners directly and
     * call its expansion counters.
     */
    public class InternalJournalEntryViewHolder extends JournalEntryViewHolder {

        public InternalJournalEntryViewHolder(Context context, View itemView) {
            super(context, itemView);
            // The summary mode is fixed when the holder is created.
            setSummaryMode(JournalEntryAdapter.this.editable);
            bindClickListeners();
        }

        private void bindClickListeners() {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this entry and updates the adapter's counter; notifyDataSetChanged
                    // then redraws every row, not just this one.
                    entry.setActive(!entry.isActive());
                    if (entry.isActive()) {
                        JournalEntryAdapter.this.onItemExpanded();
                    } else {
                        JournalEntryAdapter.this.onItemCollapsed();
                    }
                    JournalEntryAdapter.this.notifyDataSetChanged();
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View anchor) {
                    // Without a context no themed popup can be built, so the tap is only logged.
                    if (anchor.getContext() == null){
                        Logger.logInfoWithTag("JournalEntryAdapter", ": onJournalNoteTypesComplete() - Missing context");
                        return;
                    }

                    Context wrapper = new ContextThemeWrapper(anchor.getContext(), R.style.popup_menu_material_theme);

                    PopupMenu moreMenu = new PopupMenu(wrapper, anchor);

                    MenuInflater inflater = moreMenu.getMenuInflater();
                    // Signed notes get a menu for flagging, cross-out and action or result notes;
                    // unsigned notes get edit and delete instead.
                    if (entry.isSigned()) {
                        inflater.inflate(R.menu.journal_entry_more_signed, moreMenu.getMenu());
                        // Only one of activate or inactivate is shown, the opposite of the current
                        // flagged state.
                        if (entry.isFlagged()) moreMenu.getMenu().findItem(R.id.menu_activeate_note).setVisible(false);
                        else moreMenu.getMenu().findItem(R.id.menu_inactivate_note).setVisible(false);

                        // Hidden first; the note-type loop and the final checks below decide
                        // whether they appear.
                        moreMenu.getMenu().findItem(R.id.menu_result).setVisible(false);
                        moreMenu.getMenu().findItem(R.id.menu_action).setVisible(false);

                        // A note with a younger sibling never shows cross-out, since the
                        // canEditNote branch below also hides it for such notes unless note types
                        // exist.
                        if (entry.hasYoungerSibling()) {
                            moreMenu.getMenu().findItem(R.id.menu_cross_out).setVisible(false);
                        }

                        JournalNoteType actionNoteType = null;
                        JournalNoteType resultNoteType = null;

                        // Matching is case-insensitive; if two note types share a kind, the later
                        // one wins.
                        for (JournalNoteType noteType : entry.getNoteTypes()){
                            switch (noteType.getType().toLowerCase()) {
                                case "arrangement" -> {
                                    moreMenu.getMenu().findItem(R.id.menu_action).setVisible(true);
                                    actionNoteType = noteType;
                                }
                                case "result" -> {
                                    moreMenu.getMenu().findItem(R.id.menu_result).setVisible(true);
                                    resultNoteType = noteType;
                                }
                            }
                        }

                        // Cross-out appears only when the note may be edited and is not yet
                        // crossed out; the action and result settings made here are overridden
                        // below.
                        if (canEditNote()) {
                            if (entry.getCrossedOut() != null) {
                                moreMenu.getMenu().findItem(R.id.menu_cross_out).setVisible(false);
                            } else {
                                moreMenu.getMenu().findItem(R.id.menu_cross_out).setVisible(true);
                            }

                            moreMenu.getMenu().findItem(R.id.menu_action).setVisible(true);
                            moreMenu.getMenu().findItem(R.id.menu_result).setVisible(true);
                        }else{
                            moreMenu.getMenu().findItem(R.id.menu_cross_out).setVisible(false);
                            moreMenu.getMenu().findItem(R.id.menu_action).setVisible(false);
                            moreMenu.getMenu().findItem(R.id.menu_result).setVisible(false);
                        }

                        // Final visibility: action and result appear only when a matching note
                        // type was found.
                        moreMenu.getMenu().findItem(R.id.menu_action).setVisible(actionNoteType != null);
                        moreMenu.getMenu().findItem(R.id.menu_result).setVisible(resultNoteType != null);

                        // Copied into new locals because the originals are reassigned in the loop,
                        // and the anonymous listener can only capture effectively final variables.
                        JournalNoteType action = actionNoteType;
                        JournalNoteType result = resultNoteType;
                        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The second argument is passed as the callerID extra: 2 for
                                // cross-out, 3 for action, 4 for result.
                                switch (item.getItemId()) {
                                    case R.id.menu_activeate_note:
                                        setNoteFlagged(true);
                                        return true;
                                    case R.id.menu_inactivate_note:
                                        setNoteFlagged(false);
                                        return true;
                                    case R.id.menu_cross_out:
                                        openTypeEditor(anchor, 2);
                                        return true;
                                    case R.id.menu_action:
                                        openChildTemplate(action, 3);
                                        return true;

                                    case R.id.menu_result:
                                        openChildTemplate(result, 4);
                                        return true;

                                    default:
                                        return false;
                                }
                            }
                        });
                        moreMenu.show();
                    } else {
                        inflater.inflate(R.menu.journal_entry_more_unsigned, moreMenu.getMenu());
                        if (entry.isFlagged()) moreMenu.getMenu().findItem(R.id.menu_activeate_note).setVisible(false);
                        else moreMenu.getMenu().findItem(R.id.menu_inactivate_note).setVisible(false);

                        // Edit and delete follow canEditNote; flagging is always offered.
                        if (canEditNote()) {
                            moreMenu.getMenu().findItem(R.id.menu_edit).setVisible(true);
                            moreMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
                        } else {
                            moreMenu.getMenu().findItem(R.id.menu_edit).setVisible(false);
                            moreMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
                        }

                        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_edit:
                                        // Edit passes callerID 1 to the type editor.
                                        openTypeEditor(anchor, 1);
                                        return true;
                                    case R.id.menu_delete:
                                        showDeleteDialog();
                                        return true;

                                    case R.id.menu_activeate_note:
                                        setNoteFlagged(true);
                                        return true;
                                    case R.id.menu_inactivate_note:
                                        setNoteFlagged(false);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        moreMenu.show();
                    }
                }
            });

            // Re-sends a note whose earlier upload failed
            retryButton.setOnClickListener(new View.OnClickListener() {
                // Holds the entry captured at click time, so later callbacks act on that entry
                // even if the holder is rebound meanwhile.
                private JournalEntry entry;

                // Deletes the stored copy; a null uuid from the callback falls back to the
                // captured entry's uuid.
                final void deleteEntry(UUID uuid) {
                    if (uuid == null) uuid = entry.getUuid();
                    RoomDeleteEntry roomDeleteEntry = new RoomDeleteEntry(context, uuid);
                    roomDeleteEntry.execute();
                }

                // Pins the entry again, redraws, and marks it in Room with the flag true; a null
                // uuid falls back to the entry's uuid.
                final void retrySendEntry(UUID uuid) {
                    entry.setPinned(true);
                    JournalEntryAdapter.this.notifyDataSetChanged();
                    if (uuid == null) uuid = entry.getUuid();
                    RoomManageRetrySendEntries roomManageRetrySendEntries = new RoomManageRetrySendEntries(context, uuid, true);
                    roomManageRetrySendEntries.execute();
                }

                @Override
                public void onClick(View v) {
                    // Captures the holder's current entry into this listener's field before
                    // sending.
                    entry = InternalJournalEntryViewHolder.this.entry;
                    entry.setPinned(false);
                    JournalEntryAdapter.this.notifyDataSetChanged();

                    // Marks the entry in Room with the flag false before the send starts; a retry
                    // callback later sets it back with true.
                    RoomManageRetrySendEntries roomManageRetrySendEntries = new RoomManageRetrySendEntries(context, entry.getUuid(), false);
                    roomManageRetrySendEntries.execute();

                    // Signed notes are resent by signNote and others by createNote; both
                    // completion callbacks do nothing here.
                    if (entry.isSigned()) {
                        JFragmentOrganizer.getInstance().getWorkRequests().signNote(entry.getCreateNoteDto(), new OnSignJournalNoteListener() {
                            @Override
                            public void onSignCompleted(UUID requestUID) {

                            }

                            @Override
                            public void onSignDeleteRequested(UUID requestUID) {
                                deleteEntry(requestUID);
                            }

                            @Override
                            public void onSignRetry(UUID requestUID) {
                                retrySendEntry(requestUID);
                            }
                        });
                    } else {
                        JFragmentOrganizer.getInstance().getWorkRequests().createNote(entry.getCreateNoteDto(), new OnCreateJournalNoteListener() {

                            @Override
                            public void onCreateDeleteRequested(UUID requestUID) {
                                deleteEntry(requestUID);
                            }

                            @Override
                            public void onCreateCompleted(UUID requestUID) {

                            }

                            @Override
                            public void onCreateRetry(UUID requestUID) {
                                retrySendEntry(requestUID);
                            }
                        });
                    }
                }
            });

            relatedNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no related-notes listener is set.
                    if (relatedNotesListener == null) return;
                    relatedNotesListener.onRelatedNotesClick(entry);
                }
            });

            lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupMenu is provided by the base holder.
                    popupMenu.show();
                }
            });

            fileAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Navigation uses the MainActivity nav host; with any other context the tap
                    // does nothing.
                    if (context instanceof MainActivity) {
                        NavController navController = Navigation.findNavController((MainActivity) context, R.id.fNavHostFragment);
                        Bundle bundle = new Bundle();

                        // Exactly one file opens directly with its id, content type and name; zero
                        // or several files open the file list.
                        if (entry.getConnectedFiles().size() == 1) {
                            FileInfoDto file = entry.getConnectedFiles().get(0);
                            bundle.putInt("attachmentID", file.getFileId());
                            bundle.putString("contentType", file.getContentType());
                            bundle.putString("fileName", file.getName());
                            navController.navigate(R.id.fileAttachmentFragment, bundle);
                        } else {
                            bundle.putParcelableArrayList("connectedFiles", (ArrayList) entry.getConnectedFiles());
                            navController.navigate(R.id.journalNoteFileFragment, bundle);
                        }
                    }

                }
            });
        }


        /**
         * Returns false if the entry is highlighted, has its editable flag set, was not created by
         * the resource, or is crossed out. Otherwise unsigned notes may be edited.
         */
        private boolean canEditNote() {

            if (entry.isHighlighted()) return false;
            if (entry.isEditable()) return false;
            if (!entry.isCreatedByResource()) return false;
            if (entry.getCrossedOut() != null) return false;
            if(entry.isSigned()) {
                // Example: a signed note with a younger sibling and no note types gives false; the
                // same note with one note type gives true.
                if( !entry.hasYoungerSibling() || !entry.getNoteTypes().isEmpty())return true;
                return false;
            }

            return true;
        }


        /**
         * Opens the editor for the journal type whose type id equals the entry's type id; if none
         * matches, nothing happens.
         */
        private void openTypeEditor(View anchor, final int callerId) {

            if (journalTypes == null) return;

            FPUtils.findFirst(journalTypes, (element) -> {
                if (entry.getTypeId() == element.getTypeId()) {
                    openNoteEditor(entry, element, anchor, callerId);
                    return true;
                }
                return false;
            });

        }

        private void openChildTemplate(JournalNoteType journalNoteType, int callerId)
        {
            if (journalTypes == null) {
                Logger.logInfoWithTag("JournalEntryAdapter", ": openChildTemplateWithIntent() - journalTypes null");
                return;
            }

            if(itemView.getContext() == null){
                Logger.logInfoWithTag("JournalEntryAdapter", ": openChildTemplateWithIntent() - Missing context");
                return;
            }

            // The journal type is matched by law value here, not by type id as in openTypeEditor.
            var journalType = FPUtils.findFirst(journalTypes, (element) -> entry.getLaw().getValue() == element.getLaw().getValue());
            if (journalType == null) {
                Logger.logInfoWithTag("JournalEntryAdapter", ": openChildTemplateWithIntent() - journalType not found");
                return;
            }

            // The intent carries the journal type's id, not its type id, and the note type's
            // template id.
            final int journalTypeId = journalType.getId();
            final int noteTypeId = journalNoteType.getTemplateId();

            Intent intent = new Intent(itemView.getContext(), JournalActivity.class);
            intent.putExtra("journalTypeId", journalTypeId);
            intent.putExtra("callerID", callerId);
            // Unlike openNoteEditor, the entry itself travels with the intent.
            intent.putExtra("journalEntry", entry);
            intent.putExtra("journalNoteTypeId", noteTypeId);

            // The intent is only handed to intentListener; with no listener nothing is started.
            if (intentListener != null) intentListener.onRequestIntent(addNoteExtras(intent));


        }

        /**
         * Adds the entry's note-view id and the fixed request code that both editor paths share.
         */
        private Intent addNoteExtras(Intent intent){

            intent.putExtra("noteViewDtoId", entry.getNoteView().getID());
            intent.putExtra("request_code", 4122);
            return intent;

         }

        private void openNoteEditor(JournalEntry entry, JournalType journalType, View anchor, final int callerId) {

            if (journalNoteTypes == null) return;


            JournalNoteType journalNoteType;

            // A top-level entry looks up its note type in the adapter's list; a child entry looks
            // in its parent's note types.
            if(entry.getParentId() == null){

                journalNoteType = FPUtils.findFirst(journalNoteTypes, (value) ->
                        value.getTemplateId() == entry.getTemplateId() && value.getNoteTypeId() == journalType.getTypeId());
            }
            else{
                // The parent must be among the shown entries, matched by id against parentId;
                // otherwise the editor does not open.
                var parent = FPUtils.findFirst(JournalEntryAdapter.this.entries, (value) -> value.getId() == entry.getParentId().intValue());

                if (parent == null) return;

                journalNoteType = FPUtils.findFirst(parent.getNoteTypes(), (value) ->
                        value.getTemplateId() == entry.getTemplateId() && value.getNoteTypeId() == journalType.getTypeId());
            }


            // Both lookups need the same template id and note type id; with no match the editor
            // does not open.
            if (journalNoteType == null) return;

            if (anchor.getContext() == null){
                Logger.logInfoWithTag("JournalEntryAdapter", ": requestJournalNoteTypesAndPopulateIntent() - Missing context");
                return;
            }

            final int journalTypeId = journalType.getId();
            final int noteTypeId = journalNoteType.getTemplateId();

            Intent intent = new Intent(anchor.getContext(), JournalActivity.class);
            intent.putExtra("journalTypeId", journalTypeId);
            intent.putExtra("journalNoteTypeId", noteTypeId);
            intent.putExtra("callerID", callerId);
            if (intentListener != null) intentListener.onRequestIntent(addNoteExtras(intent));

        }

        /**
         * Sends the flag change for this entry's id and group; an error shows a toast, and success
         * reloads through refreshListener.
         */
        private void setNoteFlagged(boolean isFlagged) {
            JWorkRequestUtil.getInstance().flagNote(entry.getId(),
                    entry.getGroupId(), isFlagged, new OnNoteFlaggedListener() {
                        @Override
                        public void onFlagError() {
                            ToastUtil.showError(context.getString(R.string.error_flag), LayoutInflater.from(context), context);
                        }

                        @Override
                        public void onFlagSuccess() {
                            // Called without a null check, so refreshListener must be set before a
                            // flag change can succeed.
                            refreshListener.onRefresh();
                        }
                    });

        }


        /**
         * Asks for confirmation before deleting, naming the note by its heading text and creation
         * time.
         */
        public void showDeleteDialog() {
            // Formats the creation time as date plus hours and minutes in the device's default
            // locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.note_delete_alert_heading))
                    .setMessage(Html.fromHtml(Utils.concatToString(context.getResources().getString(R.string.note_delete_alert_top),
                            "<br><br><b>'", heading.getText(),
                            "'<br>", simpleDateFormat.format(entry.getCreated()),
                            "</b><br><br>", context.getResources().getString(R.string.note_delete_alert_bottom))))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes through the work requests, then reloads through
                            // refreshListener, which must be set; cancel just closes the dialog.
                            JFragmentOrganizer.getInstance().getWorkRequests().deleteNote(entry.getId(), new OnDeleteJournalNoteListener() {
                                @Override
                                public void onNoteDeleted() {
                                    Log.d("deleteJournalNote", "noteDeleted");
                                    refreshListener.onRefresh();
                                }
                            });
                        }

                    }).setNegativeButton(R.string.cancel, null).show();
        }

        /**
         * Highlighted entries hide the more button, matching canEditNote, which refuses to edit
         * them.
         */
        @Override
        protected boolean showsMoreButton(){
           return !entry.isHighlighted();
         }

    }


}
