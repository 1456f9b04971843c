/*
 * Offers the locally held form templates for the current client as new forms to start.
 * onCreateView sets up the header, binds the views and creates the adapter, then starts observing
 * the client. Each non-null client triggers onClientLoaded, which observes the templates and
 * rebuilds the list sorted by name. Choosing an entry opens EditableFormFragment with that entry's
 * negative id, and header cancel navigates up.
 */
package se.priratia.fragments.forms;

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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import se.priratia.adapters.FormsSelectionAdapter;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.viewmodel.FormsViewModel;
import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.mobilomsorg.R;

public class SelectFormFragment extends BaseFragment {

    //region Fields
    private ToolbarWarningView warningView;
    private JournalClientInfoView clientInfoView;
    private JournalHeaderView headerView;
    private RecyclerView formTypesList;

    private FormsViewModel viewModel;
    private FormsSelectionAdapter adapter;
    //endregion

    //region Methods
    /**
     * Observes if a client is active.
     */
    private void observeClient() {
        // Null clients are ignored; each non-null one updates the info view and reloads the
        // template list.
        SelectFormFragment that = this;
        this.mainApp.getSharedData().getClientLiveData().observe(this.getViewLifecycleOwner(), (client) -> {
            if(client != null) {
                that.clientInfoView.setClientEntity(client);
                that.onClientLoaded(client.getID());
            }
        });
    }

    /**
     * Called on every non-null client emission. Lists the form templates held locally, by name; a
     * new form of a template has minus its position as id (the server's idMinusLocal).
     */
    private void onClientLoaded(int clientId) {
        SelectFormFragment that = this;
        this.viewModel.getQuestionaireTemplates().observe(this.getViewLifecycleOwner(), (result) -> {
            if(result.getStatus() == RxResultWrapper.Status.SUCCESS) {
                // new ArrayList copies the result, so sorting does not reorder the view model's
                // own list.
                List<LocalQuestionaireTemplate> templates = new ArrayList<>(result.getData());
                // Sorting before numbering makes the ids follow name order. For example, templates
                // named B, A and C become A = -1, B = -2 and C = -3.
                templates.sort(Comparator.comparing(LocalQuestionaireTemplate::getName));
                List<BasicForm> forms = new ArrayList<>();
                for(int i = 0; i < templates.size(); i++) {
                    BasicForm form = new BasicForm();
                    // Ids run -1, -2, ... down the sorted list and are never zero or positive,
                    // which marks each entry as a form not yet saved.
                    form.setFormId(-(i + 1));
                    form.setName(templates.get(i).getName());
                    forms.add(form);
                }
                // The list is replaced as a whole on every successful template result.
                that.adapter.setForms(forms);
            }
        });
    }

    private void setupList() {
        SelectFormFragment fragment = this;
        this.adapter = new FormsSelectionAdapter();
        this.adapter.setListener((form) -> {
            // The id passed on is the entry's negative list position, not any id of the template
            // itself.
            final SelectFormFragmentDirections.ActionSelectFromFragmentToEditableFormFragment action = SelectFormFragmentDirections.actionToEditableForm(form.getFormId());
            Navigation.findNavController(fragment.getActivity(), R.id.fNavHostFragment).navigate(action);
        });
        this.formTypesList.setAdapter(adapter);
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, like the other form screens, so this screen has its own
        // FormsViewModel instance.
        this.viewModel = new ViewModelProvider(this).get(FormsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_from, container, false);

        // Setup Header
        this.headerView = view.findViewById(R.id.headerView);
        this.headerView.setHeaderBackgroundColor(R.color.aec_primary_900);
        SelectFormFragment fragment = this;
        this.headerView.setOnJournalHeaderCancelListener(() -> {
            Navigation.findNavController(fragment.getActivity(), R.id.fNavHostFragment).navigateUp();
        });

        this.clientInfoView = view.findViewById(R.id.clientInfo);

        this.warningView = view.findViewById(R.id.tbWarning);

        this.formTypesList = view.findViewById(R.id.rvFormTypes);
        this.formTypesList.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // setupList must run before observeClient, because onClientLoaded writes into the adapter
        // it creates.
        this.setupList();
        this.observeClient();
        return view;
    }
    //endregion

}
