/*
 * Shows one form for the currently shared client and fills it through a chain of view-model
 * lookups. onCreate reads the formId argument and obtains the view model before onCreateView
 * inflates the layout, wires the sections adapter and starts observing the client, so every
 * observer is tied to the view lifecycle. Each client emission runs loadForm, which fetches
 * protocol data for that client and form. On success it fetches the questionnaire by the
 * protocol's uuid, then hands its sections and the protocol's saved entries to the adapter. The
 * done button then goes to the forms list, and header cancel navigates up.
 */
package se.priratia.fragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.adapters.FormSectionsAdapter;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;
import se.priratia.clean.presentation.forms.viewmodel.FormsViewModel;
import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class EditableFormFragment extends BaseFragment {
    //region Fields
    private ClientEntity client;
    private FormsViewModel viewModel;
    private Questionaire questionaire;
    /**
     * Keeps -1 when the fragment has no arguments; otherwise onCreate sets it from "formId", which
     * is negative (-1, -2, ...) when SelectFormFragment starts a new form.
     */
    private int formId = -1;

    private ToolbarWarningView warningView;
    private JournalClientInfoView clientInfoView;
    private JournalHeaderView headerView;
    private ImageView doneButton;
    private RecyclerView sectionsList;
    private FormSectionsAdapter sectionsAdapter;
    //endregion

    //region Data Display
    private void observeClient() {
        EditableFormFragment fragment = this;
        // Each non-null client replaces the cached client and starts a fresh loadForm; null
        // emissions are ignored, so the previous client stays shown.
        this.mainApp.getSharedData().getClientLiveData().observe(getViewLifecycleOwner(), client -> {
            if(client != null) {
                this.clientInfoView.setClientEntity(client);
                fragment.client = client;
                loadForm(client.getID());
            }
        });
    }

    private void loadForm(int clientId) {
        EditableFormFragment fragment = this;
        // Only SUCCESS is acted on; loading and error statuses leave the screen unchanged.
        this.viewModel.getProtocolData(clientId, this.formId).observe(getViewLifecycleOwner(), wrapper -> {
            if(wrapper.getStatus() == RxResultWrapper.Status.SUCCESS) {
                if(wrapper.getData() != null) {
                    final ProtocolData data = wrapper.getData();
                    // The questionnaire is looked up by the protocol's uuid, so the sections
                    // appear only after both lookups succeed.
                    this.viewModel.getQuestionaire(data.getUuid()).observe(getViewLifecycleOwner(), questionaireWrapper -> {
                        switch (questionaireWrapper.getStatus()) {
                            case SUCCESS:
                                if(questionaireWrapper.getData() != null) {
                                    fragment.questionaire = questionaireWrapper.getData();
                                    Questionaire questionaire = questionaireWrapper.getData();
                                    fragment.setupHeader(questionaire.getDescription(), questionaire.getTitle());

                                    // Sections come from the questionnaire and answers from the
                                    // protocol data's entries, so both lookups feed the adapter.
                                    fragment.sectionsAdapter.setSections(questionaire.getSections());
                                    fragment.sectionsAdapter.setAnswers(data.getEntries());
                                }
                                break;
                        }
                    });
                } else {
                    // A successful result with null data is not shown; instead requestFormData is
                    // called for the same client and form id.
                    fragment.viewModel.requestFormData(clientId, fragment.formId);
                }
            }
        });
    }

    /**
     * Called only from the questionnaire success path, so the cancel and done listeners exist only
     * once a form has loaded; before that, tapping done does nothing.
     */
    private void setupHeader(String description, String title) {
        if(description == null) {
            // Fall back to a generic header when no description is set.
            description = "Formulär";
        }
        headerView.setHeading(description);
        headerView.setSubHeading(title);
        headerView.setHeaderBackgroundColor(R.color.aec_primary_900);
        EditableFormFragment fragment = this;
        headerView.setOnJournalHeaderCancelListener(() -> {
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            Utils.hideKeyboard(fragment.getContext(), fragment.getView());
            Navigation.findNavController(fragment.getActivity(), R.id.fNavHostFragment).navigateUp();
        });
        doneButton.setOnClickListener((view) -> {
            // Navigation is blocked while the adapter holds no sections list.
            if (fragment.sectionsAdapter.getSections() != null) {
                Utils.hideKeyboard(fragment.getContext(), view);
                // Unlike cancel, which navigates up, done goes to the forms screen through the
                // generated action.
                Navigation.findNavController(fragment.getActivity(), R.id.fNavHostFragment).navigate(
                        EditableFormFragmentDirections.actionToForms()
                );
            }
        });
    }


    //endregion

    //region Methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 if the bundle lacks the key, so the -1 default only survives when there
        // are no arguments at all.
        if(getArguments() != null) {
            this.formId = getArguments().getInt("formId");
        }
        // ViewModelProvider(this) scopes the view model to this fragment, so it is kept across
        // configuration changes of this screen only.
        this.viewModel = new ViewModelProvider(this).get(FormsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_editable_form, container, false);

        this.headerView = view.findViewById(R.id.headerView);
        this.clientInfoView = view.findViewById(R.id.clientInfo);
        this.warningView = view.findViewById(R.id.tbWarning);

        this.doneButton = view.findViewById(R.id.ivDone);

        this.sectionsList = view.findViewById(R.id.rvFormSections);
        this.sectionsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.sectionsAdapter = new FormSectionsAdapter();
        this.sectionsList.setAdapter(this.sectionsAdapter);

        // Observe this fragment's client as long as the view is active.
        this.observeClient();
        return view;
    }
    //endregion
}
