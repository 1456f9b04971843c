/*
 * Lists the saved forms of the currently shared client and is the entry to editing or adding one.
 * onCreateView sets up the header and the adapter before registering observers, so form results
 * always find an adapter to fill. When a client arrives, its forms are loaded. Each successful
 * result goes to the adapter, and its ids go back to the view model through requestForms.
 * Successful template results separately trigger requestTemplates with their ids. Tapping a form
 * opens EditableFormFragment with that form's id, and the add button opens the template selection
 * screen.
 */
package se.priratia.fragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import se.priratia.adapters.FormsAdapter;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.viewmodel.FormsViewModel;
import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.mobilomsorg.R;

/*
    Forms
        ├▶ Select Form Type
        │   └▶ Editable Form
        └▶ Editable Form
 */
public class FormsFragment extends BaseFragment {

    //region Fields
    private NavController navController;
    private JournalClientInfoView clientInfoView;
    private JournalHeaderView headerView;
    private RecyclerView formsList;
    private FloatingActionButton addButton;

    private FormsViewModel viewModel;
    private FormsAdapter adapter;

    /**
     * Is -1 until the first non-null client. It is set before loadForms is called, so
     * setSelectedForms pairs the latest client's id with the forms list.
     */
    private int clientId = -1;
    //endregion

    //region Methods
    private void setupAdapter() {
        FormsFragment that = this;
        this.adapter = new FormsAdapter();
        this.adapter.setListener((form) -> {
            // The form's own id becomes the "formId" argument that EditableFormFragment reads in
            // onCreate.
            FormsFragmentDirections.ActionFormsFragmentToEditableFormFragment action = FormsFragmentDirections.actionToEditableForm(form.getFormId());
            that.navController.navigate(action);
        });
        this.formsList.setAdapter(this.adapter);
    }

    private void observeForms() {
        FormsFragment that = this;
        // On SUCCESS the data is streamed without a null check, so a successful result must carry
        // a list; its template ids are mapped and sent to requestTemplates.
        this.viewModel.getQuestionaireTemplates().observe(this.getViewLifecycleOwner(), (result) -> {
            if(result.getStatus() == RxResultWrapper.Status.SUCCESS) {
                that.viewModel.requestTemplates(result.getData().stream().map((item) -> item.getId()).collect(Collectors.toList()));
            }
        });
    }

    private void observeClient() {
        FormsFragment that = this;
        // Null clients are skipped; every non-null emission reloads that client's forms and
        // registers another observer on getForms.
        this.mainApp.getSharedData().getClientLiveData().observe(this.getViewLifecycleOwner(), (client) -> {
            if(client != null) {
                that.clientId = client.getID();
                that.clientInfoView.setClientEntity(client);
                that.loadForms(client.getID());
            }
        });
    }

    private void loadForms(int clientId) {
        FormsFragment fragment = this;
        this.viewModel.getForms(clientId).observe(this.getViewLifecycleOwner(), (result) -> {
            // Only SUCCESS is handled; other statuses leave the list as it was.
            switch(result.getStatus()) {
                case SUCCESS:
                    // The ids are forwarded before the adapter is updated, and both use the same
                    // result list.
                    fragment.setSelectedForms(result.getData());
                    fragment.adapter.setForms(result.getData());
                    break;
            }
        });
    }

    /**
     * Null forms give an empty id list, so requestForms is still called, with no ids. For example,
     * forms with ids 4 and 7 lead to requestForms(clientId, [4, 7]).
     */
    private void setSelectedForms(List<BasicForm> forms) {
        List<Integer> formIds = new ArrayList<>();
        if(forms != null) {
            for(BasicForm form : forms) {
                formIds.add(form.getFormId());
            }
        }
        this.viewModel.requestForms(clientId, formIds);
    }

    private void setupHeader() {
        headerView.setHeading("Formulär");
        headerView.setHeaderBackgroundColor(R.color.aec_primary_900);
        FormsFragment fragment = this;
        headerView.setOnJournalHeaderCancelListener(() -> {
            Navigation.findNavController(fragment.getActivity(), R.id.fNavHostFragment).navigateUp();
        });
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = new ViewModelProvider(this).get(FormsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forms, container, false);

        // Looked up once per view from the activity's nav host and shared by the adapter listener
        // and the add button.
        navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);

        clientInfoView = view.findViewById(R.id.clientInfoView);
        headerView = view.findViewById(R.id.headerView);

        formsList = view.findViewById(R.id.rvContent);
        formsList.setLayoutManager(new LinearLayoutManager(getContext()));
        FormsFragment that = this;
        addButton = view.findViewById(R.id.fabAddForm);
        addButton.setOnClickListener((view1) -> {
            NavDirections action = FormsFragmentDirections.actionToSelectFrom();
            that.navController.navigate(action);
        });
        // The button is shown explicitly each time the view is created.
        addButton.show();

        // The adapter is created before the observers are registered, because loadForms writes
        // straight into it.
        setupHeader();
        setupAdapter();
        observeClient();
        observeForms();
        return view;
    }
    //endregion
}
