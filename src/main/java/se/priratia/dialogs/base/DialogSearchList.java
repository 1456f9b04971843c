/*
 * Inflates a search field above a RecyclerView whose adapter comes from createAdapter. It fetches
 * three activity-scoped view models for subclasses to use. A tap on OK marks the dialog answered
 * and tells the listener onDismissed(null). Any other end (cancel, back, tap outside) reaches
 * onDestroy unanswered, which tells the listener cancel once. The answered flag keeps the two
 * paths from both firing.
 */
package se.priratia.dialogs.base;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.JournalFilterViewModel;
import se.priratia.viewmodels.JournalViewModel;
import se.priratia.viewmodels.SearchDialogViewModel;

/**
 * A checklist with a search field above it. The subclass gives the list's adapter (filtered by the
 * search text when it is Filterable); OK tells the listener onDismissed, cancel and back tell it
 * cancel. The view models are the activity's, shared with the screen that opened the dialog.
 */
public abstract class DialogSearchList extends DialogFragment {

    protected SearchDialogViewModel searchDialogViewModel;
    protected JournalFilterViewModel spinnerViewModel;
    protected JournalViewModel journalViewModel;
    /**
     * A raw type: onDismissed is always called with null, so no type argument is needed.
     */
    private OnDialogDismissedListener dismissedListener;
    private boolean answered;

    protected abstract String getSubtitle();

    protected abstract RecyclerView.Adapter createAdapter();

    public void setOnDialogDismissedListener(OnDialogDismissedListener listener) {
        this.dismissedListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The activity's provider gives back the instances the opening screen already holds, so
        // choices made in the list are visible there.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        searchDialogViewModel = provider.get(SearchDialogViewModel.class);
        spinnerViewModel = provider.get(JournalFilterViewModel.class);
        journalViewModel = provider.get(JournalViewModel.class);

        View rootView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_search_list, null);
        RecyclerView list = rootView.findViewById(R.id.rvSearchList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        final RecyclerView.Adapter adapter = createAdapter();
        list.setAdapter(adapter);
        EditText search = rootView.findViewById(R.id.etSearchList);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An adapter that is not Filterable keeps showing all rows whatever is typed.
                if (adapter instanceof Filterable) {
                    ((Filterable) adapter).getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(rootView)
                .setPositiveButton(R.string.ok_upper, (dialog, which) -> {
                    // Set before the listener call, so onDestroy later sees the dialog as answered
                    // and does not add a cancel.
                    answered = true;
                    if (dismissedListener != null) {
                        dismissedListener.onDismissed(null);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (getSubtitle() != null) {
            builder.setMessage(getSubtitle());
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // Cancel, back and a tap outside all end here without an answer.
        boolean recreating = getActivity() != null && getActivity().isChangingConfigurations();
        // During a configuration change the dialog is rebuilt, so no answer has been given yet and
        // cancel is held back. answered is set first so cancel fires at most once.
        if (!answered && !recreating && dismissedListener != null) {
            answered = true;
            dismissedListener.cancel();
        }
        super.onDestroy();
    }
}
