/*
 * Renders one card per journal subject in a RecyclerView and turns each card's data into editable
 * widgets: a search-word picker with inline filtering and chips, and answer inputs built at bind
 * time for radio questions, free text, numbers and fractions. The adapter holds the subject list,
 * the validation flag and the listeners. Each view holder reads its subject on bind, rebuilds its
 * input area from scratch, and writes every edit straight back into the subject and its data
 * object. After each edit the holder recomputes validity across all subjects, tells the validation
 * listener, and, when a fragment is set, notifies the hosting JournalActivity that data changed.
 * The fragment, listener and phrase texts come in through setters after construction, and
 * requestValidation rebinds every row with error labels under invalid inputs.
 */
package se.priratia.journal.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import se.priratia.journal.JournalActivity;
import se.priratia.journal.components.JournalSearchView;
import se.priratia.journal.components.JournalSearchWordChipView;
import se.priratia.journal.dialogs.DialogSelectSearchWordJournal;
import se.priratia.journal.entities.JournalSubjectDataDate;
import se.priratia.journal.entities.JournalSubjectDataDynamicSearchWord;
import se.priratia.journal.entities.JournalSubjectDataNumber;
import se.priratia.journal.entities.JournalSubjectDataSingleQuestion;
import se.priratia.journal.entities.JournalSubjectDataText;
import se.priratia.journal.fragments.JFragmentOrganizer;
import se.priratia.journal.fragments.JournalSelectPhraseTextFragment;
import se.priratia.journal.fragments.JournalSelectSearchWordFragment;
import se.priratia.journal.fragments.JournalWriteNoteFragment;
import se.priratia.journal.interfaces.IJournalSubjectTypeWithDataHandler;
import se.priratia.journal.listeners.OnAllComponentsValidatedListener;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.listeners.OnJournalSearchWordSelectedListener;
import se.priratia.journal.utils.PhraseTextUtil;
import se.priratia.journal.viewmodel.JournalSearchWord;
import se.priratia.journal.viewmodel.JournalSubject;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.PhraseText;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

/**
 * Rows share the adapter's subject list, so validity checks made from any holder look at every
 * subject, not just the one bound to that row.
 */
public class JournalSubjectAdapter extends RecyclerView.Adapter<JournalSubjectAdapter.JournalSubjectViewHolder> {
    /**
     * Backing list, one row per entry; getItemCount and the validity checks read it directly, so
     * it must be non-null by the time the RecyclerView asks for items.
     */
    private List<JournalSubject> subjects;
    /**
     * Host screen; when non-null, each edit reaches its activity, cast to JournalActivity, to
     * report a data change. Null just skips that report.
     */
    private JournalWriteNoteFragment fragment;
    /**
     * Receives onAllValidated or onNotAllValidated from the holders. It is called without a null
     * check on every bind, so it has to be set before the first row binds.
     */
    private OnAllComponentsValidatedListener validatedListener;
    /**
     * Candidate phrases for the suggestion button; while null, rows leave that button's visibility
     * as it was.
     */
    private List<PhraseText> phraseTexts;

    /**
     * Set by requestValidation and cleared nowhere else in this class; while true, every bind adds
     * error labels under invalid subjects.
     */
    private boolean validationRequested;
    /**
     * Passed to both picker screens in their bundles and used to match phrase texts to a subject.
     */
    JournalType journalType;

    /**
     * Only the list and journal type are kept here; the fragment, validation listener and phrase
     * texts must be supplied through their setters before rows bind.
     */
    public JournalSubjectAdapter(List<JournalSubject> subjects, JournalType journalType, int mode) {
        Log.d("JournalSubjectADR", "Constructor() : REF = " + this.toString());
        this.subjects = subjects;
        this.journalType = journalType;
        this.validationRequested = false;
    }


    /**
     * True when some subject has a non-null value that is either non-blank or comes with a
     * non-empty set of selected ids. For example, value "" with selected ids {5} counts, but a
     * null value with {5} does not, because the null check is applied first.
     */
    public boolean hasAnyAnsweredSubject() {
        if (subjects == null) {
            return false;
        }

        return FPUtils.anyMatch(subjects, s ->
                s != null && s.getValue() != null && (!Utils.isBlank(s.getValue())
                        || (s.getSelectedIds() != null && !s.getSelectedIds().isEmpty()))
        );
    }


    /**
     * Rebinding every row is what puts the error labels in place, since they are only added while
     * inputs are being built.
     */
    public void requestValidation() {
        validationRequested = true;
        notifyDataSetChanged();
    }

    /**
     * Complete only when every subject in the list passes its own isValid check.
     */
    public boolean allSubjectsComplete() {
        return FPUtils.allMatch(subjects, JournalSubject::isValid);
    }


    @Override
    public void onBindViewHolder(@NonNull JournalSubjectViewHolder holder, int position) {
        // Each bind rebuilds the row's labels, selection chips and input area from the subject at
        // this position.
        holder.updateViewHolder2(subjects.get(position));
    }


    @Override
    @NonNull
    public JournalSubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.journal_subject_view, parent, false);
        // The parent's context is kept by the holder for building widgets and resolving resources.
        return new JournalSubjectViewHolder(parent.getContext(), view);
    }


    @Override
    public int getItemCount() {
        return subjects.size();
    }



    /**
     * Optional; without it edits still update the subject but no data-changed call is made.
     */
    public void setFragment(JournalWriteNoteFragment fragment) {
        this.fragment = fragment;
    }

    public void setValidatedListener(OnAllComponentsValidatedListener listener) {
        this.validatedListener = listener;
    }

    public void setPhraseTexts(List<PhraseText> phraseTexts) {
        this.phraseTexts = phraseTexts;
    }




    /**
     * Holds one subject row. Its view references and listeners are set up once in the constructor,
     * while the subject, selection and input widgets are replaced on each bind through
     * updateViewHolder2.
     */
    public class JournalSubjectViewHolder extends RecyclerView.ViewHolder {
        /**
         * The single error label currently added to the input area; addErrorMessage replaces it so
         * a row never shows two.
         */
        TextView errorView;
        private TextView searchWordLabel;
        private TextView searchWordErrorView;
        /**
         * Typing here filters the search-word list, and its focus state drives the expand and
         * collapse of that list.
         */
        private JournalSearchView searchView;

        /**
         * Result list under the search field, hidden until the field gains focus.
         */
        private RecyclerView searchWordList;

        JournalSubject subject;

        private Context         context;
        private JournalSearchWordAdapter searchWordAdapter;
        /**
         * Flat list of all words the bound subject offers, rebuilt on each bind from the subject's
         * nested search words.
         */
        private List<JournalSearchWord> searchWords;

        private LinearLayout searchWordPart;

        private Button searchWordButton;
        private Button phraseTextButton;
        private TextView labelView;

        private TextView helpView;

        private LinearLayout noteContainer;

        private LinearLayout selectedWordsLayout;

        /**
         * Ids of the chosen words, taken from the subject on each bind; chips, filtering, the
         * max-count check and the picker screen all read it.
         */
        private Set<Integer> selectedIds;


        /**
         * Views are bound and listeners attached once here; the listeners read the subject and
         * selection fields at event time, so they always act on whatever subject was bound last.
         */
        public JournalSubjectViewHolder(Context context, View view) {
            super(view);
            Log.d("JournalSubjectVH", "Constructor() : REF = " + this.toString());
            this.context = context;

            bindViews(view);
            setupListeners();
        }


        /**
         * Animates the switch over 250 ms. beginDelayedTransition on the root view records the
         * current layout so the visibility changes below animate across the whole screen rather
         * than only inside this row.
         */
        private void setSearchExpanded(boolean expanded) {

            TransitionSet transition = new AutoTransition()
                    .setDuration(250)
                    .setInterpolator(new AccelerateDecelerateInterpolator());

            ViewGroup root = (ViewGroup) itemView.getRootView();
            TransitionManager.beginDelayedTransition(root, transition);

            if (expanded) {
                // — expanded mode —
                searchWordList.setVisibility(View.VISIBLE);

                helpView.setVisibility(View.GONE);

            } else {
                // — collapsed / default mode —
                searchWordList.setVisibility(View.GONE);

                helpView.setVisibility(View.VISIBLE);

                // Collapsing drops the typed query and the current results, so reopening starts
                // with an empty list until three characters are typed.
                searchView.clearText();
                searchWordAdapter.setSearchWords(new ArrayList<>(), true);

                Utils.hideKeyboard(context, itemView);
            }
        }


        private void setupListeners() {

            // Opens the full picker seeded with a copy of the current selection. The chosen set is
            // written into the subject, and the chips show it once the row binds again, since each
            // bind re-reads the subject's selected ids.
            searchWordButton.setOnClickListener(v -> {

                Bundle bundle = new Bundle();
                bundle.putSerializable("journalType", journalType);
                bundle.putSerializable("journalSubject", subject);
                bundle.putIntegerArrayList("initialSelection", new ArrayList<>(selectedIds));

                JournalSelectSearchWordFragment fragment = (JournalSelectSearchWordFragment) JFragmentOrganizer
                        .getInstance().showFragment(8, bundle, true);

                fragment.setDoneListener(set -> subject.setSelectedIds(set));
            });


            // Opens the phrase picker for this subject; each chosen phrase is appended to the
            // row's text inputs through appendToTextInputs.
            phraseTextButton.setOnClickListener(v -> {

                Bundle bundle = new Bundle();
                bundle.putSerializable("journalType", journalType);
                bundle.putSerializable("journalSubject", subject);

                JournalSelectPhraseTextFragment fragment = (JournalSelectPhraseTextFragment)
                        JFragmentOrganizer.getInstance().showFragment(9, bundle, true);

                fragment.setListener(this::appendToTextInputs);
            });


            // Gaining focus expands the result list and hides the help text; losing focus
            // collapses the list and clears the query.
            searchView.setOnFocusChangeListener(
                    (v, hasFocus) -> setSearchExpanded(hasFocus)
            );


            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    // Trimmed queries under three characters clear the results instead of
                    // filtering: "ab " trims to "ab", length 2, so the list empties.
                    String query = s.toString().trim();

                    if (query.length() < 3) {
                        searchWordAdapter.setSearchWords(new ArrayList<>(), true);
                        return;
                    }

                    filterSearchWords(query);
                }
            });

        }



        /**
         * Case-insensitive substring match on either name or code, skipping words already
         * selected. For example, query "Pul" becomes "pul" and matches a word named "Puls" or one
         * whose code contains "pul", unless that word's id is already in selectedIds.
         */
        private void filterSearchWords(String query) {
            String q = query.toLowerCase();

            List<JournalSearchWord> filtered = FPUtils.filter(searchWords, w -> {
                boolean matchName = w.getName().toLowerCase().contains(q);
                boolean matchCode = w.getCode().toLowerCase().contains(q);
                return !selectedIds.contains(w.getWordId())
                        && (matchName || matchCode);
            });

            searchWordAdapter.setSearchWords(filtered, true);
        }





        /**
         * Clears the input area and rebuilds it from the subject's data; handleData dispatches to
         * the handler method for the subject's data kind.
         */
        private void rebuildDynamicInputs() {
            noteContainer.removeAllViews();

            if (phraseTexts != null) {
                List<PhraseText> candidates = PhraseTextUtil.findMatches(phraseTexts, subject, journalType);
                // The suggestion button shows only when at least one phrase matches this subject
                // and journal type.
                boolean hasSuggestions = candidates.size() > 0;
                phraseTextButton.setVisibility(hasSuggestions ? View.VISIBLE : View.GONE);
            }

            subject.handleData(new IJournalSubjectTypeWithDataHandler() {
                @Override
                public void onDynamicSearchWord(JournalSubjectDataDynamicSearchWord data) {

                    // A missing type adds no input; the check also keeps the string switch below
                    // from receiving null, which would throw.
                    if (data.getType() == null) {
                        return;
                    }

                    // "number" and "text" share one builder that varies width and input type,
                    // "numberfractional" gets the two-field fraction row, and any other type adds
                    // nothing.
                    switch (data.getType()) {
                        case "number":
                            addDynamicInput(data);
                            break;
                        case "text":
                            addDynamicInput(data);
                            break;
                        case "numberfractional":
                            addFractionInput(data);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSingleQuestion(JournalSubjectDataSingleQuestion data) {
                    addSingleQuestion(data);
                    // Reported once the widget exists, so the listener hears the state of a
                    // freshly built row; dynamic search-word inputs do not make this call.
                    maybeReportValidation();
                }

                // Date data adds no widget to the input area.
                @Override
                public void onDate(JournalSubjectDataDate data) {
                }

                @Override
                public void onText(JournalSubjectDataText data) {
                    addTextAnswer(data);
                    maybeReportValidation();
                }

                @Override
                public void onNumber(JournalSubjectDataNumber data) {
                    addNumberAnswer(data);
                    maybeReportValidation();
                }
            });
        }


        /**
         * Rebuilds the chip row from scratch. Selected words are found by filtering the flattened
         * list, so chips follow that list's order and an id with no matching word gets no chip;
         * the filtered words are also stored on the subject.
         */
        private void refreshSelectedChips() {
            selectedWordsLayout.removeAllViews();

            List<JournalSearchWord> selectedWords = FPUtils.filter(
                    searchWords,
                    w -> selectedIds.contains(w.getWordId())
            );

            subject.setSelectedSearchWords(selectedWords);


            // Only logged; chips are still built below with that context.
            if (selectedWordsLayout.getContext() == null) {
                Logger.logInfoWithTag("JournalSubjectVH", ": updateSelectedSearchWords() - Missing context");
            }

            for (JournalSearchWord word : selectedWords) {
                JournalSearchWordChipView chip = new JournalSearchWordChipView(selectedWordsLayout.getContext());

                chip.setCode(word.getCode());
                chip.setTitle(word.getName());
                if (word.getUnit() != null) {
                    chip.setUnit("[" + word.getUnit() + "]");
                }
                // Required words get no close button, so they cannot be removed through their
                // chip.
                if (word.isRequired()) {
                    chip.hideCloseButton();
                }

                // Closing drops the id and rebuilds all chips, which also re-runs the limit check
                // and validation.
                chip.setOnJournalSearchWordChipCloseListener(() -> {
                    selectedIds.remove(word.getWordId());
                    refreshSelectedChips();
                });

                selectedWordsLayout.addView(chip);
            }

            // Once the selection reaches the subject's maximum the search field is disabled and
            // dimmed. For example, a maximum of 3 with 3 ids selected disables it, and removing
            // one chip enables it again; a null maximum means no cap.
            if (selectedIds != null && subject.getMaxSearchWords() != null && selectedIds.size() >= subject.getMaxSearchWords()) {
                searchView.setEnabled(false);
                searchView.setAlpha(0.5f);
            } else {
                searchView.setEnabled(true);
                searchView.setAlpha(1f);
            }

            // Each chip rebuild re-evaluates validity, so the listener is called on every bind as
            // well as on every add or remove.
            updateValidationState();
        }

        /**
         * The section hides when the selection type is DISABLED, but the selection, chips and
         * limit error below are still refreshed either way.
         */
        private void updateSearchWordSection() {
            searchWordPart.setVisibility(
                    subject.getSelectionType() == JournalSubject.SearchWordSelectionType.DISABLED
                            ? View.GONE
                            : View.VISIBLE
            );

            // Must run before loadSearchWords, which builds the chips from this selection.
            selectedIds = subject.getSelectedIds();
            searchWordErrorView.setVisibility(View.GONE);

            loadSearchWords();

            // The limit error appears only after validation was requested, and its message is
            // formatted with the subject's minimum count.
            if (validationRequested && !subject.isWithinSearchWordLimits()) {
                String message = context.getResources().getString(R.string.journal_search_word_validation_error,
                        subject.getMinSearchWords());
                searchWordErrorView.setText(message);
                searchWordErrorView.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Checks every subject, not just this row's, and reports the combined result.
         */
        private void reportValidationState() {
            if (allSubjectsComplete()) {
                validatedListener.onAllValidated();
            } else {
                validatedListener.onNotAllValidated();
            }
        }


        /**
         * An invalid row reports not-all-validated straight away; only a valid row triggers the
         * scan over all subjects.
         */
        private void updateValidationState() {
            if (subject.isValid()) {
                reportValidationState();
            } else {
                validatedListener.onNotAllValidated();
            }
        }


        /**
         * Keeps the subject's value in step with the two fraction parts held in data.
         */
        private void updateFractionAnswer(JournalSubjectDataDynamicSearchWord data){

            if (data.getNumerator() != null && data.getDenominator() != null
                    && !data.getNumerator().isEmpty() && !data.getDenominator().isEmpty()) {
                // The two parts are pasted in as typed, without quotes. Numerator "3" and
                // denominator "4" give {"Numerator":3,"Denominator":4}. While either part is still
                // null, the subject's value is left as it was; a cleared part clears it.
                String value =  "{\"Numerator\":" + data.getNumerator().concat(",").concat("\"Denominator\":").concat(data.getDenominator()).concat("}");
                subject.setValue(value);
            } else if ("".equals(data.getNumerator()) || "".equals(data.getDenominator())) {
                subject.setValue(null);
            }
        }

        /**
         * Builds one radio button per answer in a RadioGroup. The group gives each child added
         * without an id a generated one, which the checked-id lookup and check() below depend on.
         */
        private void addSingleQuestion(JournalSubjectDataSingleQuestion data) {

            RadioGroup radioGroup = new RadioGroup(context);
            List<JournalSubjectDataSingleQuestion.Answer> answers = data.getAnswers();

            if (answers != null) {
                for (JournalSubjectDataSingleQuestion.Answer answer : answers) {
                    TextView tv = new RadioButton(context);

                    // Each button gets the standard margin on both sides and wraps its own text.
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    int marginHorizontal = (int) context.getResources().getDimension(R.dimen.margin_standard);
                    lp.setMargins(marginHorizontal, 0, marginHorizontal, 0);

                    tv.setText(answer.getText());
                    radioGroup.addView(tv, lp);

                }

                // Maps the checked id back to the button's position and stores it as the selected
                // index; checking the third button stores 2.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);

                        if (child.getId() == checkedId) {
                            data.setSelectedIndex(i);
                            break;
                        }
                    }

                    updateValidationState();
                    removeErrorMessage();
                });
            }

            // A stored answer is restored only when its text is set and its index is in range. The
            // listener is already attached, so check() here fires it, which rewrites the same
            // index and reports validation.
            int i = data.getSelectedIndex();
            String selectedText = data.getSelectedText();

            if (selectedText != null) {

                if (i >= 0 && i < radioGroup.getChildCount()) {
                    View v = radioGroup.getChildAt(i);
                    if (v != null) {
                        radioGroup.check(v.getId());
                    }
                }
            }

            noteContainer.addView(radioGroup);

            // Added after the group, so the error label sits below the answers.
            if (validationRequested) {
                if (!subject.isValid()) {
                    addErrorMessage(R.string.journal_radio_input_validation_error);
                }
            }
        }

        /**
         * Multi-line free-text field bound to the subject's value and the data's text.
         */
        private void addTextAnswer(JournalSubjectDataText data){

            TextInputEditText textAnswer = new TextInputEditText(context);

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
            int sideMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard);

            params.setMargins(sideMargin, topMargin, sideMargin, 0);
            textAnswer.setLayoutParams(params);
            textAnswer.setMinLines(5);
            textAnswer.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
            textAnswer.setGravity(Gravity.TOP);
            textAnswer.setPadding(topMargin, topMargin, topMargin, topMargin);

            // The saved text is set before the watcher is attached, so restoring it neither writes
            // back nor reports a change.
            if (data != null && data.getText() != null) {
                textAnswer.setText(data.getText());
            }

            textAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) Utils.hideKeyboard(context, textAnswer);
                }
            });


            textAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change writes the same string to both subject and data, then re-checks
                    // validity and drops any error label, even while the text is still invalid.
                    subject.setValue(s.toString());
                    data.setText(s.toString());

                    updateValidationState();

                    removeErrorMessage();

                    if (fragment == null) {
                        return;
                    }

                    // The host activity is cast to JournalActivity here, so the fragment must sit
                    // in one for this call to work.
                    JournalActivity activity = (JournalActivity) fragment.getActivity();
                    activity.onDataChanged();
                }
            });

            noteContainer.addView(textAnswer);
            if (validationRequested) {
                if (!subject.isValid()) {
                    addErrorMessage(R.string.journal_text_input_validation_error);
                }
            }
        }


        /**
         * Single-line field for numeric data; it follows the same write-back and validation path
         * as the text field, storing the string in the data's value.
         */
        private void addNumberAnswer(JournalSubjectDataNumber data){

            TextInputEditText numberAnswer = new TextInputEditText(context);

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
            int sideMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard);

            params.setMargins(sideMargin, topMargin, sideMargin, 0);
            numberAnswer.setLayoutParams(params);
            numberAnswer.setMinLines(1);
            numberAnswer.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
            numberAnswer.setGravity(Gravity.TOP);
            numberAnswer.setPadding(topMargin, topMargin, topMargin, topMargin);

            // Set before the watcher is attached, like the text field, so the initial value isn't
            // written back.
            if (data != null && data.getValue() != null) {
                numberAnswer.setText(data.getValue());
            }

            numberAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) Utils.hideKeyboard(context, numberAnswer);
                }
            });


            numberAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    subject.setValue(s.toString());
                    data.setValue(s.toString());

                    updateValidationState();

                    removeErrorMessage();


                    if (fragment == null) {
                        return;
                    }

                    JournalActivity activity = (JournalActivity) fragment.getActivity();
                    activity.onDataChanged();
                }
            });

            noteContainer.addView(numberAnswer);

            if (validationRequested) {
                if (!subject.isValid()) {
                    addErrorMessage(R.string.journal_text_input_validation_error);
                }
            }
        }


        /**
         * Any earlier label is removed first, so at most one error label is shown; the text size
         * is read as pixels from a dimension resource.
         */
        private void addErrorMessage(@StringRes int errorMessage) {
            removeErrorMessage();

            errorView = new TextView(context);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
            int sideMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard);

            params.setMargins(sideMargin, topMargin, sideMargin, 0);
            errorView.setLayoutParams(params);
            errorView.setTextColor(ContextCompat.getColor(context,R.color.red_crimson));
            errorView.setText(errorMessage);


            errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension((R.dimen.size_text_small_12)));
            noteContainer.addView(errorView);
        }

        /**
         * Removing a view that is no longer in the container has no effect, so repeated calls
         * after every keystroke do no harm to the layout.
         */
        private void removeErrorMessage() {
            if (errorView != null) noteContainer.removeView(errorView);
        }

        /**
         * Builds a horizontal row holding one input whose width depends on the data type: with
         * weightSum 1, a weight of 0.5 makes a number field half the row and a weight of 1 makes a
         * text field the full row.
         */
        private void addDynamicInput(JournalSubjectDataDynamicSearchWord data){
            TextInputEditText textInput = new TextInputEditText(context);
            // Width 0 lets the weight set the field's width.
            LinearLayout.LayoutParams textInputParams = new LinearLayout.LayoutParams(0 ,ViewGroup.LayoutParams.WRAP_CONTENT);
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
            int sideMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard);
            textInputParams.setMargins(sideMargin, topMargin, sideMargin, 0);

            LinearLayout container = new LinearLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.HORIZONTAL);

            container.addView(textInput);

            container.setWeightSum(1);
            // Only "number" and "text" are sent here by rebuildDynamicInputs, which has already
            // ruled out a null type.
            switch (data.getType()) {
                case "number": {
                    textInput.setMinLines(1);
                    // Numeric keyboard that also accepts a decimal point and a sign.
                    textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    textInputParams.weight = 0.5F;

                    break;
                }
                case "text": {
                    textInput.setMinLines(5);
                    textInputParams.weight = 1;
                    break;
                }
                default: {
                    textInput.setMinLines(5);
                    break;
                }
            }

            textInput.setLayoutParams(textInputParams);
            textInput.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
            textInput.setGravity(Gravity.TOP);
            textInput.setPadding(topMargin, topMargin, topMargin, topMargin);


            // Saved text is restored before the watcher is attached, so it is not written back.
            if (data.getText() != null) {
                textInput.setText(data.getText());
            }

            textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) Utils.hideKeyboard(context, textInput);
                }
            });

            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The raw typed string becomes the subject's value; the validity check and
                    // change report follow as for the other fields.
                    subject.setValue(s.toString());
                    data.setText(s.toString());

                    updateValidationState();

                    removeErrorMessage();


                    if (fragment == null) {
                        return;
                    }

                    JournalActivity activity = (JournalActivity) fragment.getActivity();
                    activity.onDataChanged();
                }
            });

            // The row container, not the field itself, is what goes into the input area.
            noteContainer.addView(container);

            if (validationRequested) {
                if (!subject.isValid()) {
                    addErrorMessage(R.string.journal_text_input_validation_error);
                }
            }
        }


        /**
         * Builds a row of three parts, numerator field, slash label and denominator field; the two
         * fields take weight 0.4 each in a row whose weightSum is 1.
         */
        private void addFractionInput(JournalSubjectDataDynamicSearchWord data){

            TextInputEditText denominatorInput = new TextInputEditText(context);
            // Digits only, so neither part accepts a sign or decimal point.
            denominatorInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            TextInputEditText nominatorInput = new TextInputEditText(context);
            nominatorInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams slashParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            slashParams.weight = 0.2F;
            textView.setText(" / ");



            LinearLayout container = new LinearLayout(context);
            ViewGroup.MarginLayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                    0 ,ViewGroup.LayoutParams.WRAP_CONTENT);
            inputParams.weight = 0.4F;

            LinearLayout.LayoutParams inputParams2 = new LinearLayout.LayoutParams(
                    0 ,ViewGroup.LayoutParams.WRAP_CONTENT);
            inputParams2.weight = 0.4F;

            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
            int sideMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_standard);

            containerParams.setMargins(sideMargin, topMargin, sideMargin, 0);

            denominatorInput.setLayoutParams(inputParams);
            denominatorInput.setMaxLines(1);
            denominatorInput.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
            denominatorInput.setGravity(Gravity.TOP);
            denominatorInput.setPadding(topMargin, topMargin, topMargin, topMargin);

            nominatorInput.setLayoutParams(inputParams2);
            nominatorInput.setMaxLines(1);
            nominatorInput.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
            nominatorInput.setGravity(Gravity.TOP);
            nominatorInput.setPadding(topMargin, topMargin, topMargin, topMargin);

            container.addView(nominatorInput);
            container.addView(textView);
            container.addView(denominatorInput);
            container.setWeightSum(1);

            // Saved parts are restored only when data reports a fraction, and before the shared
            // watcher is attached, so restoring doesn't write back.
            if (data != null && data.isFraction()) {
                nominatorInput.setText(data.getNumerator());
                denominatorInput.setText(data.getDenominator());
            }

            // Shared by both fields; the edited field is told apart by its Editable.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (nominatorInput.getText().hashCode() == editable.hashCode()) {
                        data.setNumerator(editable.toString());
                    } else if (denominatorInput.getText().hashCode() == editable.hashCode()) {
                        data.setDenominator(editable.toString());
                    }

                    // The subject's value is rebuilt before validity is checked, so the check sees
                    // the combined fraction.
                    updateFractionAnswer(data);
                    updateValidationState();

                    removeErrorMessage();


                    if (fragment == null) {
                        return;
                    }

                    JournalActivity activity = (JournalActivity) fragment.getActivity();
                    activity.onDataChanged();
                }
            };


            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Hides the keyboard for whichever of the two fields lost focus.
                    if (!hasFocus) Utils.hideKeyboard(context, v);
                }
            };

            nominatorInput.addTextChangedListener(textWatcher);
            denominatorInput.addTextChangedListener(textWatcher);

            nominatorInput.setOnFocusChangeListener(focusChangeListener);
            denominatorInput.setOnFocusChangeListener(focusChangeListener);

            noteContainer.addView(container);

            if (validationRequested) {
                if (!subject.isValid()) {
                    addErrorMessage(R.string.journal_text_input_validation_error);
                }
            }

        }


        /**
         * Reports the combined state only when every subject says it needs validation.
         */
        private void maybeReportValidation() {
            if (allSubjectsNeedValidation()) {
                reportValidationState();
            }
        }


        private boolean allSubjectsNeedValidation() {
            return FPUtils.allMatch(subjects, JournalSubject::needsValidation);
        }




        /**
         * Refreshes the flat word list first, then the chips, which are filtered from it.
         */
        private void loadSearchWords() {
            searchWords = JournalSearchWord.flatten(subject.getSearchWords());
            refreshSelectedChips();
        }






        /**
         * Looks up the row's child views once; every later method uses these references.
         */
        private void bindViews(View view) {
            labelView = view.findViewById(R.id.tvLabel);
            helpView = view.findViewById(R.id.tvSearchWordHelp);
            searchWordLabel = view.findViewById(R.id.tvSearchWordLabel);
            searchWordErrorView = view.findViewById(R.id.tvSearchWordError);
            searchWordButton = view.findViewById(R.id.btnSearchWord);
            phraseTextButton = view.findViewById(R.id.btnPhraseText);
            selectedWordsLayout = view.findViewById(R.id.llSelectedSearchWords);
            noteContainer = view.findViewById(R.id.llDynamicNoteContainer);
            searchWordPart = view.findViewById(R.id.llSearchWordPart);
            searchView = view.findViewById(R.id.jsvSearchWord);
            searchWordList = view.findViewById(R.id.rvSearchWords);
        }



        /**
         * Falls back to the string resource when value is blank as judged by Utils.isBlank.
         */
        private void setTextOrDefault(TextView view, String value, @StringRes int defaultResId) {
            view.setText(Utils.isBlank(value) ? context.getResources().getString(defaultResId) : value);
        }


        private void bindLabels() {
            setTextOrDefault(labelView, subject.getName2(), R.string.note);
            setTextOrDefault(helpView, subject.getHelpText(), R.string.journal_search_word_information);
            setTextOrDefault(searchWordButton, subject.getButtonText(), R.string.journal_search_word_button);
            setTextOrDefault(searchWordLabel, subject.getLabel(), R.string.journal_search_word);
        }



        /**
         * Clearing focus collapses the result list through the focus listener. Adding to a Set
         * ignores a word that is already selected, though the chips are rebuilt either way.
         */
        private void addSelectedWord(JournalSearchWord word) {
            searchView.clearFocus();
            searchView.clearText();

            selectedIds.add(word.getWordId());

            refreshSelectedChips();
        }

        /**
         * Created on the first bind only; the list starts hidden and stays so until the search
         * field is focused.
         */
        private void setupSearchWordList() {
            searchWordAdapter = new JournalSearchWordAdapter(new ArrayList<>(), EnumSet.of(JournalSearchWordAdapter.Options.SIMPLE_VIEW));

            searchWordAdapter.setOnSearchWordSelectedListener(new OnJournalSearchWordSelectedListener() {
                // The info action opens a detail dialog; dismissing it selects the word, while
                // cancelling leaves the selection as it is.
                @Override
                public void onSearchWordInfo(JournalSearchWord word) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("journalSearchWord", word);
                    DialogSelectSearchWordJournal dialog = (DialogSelectSearchWordJournal)
                            JFragmentOrganizer.getInstance().showDialog(6, bundle);
                    dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
                        @Override
                        public void onDismissed(Void message) {
                            addSelectedWord(word);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                // Both plain selection and toggling add the word; neither removes one.
                @Override
                public void onSearchWordSelected(JournalSearchWord word) {
                    addSelectedWord(word);
                }
                @Override
                public void onSearchWordToggled(JournalSearchWord word) {
                    addSelectedWord(word);
                }
            });

            searchWordList.setHasFixedSize(true);
            searchWordList.setLayoutManager(new LinearLayoutManager(context.getApplicationContext()));
            searchWordList.setAdapter(searchWordAdapter);

            DividerItemDecoration decorator = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            decorator.setDrawable(ContextCompat.getDrawable(context, R.drawable.grey_light_divider));
            searchWordList.addItemDecoration(decorator);

            searchWordList.setVisibility(View.GONE);
        }


        /**
         * Runs on every bind. Order matters: labels first, then the search-word section, which
         * sets selectedIds and the chips, then the input area; the search list and its adapter are
         * built only the first time a holder binds.
         */
        public void updateViewHolder2(JournalSubject subject) {
            this.subject = subject;

            // Without a context nothing is bound, though the subject is still stored.
            if (context == null) {
                Logger.logInfoWithTag("JournalSubjectVH", ": updateViewHolder() - Missing context");
                return;
            }

            bindLabels();
            updateSearchWordSection();
            rebuildDynamicInputs();
            if (searchWordAdapter == null) {
                setupSearchWordList();
            }
        }


        /**
         * Appends the phrase plus a newline to each TextInputEditText that is a direct child of
         * the input area, walking from the last child back. Setting the text fires that field's
         * watcher, so the subject's value and data update as if typed; fields nested inside a row
         * container are not direct children and are passed over.
         */
        final void appendToTextInputs(String phrase) {

            for (int i = noteContainer.getChildCount() - 1; i >= 0; i--) {
                View view = noteContainer.getChildAt(i);
                if (view instanceof TextInputEditText) {
                    TextInputEditText input = (TextInputEditText) view;
                    input.setText(input.getText().append(phrase +"\n"));
                }
            }
        }

    }
}
