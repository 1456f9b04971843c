/*
 * Shows the notes of one life-area category of an implementation plan, with a header naming the
 * category and the plan type, coloured by the plan's law. onCreate fetches two view models scoped
 * to the activity, and onCreateView inflates the layout and then, in order, binds the views, fills
 * the header and builds the notes list. Both the header and the list pick the category from the
 * shared view model using getOrderId(). Tapping a note's author stores that note's status, author
 * and date in the view model and navigates to the author dialog.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.components.header.HeaderView;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.adapters.LifeAreaNoteAdapter;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.journal.viewmodel.ImplementationPlanViewModel;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.JournalViewModel;

public class ImplementationPlanLifeAreaNotesFragment extends BaseFragment {

    private HeaderView headerView;
    private JournalClientInfoView clientInfoView;
    private RecyclerView notesRecyclerView;

    private ImplementationPlanViewModel viewModel;
    private JournalViewModel journalViewModel;
    private LifeAreaNoteAdapter notesAdapter;

    /**
     * rootView is the inherited field set in onCreateView, so this must run after inflation and
     * before the methods that use these views.
     */
    private void initViews() {
        headerView = rootView.findViewById(R.id.headerView);
        clientInfoView = rootView.findViewById(R.id.jcivClientInfo);
        notesRecyclerView = rootView.findViewById(R.id.rvLifeAreaNotes);
        notesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Reads the current values of the category and plan type live data directly, so both must
     * already hold values when the view is created; nothing here observes later changes.
     */
    private void bindHeader() {
        // The category is picked by getOrderId(), the same key setUpNotesList uses, so the heading
        // and the listed notes belong to one category.
        headerView.setHeading(viewModel.getLifeAreaCategoriesLiveData().getValue()
                .get(viewModel.getOrderId()).getName());
        headerView.setSubHeading(viewModel.getPlanTypeLiveData().getValue().getName());
        headerView.setHeaderBackgroundColor(LawHelper.getLawColor(viewModel.getPlanTypeLiveData().getValue().getLaw()));
        // Cancelling from the header goes back through the inherited navigateBack.
        headerView.setOnJournalHeaderCancelListener(new OnJournalHeaderCancelListener() {
            @Override
            public void cancel() { navigateBack(); }
        });
        clientInfoView.setClientEntity(journalViewModel.getClient());
    }

    /**
     * Builds the adapter once from the current notes of the selected category; later changes to
     * the live data do not refresh this list.
     */
    private void setUpNotesList() {
        int orderId = viewModel.getOrderId();
        notesAdapter = new LifeAreaNoteAdapter(
                viewModel.getLifeAreaCategoriesLiveData().getValue()
                        .get(orderId).getNotes(), getContext());
        notesAdapter.setOnAuthorClickListener(new OnAuthorClickListener() {
            @Override
            public void onAuthorClick(String status, String author, String date) {
                navigateToAuthor(status, author, date);
            }
        });
        notesRecyclerView.setAdapter(notesAdapter);
    }

    /**
     * The three values are written to the activity-scoped view model before navigating, so they
     * are in place when the author dialog destination opens.
     */
    private void navigateToAuthor(String status, String author, String date) {
        viewModel.setAuthorStatus(status);
        viewModel.setAuthorName(author);
        viewModel.setAuthorDate(date);
        Navigation.findNavController(requireView()).navigate(R.id.dialogAuthor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are obtained through the owner returned by requireActivity(). Other fragments using
        // that same owner therefore see the same instances and the values set in navigateToAuthor.
        // onCreateView relies on both fields being assigned here.
        viewModel = new ViewModelProvider(requireActivity()).get(ImplementationPlanViewModel.class);
        journalViewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without attaching it to the container, and it is stored in rootView
        // before initViews reads from it.
        rootView = inflater.inflate(R.layout.fragment_all_life_area_notes, container, false);
        initViews();
        bindHeader();
        setUpNotesList();
        return rootView;
    }
}
