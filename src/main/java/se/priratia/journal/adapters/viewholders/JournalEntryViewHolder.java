package se.priratia.journal.adapters.viewholders;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.journal.components.JournalBadgeView;
import se.priratia.journal.components.JournalEntrySubjectView;
import se.priratia.journal.entities.BlacklistDto;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

/**
 * Wraps and represents a journal entry view.
 */
public class JournalEntryViewHolder extends RecyclerView.ViewHolder {

    /* * *
     * PROTECTED MEMBERS
     * * */
    protected JournalEntry entry;
    /**
     * Holders are reused across entries, so bind must set or reset every view state it touches.
     * Otherwise a previous entry's state carries over.
     */
    protected Context context;

    protected LinearLayout headerLayout;
    protected LinearLayout contentHolder;
    protected JournalBadgeView badge;
    protected TextView heading;
    protected TextView headingTimestamp;
    protected TextView headingNotSigned;

    protected TextView authoredBy;
    protected TextView flaggedNoteText;
    protected TextView signedTimestamp;
    protected TextView descriptionHeading;
    protected LinearLayout saveInfo;
    protected TextView savedTimestamp;
    protected RelativeLayout offlineFilter;
    protected TextView lockedNote;
    protected ImageView moreButton;
    protected ImageView retryButton;
    protected ImageView relatedNotes;
    protected ImageView flagIcon;
    protected ImageView lockIcon;
    protected PopupMenu popupMenu;
    protected boolean summaryMode;
    protected boolean relatedNotesHidden;
    protected TextView fileAttachment;
    protected TextView planBadge;

    protected TextView crossedOut;

    /**
     * Returns the author line built from the name, title and group, using placeholders for missing values.
     *
     * @return The author line.
     */
    private String getAuthorLine() {
        // A null name or group falls back to placeholder strings. A null title becomes an empty
        // string, and a present one is wrapped as "(title)".
        String createdByName = (entry.getCreatedByName() == null) ? context.getResources().getString(R.string.uph_name) : entry.getCreatedByName();
        String createdByTitle = (entry.getCreatedByTitle() == null) ? "" : "(" + entry.getCreatedByTitle() + ")";
        String groupName = (entry.getGroupName() == null) ? context.getResources().getString(R.string.uph_group) : entry.getGroupName();
        return context.getResources().getString(R.string.journal_written_by, createdByName, createdByTitle, groupName);
    }

    /**
     * Returns the occurred timestamp formatted as date and time.
     *
     * @return The occurred timestamp formatted or a placeholder resource string.
     */
    private String getCreatedText() {
        if (entry.getOccurred() == null) {
            return context.getResources().getString(R.string.uph_time);
        }
        return CalendarUtil.format2(entry.getOccurred(), CalendarUtil.DateFormat.DATE_TIME);
    }

    /**
     * Returns a string containing the saved timestamp.
     *
     * @return The saved text.
     */
    private String getSavedText() {
        String created = (entry.getCreated() == null)
                ? context.getResources().getString(R.string.uph_time)
                : CalendarUtil.format2(entry.getCreated(), CalendarUtil.DateFormat.DATE_TIME);
        return context.getResources().getString(R.string.journal_saved, created);
    }

    /**
     * Returns a string containing the signed timestamp.
     *
     * @return The signed text.
     */
    private String getSignedText() {
        String signDate = (entry.getSignedDate() == null)
                ? context.getResources().getString(R.string.uph_time)
                : CalendarUtil.format2(entry.getSignedDate(), CalendarUtil.DateFormat.DATE_TIME);
        return context.getResources().getString(R.string.journal_signed, signDate);
    }


    /**
     * Inflates a journal entry view based on the layout.
     *
     * @param parent The parent view group to hold the inflated layout.
     * @return The inflated view.
     */
    public static View inflateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.journal_entry_view, parent, false);
    }

    /**
     * Constructor.
     *
     * @param context Reference to the context.
     * @param view    The view to wrap.
     */
    public JournalEntryViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.summaryMode = false;
        this.relatedNotesHidden = false;

        bindViews(view);
    }

    private void bindViews(View view) {
        headerLayout = view.findViewById(R.id.llHeader);
        contentHolder = view.findViewById(R.id.llContentHolder);
        badge = view.findViewById(R.id.jbvBadge);
        heading = view.findViewById(R.id.tvHeading);
        headingTimestamp = view.findViewById(R.id.tvHeadingTimestamp);
        headingNotSigned = view.findViewById(R.id.tvHeadingNotSigned);
        authoredBy = view.findViewById(R.id.tvAuthoredBy);
        signedTimestamp = view.findViewById(R.id.tvSignedTimestamp);
        savedTimestamp = view.findViewById(R.id.tvSavedTimestamp);
        planBadge = view.findViewById(R.id.tvPlanBadge);
        // The attachment text view sits inside badge_container, so it is looked up through that
        // container.
        fileAttachment = view.findViewById(R.id.badge_container).findViewById(R.id.tvEditFileAttachment);
        moreButton = view.findViewById(R.id.ivJournalMoreButton);
        descriptionHeading = view.findViewById(R.id.tvDescriptionHeading);
        offlineFilter = view.findViewById(R.id.llOfflineFilter);
        retryButton = view.findViewById(R.id.ivRetryButton);
        relatedNotes = view.findViewById(R.id.ivRelatedNotes);
        flagIcon = view.findViewById(R.id.ivFlag);
        lockIcon = view.findViewById(R.id.ivLock);
        lockedNote = view.findViewById(R.id.tvLockedNote);
        saveInfo = view.findViewById(R.id.llSaveInfo);
        crossedOut = view.findViewById(R.id.tvCrossedOut);
    }

    /**
     * Determines whether the more button should be shown.
     *
     * @return true if the more button should be shown.
     */
    protected boolean showsMoreButton() {
        // Subclasses override this to show the more button. By default it stays hidden.
        return false;
    }

    /**
     * Sets if related notes should be hidden.
     *
     * @param hide set to true to hide or false to show the related notes button.
     */
    public void setRelatedNotesHidden(boolean hide) {
        relatedNotesHidden = hide;
    }

    /**
     * Sets if entry should show in summary mode.
     * In summary mode crossed out entries are not shown as crossed out.
     *
     * @param enabled set to true to show summary mode.
     */
    public void setSummaryMode(boolean enabled) {
        summaryMode = enabled;
    }

    /**
     * Bind data to the view.
     *
     * @param data The data to display.
     */
    public void bind(JournalEntry data) {
        this.entry = data;
        // The header color is set from the law here first. An unsigned entry overrides it further
        // down, so this order must be kept.
        this.headerLayout.setBackgroundColor(
                ContextCompat.getColor(context, LawHelper.getBackgroundColorRes(this.entry.getLaw())));

        this.badge.setCurrentType(this.entry.getLaw());

        // Clears the subject views of the previously bound entry before new ones are added.
        contentHolder.removeAllViews();
        if (entry.getConnectedFiles() != null && entry.getConnectedFiles().size() > 0) {

            fileAttachment.setVisibility(View.VISIBLE);
            if (entry.getConnectedFiles().size() == 1) {
                fileAttachment.setText(entry.getConnectedFiles().get(0).getName());
            } else {
                // Several files show a count instead of a name. For example, 3 files gives "3 "
                // followed by the attached_files string.
                fileAttachment.setText(entry.getConnectedFiles().size() + " " + context.getString(R.string.attached_files));
            }
        } else {
            fileAttachment.setVisibility(View.GONE);
        }

        // A holder is bound again to another entry, so the look of a crossed-out one is cleared
        // first; an entry without subjects keeps it cleared.
        Utils.clearStrikeThrough(authoredBy);
        Utils.clearStrikeThrough(signedTimestamp);
        Utils.clearStrikeThrough(heading);
        Utils.clearStrikeThrough(savedTimestamp);
        Utils.clearStrikeThrough(headingTimestamp);
        crossedOut.setVisibility(View.GONE);
        if (this.entry.getSubjects() != null) {

            // An empty subject list shows a placeholder subject view.
            if (this.entry.getSubjects().size() == 0) {
                JournalEntrySubjectView subjectView = new JournalEntrySubjectView(context);
                this.contentHolder.addView(subjectView);
            }
            for (JournalEntrySubject subject : this.entry.getSubjects()) {
                JournalEntrySubjectView subjectView;
                // Strike-through applies only outside summary mode, on a signed entry, and when
                // both the crossed-out value and its reason are non-null. The header texts are
                // restyled once per subject, with the same result each time.
                if (!summaryMode && (entry.isSigned())
                        && entry.getCrossedOut() != null && entry.getCrossedOutReason() != null) {
                    subjectView = new JournalEntrySubjectView(context, subject, true);

                    Utils.applyStrikeThrough(authoredBy);
                    Utils.applyStrikeThrough(signedTimestamp);


                    Utils.applyStrikeThrough(heading);
                    Utils.applyStrikeThrough(savedTimestamp);
                    Utils.applyStrikeThrough(headingTimestamp);
                    crossedOut.setVisibility(View.VISIBLE);
                } else {
                    subjectView = new JournalEntrySubjectView(context, subject, false);
                }

                this.contentHolder.addView(subjectView);

                // Display a divider if there are more than one subject.
                if (this.entry.getSubjects().size() == 1) {
                    subjectView.hideDivider();
                } else {
                    subjectView.showDivider();
                }
            }
        }

        this.authoredBy.setText(getAuthorLine());

        this.heading.setText(this.entry.getTemplateName());
        this.headingTimestamp.setText(getCreatedText());


        // A signed entry shows the signed timestamp. An unsigned one shows the saved timestamp
        // instead, so exactly one of the two is visible.
        if (this.entry.isSigned()) {
            this.headingNotSigned.setVisibility(View.GONE);
            this.signedTimestamp.setText(getSignedText());
            this.signedTimestamp.setVisibility(View.VISIBLE);
            this.savedTimestamp.setVisibility(View.GONE);
        } else {
            this.headingNotSigned.setVisibility(View.VISIBLE);
            // Hide the sign date and show the save date instead.
            this.signedTimestamp.setVisibility(View.GONE);

            this.savedTimestamp.setText(getSavedText());
            this.savedTimestamp.setVisibility(View.VISIBLE);

            // Entries that haven't been signed yet have a different header color.
            this.headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.unsigned_theme_light));
        }


        // The offline filter is tied to isEditable, and the retry check below reads this
        // visibility, so it must be set first.
        this.offlineFilter.setVisibility(entry.isEditable() ? View.VISIBLE : View.GONE);

        // The retry button is only shown together with the offline filter.
        if (this.offlineFilter.getVisibility() == View.VISIBLE && this.entry.isPinned()) {
            this.retryButton.setVisibility(View.VISIBLE);
        } else {
            this.retryButton.setVisibility(View.GONE);
        }

        if (!this.relatedNotesHidden && this.entry.isNested()) {
            this.relatedNotes.setVisibility(View.VISIBLE);
        } else {
            this.relatedNotes.setVisibility(View.GONE);
        }

        // For a blacklisted user the locked note replaces the content, save info, lock icon and
        // more button.
        if (this.entry.isUserBlacklisted()) {
            this.lockedNote.setVisibility(View.VISIBLE);
            this.contentHolder.setVisibility(View.GONE);
            this.saveInfo.setVisibility(View.GONE);
            this.lockIcon.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
        } else {
            this.lockIcon.setVisibility(View.GONE);
            this.lockedNote.setVisibility(View.GONE);
            this.contentHolder.setVisibility(View.VISIBLE);
            this.saveInfo.setVisibility(View.VISIBLE);
            this.moreButton.setVisibility(showsMoreButton() ? View.VISIBLE : View.GONE);
        }

        // Creates a popup for the lock icon with blacklists if they exist.
        if (!this.entry.isUserBlacklisted() && this.entry.getBlacklist() != null && !this.entry.getBlacklist().isEmpty()) {
            lockIcon.setVisibility(View.VISIBLE);
            ContextThemeWrapper wrapper = new ContextThemeWrapper(itemView.getContext(), R.style.popup_menu_material_theme);
            popupMenu = new PopupMenu(wrapper, lockIcon);
            for (BlacklistDto blacklistDto : this.entry.getBlacklist()) {
                popupMenu.getMenu().add(blacklistDto.getResourceName());
            }
        }

        // Show the content only for active entries.
        if (this.entry.isActive() && !this.entry.isUserBlacklisted()) {
            this.contentHolder.setVisibility(View.VISIBLE);
        } else {
            this.contentHolder.setVisibility(View.GONE);
        }

        // Show the flag icon if the entry is flagged.
        if (this.entry.isFlagged()) {
            this.flagIcon.setVisibility(View.VISIBLE);
        } else {
            this.flagIcon.setVisibility(View.GONE);
        }

        // Show the plan badge if the entry belongs to a plan.
        if (this.entry.getPlanName() != null && !this.entry.getPlanName().isEmpty()) {
            this.planBadge.setVisibility(View.VISIBLE);
            // The badge's tint and text are only set when a plan type is present.
            if (this.entry.getPlanType() != null && !this.entry.getPlanType().isEmpty()) {

                // Uses the same law color as the header's initial background.
                this.planBadge.getBackground().setTint(context.getResources().getColor(LawHelper.getBackgroundColorRes(this.entry.getLaw())));

                // Change the badge text depending on the plan type.
                if (this.entry.getPlanType().equals("healthplan")) {
                    this.planBadge.setText(context.getString(R.string.health_plan) + ": " + this.entry.getPlanName());
                } else if (this.entry.getPlanType().contains("implementationplan")) {
                    this.planBadge.setText(context.getString(R.string.implementation_plan) + ": " + this.entry.getPlanName());
                } else {
                    // If the plan type is not any of the above, just show the plan name.
                    this.planBadge.setText(this.entry.getPlanName());
                }
            }
        } else {
            this.planBadge.setVisibility(View.GONE);
        }

    }
}
