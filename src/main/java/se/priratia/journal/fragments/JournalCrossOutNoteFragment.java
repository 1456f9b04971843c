/*
 * Shows a journal entry read-only and collects a reason for crossing it out, then sends the
 * cross-out request. setUp(bundle) must run before onCreateView, because setUpEntry and
 * setUpHeader read the entry and law type it loads from the journal cache. The done button is
 * gated by isReasonValid, which the text watcher and the connectivity callbacks keep updated. A
 * tap with a valid reason shows loading and sends crossOutNote with entryId and the reason text.
 * On success it sets RESULT_OK, hides loading, closes the fragment and shows a toast; otherwise a
 * toast explains why nothing happened.
 */
package se.priratia.journal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Locale;

import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.components.JournalBadgeView;
import se.priratia.journal.components.JournalEntrySubjectView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.journal.enums.LawType;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.listeners.OnCrossOutJournalNoteListener;
import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.journal.utils.JournalCacheUtil;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class JournalCrossOutNoteFragment extends Fragment implements IBaseFragment {

    private TextInputEditText reasonInput;
    private ToolbarWarningView warningView;
    private JournalHeaderView headerView;
    private ImageView doneButton;
    private JournalBadgeView badgeView;
    private TextView authoredByText;
    private TextView eventDateText;
    private TextView groupText;
    private TextView signedDateText;
    private TextView headingText;
    private LinearLayout contentHolder;
    private JournalEntry entry;
    private int lawTypeValue;
    private int entryId;
    /**
     * The only thing that decides whether a done tap sends the request; the button stays clickable
     * either way and only its alpha signals the state.
     */
    private boolean isReasonValid;
    private ScrollView scrollView;

    public JournalCrossOutNoteFragment() {}

    private void navigateBack() {
        JournalActivity activity = (JournalActivity) getActivity();

        if (activity != null) {
            activity.closeFragment();
        }
    }

    /**
     * Dimming alone does not block taps: the click handler checks isReasonValid and shows a
     * warning toast instead.
     */
    private void disableDone() {
        isReasonValid = false;
        doneButton.setAlpha(0.5f);
    }

    private void enableDone() {
        isReasonValid = true;
        doneButton.setAlpha(1.0f);
    }

    private void setUpHeader() {
        headerView.setCurrentType(LawType.valueOf(lawTypeValue));
        headerView.setHeading(getResources().getString(R.string.journal_cross_out_note_header));
        headerView.setSubHeading(LawHelper.getLawName(LawType.valueOf(lawTypeValue)));
        headerView.setOnJournalHeaderCancelListener(new OnJournalHeaderCancelListener() {
            @Override
            public void cancel() { navigateBack(); }
        });

        // disable done button
        disableDone();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks can arrive after the fragment is detached, and the branches below need
                // the activity or its context.
                if (getActivity() == null) return;

                if (isReasonValid) {
                    String reasonText = reasonInput.getText() == null ?
                        null : reasonInput.getText().toString();

                    // show "loading modal"
                    ((JournalActivity) getActivity()).showLoading();

                    // The note is identified only by entryId, copied from the cached entry in
                    // setUp.
                    JFragmentOrganizer
                        .getInstance()
                        .getWorkRequests()
                        .crossOutNote(entryId, reasonText, new OnCrossOutJournalNoteListener() {
                            @Override
                            public void onNoteCrossedOut() {
                                // The response may arrive after the fragment has left its
                                // activity, so the activity is fetched again and a null result
                                // drops the success handling.
                                JournalActivity activity = (JournalActivity) getActivity();
                                if (activity == null) return;

                                // report success to the calling activity
                                activity.setResult(android.app.Activity.RESULT_OK);

                                // cancel "loading modal"
                                activity.hideLoading();

                                // navigate back to journal screen
                                navigateBack();

                                // show crossout toast
                                ToastUtil.showToast(
                                    activity.getResources().getString(R.string.note_crossed_out),
                                    activity.getLayoutInflater(),
                                    activity);
                            }
                        });

                } else {

                    // no valid reason yet: tell the user why the note can't be crossed out

                    if (!ConnectivityUtil.getInstance().isConnected()) {
                        // Being offline takes priority over a blank reason; the return keeps it to
                        // a single toast.
                        ToastUtil.showToast(
                            getString(R.string.journal_offline_edit_information),
                            getLayoutInflater(),
                            getContext());
                        return;
                    }

                    ToastUtil.showToast(
                        getString(R.string.journal_cross_out_reason_threshold_warning),
                        getLayoutInflater(),
                        getContext());
                }
            }
        });
    }

    /**
     * Fills the read-only view of the entry; needs entry and lawTypeValue from setUp, and the
     * context is passed in for building the subject rows.
     */
    private void setUpEntry(Context context) {

        // set badge
        badgeView.setCurrentType(LawType.valueOf(lawTypeValue));

        // set dates
        eventDateText.setText(
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(entry.getOccurred()));
        signedDateText.setText(
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(entry.getSignedDate()));

        // set body
        contentHolder.removeAllViews();

        for (JournalEntrySubject row : entry.getSubjects()) {
            JournalEntrySubjectView subjectView = new JournalEntrySubjectView(context, row, false);
            contentHolder.addView(subjectView);

            // Dividers separate rows only when there is more than one: a single subject hides its
            // divider, while with three subjects every row shows one.
            if (entry.getSubjects().size() == 1) {
                subjectView.hideDivider();
            } else {
                subjectView.showDivider();
            }
        }

        // set group
        groupText.setText(entry.getGroupName());

        // set authored by
        authoredByText.setText(
            Utils.concatToString(
                entry.getCreatedByName(),
                " (",
                entry.getCreatedByTitle(),
                ")"));

        // set heading
        headingText.setText(entry.getTemplateName());
    }

    private void setUpReasonWatcher() {
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs on every edit of the reason field, recomputing the done state before telling
            // the activity the input changed.
            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() == null) return;

                // Order matters: updateDoneState may enable the button for a non-blank reason, and
                // the offline check right after overrides it so no request can be sent while
                // offline.
                updateDoneState();
                if (!((JournalActivity) getActivity()).isOnline()) disableDone();

                ((JournalActivity) getActivity()).onInputChanged();
            }
        });
    }

    /**
     * A reason counts as valid when the field has text that Utils.isBlank does not reject; any
     * other text leaves the button disabled.
     */
    private void updateDoneState() {
        if ((reasonInput.getText() != null) &&
            !Utils.isBlank(reasonInput.getText().toString())) {
            enableDone();
        }
        else {
            disableDone();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// FRAGMENT LIFECYCLE

    @Override
    public void setUp(Bundle bundle) {
        // Bundle.getInt yields 0 for a missing key, so both lookups rely on the caller having put
        // "noteViewDtoId" and "journalTypeId".
        entry = JournalCacheUtil.getEntry(bundle.getInt("noteViewDtoId"));
        lawTypeValue = JournalCacheUtil.getJournalType(bundle.getInt("journalTypeId")).getLaw().getValue();
        entryId = entry.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logInfoWithTag("JournalCrossoutNoteFragment", "---> onCreate");
    }

    @Override
    public void onInternetConnected() {
        // Connectivity callbacks can arrive before the view exists; they are ignored then, and
        // onCreateView applies the offline state itself.
        if (warningView == null) return;

        warningView.setVisibility(View.GONE);

        // Coming back online re-enables done only if the current reason is non-blank.
        updateDoneState();
    }

    @Override
    public void onInternetDisconnected() {
        if (warningView == null) return;

        warningView.setVisibility(View.VISIBLE);
        warningView.setLastUpdatedTime(MainApp.getInstance().getDisconnectTime());

        // Being offline disables done whatever the reason text; afterTextChanged keeps it disabled
        // while the user types.
        disableDone();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // All views must be bound before the setUp calls below, which use them directly.
        View root = inflater.inflate(R.layout.journal_cross_out_note, container, false);

        // get views
        warningView = root.findViewById(R.id.tbWarning);
        reasonInput = root.findViewById(R.id.etReason);
        headerView = root.findViewById(R.id.jhvHeaderView);
        doneButton = root.findViewById(R.id.ivDone);
        badgeView = root.findViewById(R.id.jbvBadge);
        authoredByText = root.findViewById(R.id.tvAuthoredBy);
        eventDateText = root.findViewById(R.id.tvEventDate);
        groupText = root.findViewById(R.id.tvGroup);
        signedDateText = root.findViewById(R.id.tvSignedDate);
        scrollView = root.findViewById(R.id.crossOutScrollView);
        contentHolder = root.findViewById(R.id.llContentHolder);
        headingText = root.findViewById(R.id.tvCrossOutHeading);

        // Header setup also starts the done button disabled, so a new screen needs a reason before
        // it can submit.
        setUpHeader();
        setUpEntry(getContext());
        setUpReasonWatcher();

        // set up internet
        if (!((JournalActivity) getActivity()).isOnline()) onInternetDisconnected();

        // scroll to the bottom when the keyboard appears
        root.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Compares the window's root view with this fragment's root; a difference
                    // above 200 dp is taken as the soft keyboard being shown.
                    int heightDiff = root.getRootView().getHeight() - root.getHeight();

                    if (!(getContext() == null) &&
                        heightDiff > Utils.dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                        // This runs on every layout pass, so the scroll repeats as long as the
                        // height gap stays above the threshold.
                        scrollView.smoothScrollTo(0, scrollView.getMaxScrollAmount());
                    }
                }
            });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logInfoWithTag("JournalCrossoutNoteFragment", "---> onDestroy");
    }
}
