/*
 * Lets the user narrow the journal list by journal type, note type, search word and three
 * check-box flags, and writes the choice to the shared JournalFilterViewModel. onCreateView
 * inflates the layout and binds listeners, and onResume fills chips and check boxes from the
 * journal and filter view models. Note-type and search-word choices are made in a separate search
 * dialog, and come back through flags in SearchDialogViewModel that the fragment observes and
 * resets. Nothing reaches the filter until the apply button runs applyFilter, which stores the
 * selected type ids and flags and then navigates back.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.priratia.components.chipView.ChipViewWithSearchDialog;
import se.priratia.components.chips.ChipJournalType;
import se.priratia.components.header.HeaderView;
import se.priratia.dialogs.SpinnerSearchDialog;
import se.priratia.components.KeyValuePair;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.entities.OrderFileDto;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.viewmodels.JournalFilterViewModel;
import se.priratia.viewmodels.JournalViewModel;
import se.priratia.viewmodels.SearchDialogViewModel;

public class JournalEntryFilterFragment extends BaseFragment
{
    private JournalViewModel journalViewModel;
    private JournalFilterViewModel filterViewModel;
    private SearchDialogViewModel searchDialogViewModel;

    private LinearLayout chipContainer;
    private LinearLayout flaggedContainer;
    private LinearLayout crossedOutContainer;
    private LinearLayout planNotesContainer;
    private Button applyButton;
    private HeaderView header;
    private CheckBox activeNotesCheckBox;
    private CheckBox crossedOutCheckBox;
    private CheckBox planNotesCheckBox;
    private List<JournalType> journalTypes;
    private List<MutualGroup> mutualGroups;
    /**
     * One chip per matching journal type and group pair, in creation order; the list is also the
     * source of the selected ids that applyFilter stores.
     */
    private List<ChipJournalType<MutualGroup>> chips;
    private ChipViewWithSearchDialog noteTypeChipView;
    private ChipViewWithSearchDialog searchWordChipView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoping to the activity makes these the same view model instances that the search dialog
        // and other fragments of the activity see, which is how dialog results reach this screen.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        journalViewModel = provider.get(JournalViewModel.class);
        filterViewModel = provider.get(JournalFilterViewModel.class);
        searchDialogViewModel = provider.get(SearchDialogViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh empty list each time the view is created lets bindJournalTypeChips build the
        // chips again on the next onResume.
        chips = new ArrayList<>();
        rootView = inflater.inflate(R.layout.fragment_journal_entry_filter, container, false);

        // bindViews must run first, because the header and click-listener setup use the fields it
        // assigns.
        bindViews();
        setupHeader();
        setupClickListeners();

        // The search dialog raises this flag when note types change; resetting it to false keeps
        // the same result from being applied twice.
        searchDialogViewModel.getSearchEnabled().observe(getViewLifecycleOwner(), aBoolean ->
        {
            if (aBoolean)
            {
                updateNoteTypeChips(searchDialogViewModel.getContacts().getValue());
                searchDialogViewModel.setSearchEnabled(false);
            }
        });

        // Same handshake as above, for the search-word list held in getRecipients.
        searchDialogViewModel.getEmptyState().observe(getViewLifecycleOwner(), aBoolean ->
        {
            if (aBoolean)
            {
                updateSearchWordChips(searchDialogViewModel.getRecipients().getValue());
                searchDialogViewModel.setEmptyState(false);
            }
        });

        // This flag is not reset here, so each true value copies the dialog's current lists into
        // the filter's type and status filters.
        searchDialogViewModel.getMessageEvent().observe(getViewLifecycleOwner(), aBoolean ->
        {
            if (aBoolean)
            {
                filterViewModel.setTypeFilters(searchDialogViewModel.getContacts().getValue());
                filterViewModel.setStatusFilters(searchDialogViewModel.getRecipients().getValue());
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The three view-model values are read once per resume; chips are built only on the first
        // call after view creation, because bindJournalTypeChips returns while chips is non-empty.
        bindJournalTypeChips(journalViewModel.getJournalTypes().getValue(),
                             journalViewModel.getMutualGroups().getValue(),
                             filterViewModel.getSelectedIds().getValue());
        bindNoteTypes(journalViewModel.getEntryNames().getValue());
        bindSearchWords(journalViewModel.getEntryCodes().getValue());

        updateActiveNotesCheckBox();
        updateCrossedOutCheckBox();
        updatePlanNotesCheckBox();
    }

    /**
     * Does nothing until the entry names are loaded; the chips themselves come from the filter's
     * stored type filters, not from the argument.
     */
    private void bindNoteTypes(List<String> contacts)
    {
        if (contacts == null)
        {
            return;
        }

        noteTypeChipView.setOnDeselectPairListener(item ->
        {
            searchDialogViewModel.uncheckContact(item);
        });

        noteTypeChipView
            .setSpinnerTitle(getResources().getString(R.string.journal_note_types));

        noteTypeChipView.setItems(
            filterViewModel.getTypeFilters().getValue(),
            SpinnerSearchDialog.SpinnerType.NOTE_TYPE_SPINNER
        );

        // Both chip views open the same dialog destination, and the spinner type stored just
        // before navigating tells it which list to show.
        noteTypeChipView.setOpenDialogListener(spinnerType ->
        {
            filterViewModel.setSpinnerType(SpinnerSearchDialog.SpinnerType.NOTE_TYPE_SPINNER);
            NavController navController = Navigation.findNavController(requireView());
            navController.navigate(R.id.searchSpinnerSearchWordDialog);
        });
    }

    private void bindSearchWords(List<JournalEntryCode> codes)
    {
        if (codes == null)
        {
            return;
        }

        searchWordChipView.setOnDeselectPairListener(item ->
        {
            searchDialogViewModel.uncheckRecipient(item);
        });

        searchWordChipView
            .setSpinnerTitle(getResources().getString(R.string.journal_search_word));

        searchWordChipView.setItems(
            filterViewModel.getStatusFilters().getValue(),
            SpinnerSearchDialog.SpinnerType.SEARCH_WORD_SPINNER
        );

        searchWordChipView.setOpenDialogListener(spinnerType ->
        {
            filterViewModel.setSpinnerType(SpinnerSearchDialog.SpinnerType.SEARCH_WORD_SPINNER);
            NavController navController = Navigation.findNavController(requireView());
            navController.navigate(R.id.searchSpinnerSearchWordDialog);
        });
    }

    /**
     * Pairs types with groups by group id, so a type whose group id matches no group gets no chip.
     * For example, types 1 and 2 in groups 10 and 20, with only group 10 loaded, give a single
     * chip for type 1.
     */
    private void bindJournalTypeChips(List<JournalType> types, List<MutualGroup> groups, List<Integer> selectedIds)
    {
        if (types == null || groups == null || !chips.isEmpty())
        {
            return;
        }

        // Without a stored selection, every journal type starts selected
        if (selectedIds == null)
        {
            // Stored right away, so a later resume sees a non-null selection.
            selectedIds = FPUtils.map(types, JournalType::getId);
            filterViewModel.setSelectedIds(selectedIds);
        }

        for (JournalType journalType : types)
        {
            for (MutualGroup group : groups)
            {
                if (journalType.getGroupId() == group.getId())
                {
                    boolean isSelected = selectedIds != null && selectedIds.contains(journalType.getId());
                    ChipJournalType<MutualGroup> chip = createChip(journalType, group, isSelected);
                    chips.add(chip);
                }
            }
        }
        refreshChipContainer();
    }

    private void setupClickListeners()
    {
        // The check boxes only hold on-screen state; their values reach the view model solely
        // through applyFilter.
        applyButton.setOnClickListener(v -> applyFilter());

        // The check boxes are toggled through their surrounding containers
        activeNotesCheckBox.setClickable(false);
        flaggedContainer.setOnClickListener(v ->
        {
            activeNotesCheckBox.setChecked(!activeNotesCheckBox.isChecked());
        });

        crossedOutCheckBox.setClickable(false);
        crossedOutContainer.setOnClickListener(v ->
        {
            crossedOutCheckBox.setChecked(!crossedOutCheckBox.isChecked());
        });

        planNotesCheckBox.setClickable(false);
        planNotesContainer.setOnClickListener(v ->
        {
            planNotesCheckBox.setChecked(!planNotesCheckBox.isChecked());
        });
    }

    private void updatePlanNotesCheckBox()
    {
        // The flag must hold a value, because passing a null Boolean here fails when it is
        // unboxed.
        planNotesCheckBox.setChecked(filterViewModel.getFlagged().getValue());
    }

    private void updateNoteTypeChips(List<KeyValuePair<String, Boolean>> noteTypes)
    {
        // Clearing first stops chips from the previous list from staying beside the new ones.
        noteTypeChipView.clearItems();
        noteTypeChipView.setItems(noteTypes, SpinnerSearchDialog.SpinnerType.NOTE_TYPE_SPINNER);
    }

    private void updateSearchWordChips(List<KeyValuePair<String, Boolean>> searchWords)
    {
        searchWordChipView.clearItems();
        searchWordChipView.setItems(searchWords, SpinnerSearchDialog.SpinnerType.SEARCH_WORD_SPINNER);
    }

    private void applyFilter()
    {
        // Fills journalTypes and mutualGroups before the ids are written, from the same chip
        // selection.
        collectSelection();
        filterViewModel.setSelectedIds
            (
                FPUtils.reduce(chips,
                    (aList, chip) ->
                    {
                        if (chip.isSelected())
                        {
                            aList.add(chip.getJournalType().getId());
                        }

                        return aList;
                    },
                    new ArrayList<>()
                )
            );

        // Recipients and contacts are passed in the order the filter view model expects, search
        // words before note types.
        filterViewModel.applyFilters(
            searchDialogViewModel.getRecipients().getValue(),
            searchDialogViewModel.getContacts().getValue(),
            activeNotesCheckBox.isChecked(),
            crossedOutCheckBox.isChecked(),
            planNotesCheckBox.isChecked()
        );

        // Leaves the screen only after the filter has been applied.
        goBack();
    }

    private ChipJournalType<MutualGroup> createChip(JournalType type, MutualGroup group, boolean selected)
    {
        ChipJournalType<MutualGroup> chip = new ChipJournalType<>(
            getContext(),
            type
        );

        // A type with order files is labelled by the first file's order name; otherwise it is
        // labelled as law name, " - ", group name.
        if (type.getOrderFiles().size() > 0)
        {
            chip.setTvChipText(type.getOrderFiles().get(0).getOrderName());
        }
        else
        {
            String lawName = LawHelper.getLawName(type.getLaw());
            chip.setTvChipText(lawName + " - " + group.getName());
        }

        chip.setItem(group);

        // The stored flag and the drawn state are set together so that isSelected and the look
        // always match.
        chip.setSelected(selected);
        if (selected)
        {
            chip.showSelected();
        }
        else
        {
            chip.showDeselected();
        }

        // Each tap flips both the visual state and the flag that applyFilter later reads.
        chip.setOnClickListener(v ->
        {
            if (chip.isSelected())
            {
                chip.showDeselected();
                chip.setSelected(false);
            }
            else
            {
                chip.showSelected();
                chip.setSelected(true);
            }
        });

        return chip;
    }

    private void collectSelection()
    {
        journalTypes = new ArrayList<>();
        mutualGroups = new ArrayList<>();

        // The set removes duplicates, so a group shared by several selected types is listed once;
        // its order in mutualGroups is not defined.
        Set<MutualGroup> groupSet = new HashSet<>();

        for (ChipJournalType<MutualGroup> chip : chips)
        {
            if (chip.isSelected())
            {
                journalTypes.add(chip.getJournalType());
                groupSet.add(chip.getItem());
            }
        }

        mutualGroups.addAll(groupSet);
    }

    private void bindViews()
    {
        chipContainer = rootView.findViewById(R.id.llChipContainer);
        flaggedContainer = rootView.findViewById(R.id.llFlaggedContainer);
        planNotesContainer = rootView.findViewById(R.id.llPlanNotesContainer);
        crossedOutContainer = rootView.findViewById(R.id.llCrossedOutContainer);
        applyButton = rootView.findViewById(R.id.btnApplyFilter);
        activeNotesCheckBox = rootView.findViewById(R.id.cbActiveJournalNotes);
        crossedOutCheckBox = rootView.findViewById(R.id.cbCrossedOut);
        planNotesCheckBox = rootView.findViewById(R.id.cbShowPlanJournalNotes);
        noteTypeChipView = rootView.findViewById(R.id.searchJournalNoteType);
        searchWordChipView = rootView.findViewById(R.id.searchSearchWord);
    }

    private void updateActiveNotesCheckBox()
    {
        activeNotesCheckBox.setChecked(filterViewModel.getSigned().getValue());
    }

    private void refreshChipContainer()
    {
        // Clears every child, including any views the layout placed in the container.
        chipContainer.removeAllViews();
        for (ChipJournalType<MutualGroup> chip : chips)
        {
            // A view can only have one parent, so detach it before re-adding
            if (chip.getParent() != null)
            {
                ((LinearLayout) chip.getParent()).removeView(chip);
            }

            chipContainer.addView(chip);
        }
    }

    private void updateCrossedOutCheckBox()
    {
        // Like the other check boxes, this needs a non-null value from the view model.
        crossedOutCheckBox.setChecked(filterViewModel.getArchived().getValue());
    }

    private void setupHeader()
    {
        header = rootView.findViewById(R.id.hvHeader);
        header.setHeading(getResources().getString(R.string.filter));
        header.setHeaderHeight(HeaderView.HeaderHeight.LARGE);

        // Cancelling leaves without applyFilter, so chip and check-box changes are not written to
        // the filter view model.
        header.setOnJournalHeaderCancelListener(() ->
        {
            goBack();
        });
    }
}
