/*
 * Fills the client tab from the client in the shared client LiveData. Each new value runs
 * showClient, which writes the name, person id, address and phone, rebuilds the warnings view and
 * starts three RequestUtil fetches for contacts, plans and files. Their callbacks fill the fields
 * that onCreateView wired into the plan view and adapters, so onCreateView must have run first.
 * Journal rows come separately from the activity's JournalViewModel through zipTriple. The parent
 * supplies all navigation through the setters, and each tap checks its listener for null, so a tap
 * before a listener is set does nothing.
 */
package se.priratia.fragments.menus.clientmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.ClientActiveJournalsAdapter;
import se.priratia.adapters.ClientContactInfoAdapter;
import se.priratia.adapters.ClientDocumentAttachmentsAdapter;
import se.priratia.adapters.ClientImageAttachmentsAdapter;
import se.priratia.components.clientstart.ClientPlanView;
import se.priratia.components.clientstart.ClientWarningsContentView;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.entities.ClientContactsDto;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.FileDto;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.journal.entities.NoteFileConnectionDto;
import se.priratia.journal.viewmodel.ImplementationPlanViewModel;
import se.priratia.listeners.NavigateToFileAttachmentFragmentListener;
import se.priratia.listeners.NavigateToHealthPlanListener;
import se.priratia.listeners.OnSimpleListener;
import se.priratia.logging.Analytics;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.LiveDataUtil;
import se.priratia.viewmodels.JournalViewModel;

/**
 * The client tab of the client menu: who the client is, how to reach them, their contacts,
 * warnings, plans, files (documents and images) and active journals, and the ways on to the
 * implementation plan, forms and work notes.
 */
public class ClientStartFragment extends BaseFragment {

    /**
     * Only stored through its setter. Nothing in this class calls it.
     */
    public interface OnConnectedNotesClickListener {
        void onConnectedNotesClick(List<NoteFileConnectionDto> noteFiles);
    }

    private OnSimpleListener implementationPlanClickListener;
    private NavigateToFileAttachmentFragmentListener attachmentClickListener;
    private NavigateToHealthPlanListener healthplanClickListener;
    private OnSimpleListener showNotesListener;
    private OnConnectedNotesClickListener connectedNotesClickListener;
    private OnSimpleListener formsClickListener;
    private ClientPlanView planView;
    private ClientActiveJournalsAdapter journalsAdapter;
    /**
     * The current client's plans, looked up by id in openPlan and scanned by the implementation
     * plan button. Each plan fetch refills it.
     */
    private final List<HealthPlanDto> plans = new ArrayList<>();
    /**
     * Created with the fragment rather than the view, so it outlives a view rebuild. onCreateView
     * resets it to empty lists each time.
     */
    private final ClientContactInfoAdapter contactsAdapter = new ClientContactInfoAdapter();
    /**
     * documents and images are the same lists handed to their adapters, so loadFiles changes them
     * in place and only has to notify the adapters.
     */
    private final List<FileDto> documents = new ArrayList<>();
    private final List<FileDto> images = new ArrayList<>();
    private ClientDocumentAttachmentsAdapter documentsAdapter;
    private ClientImageAttachmentsAdapter imagesAdapter;

    public void setOnImplementationPlanClickListener(OnSimpleListener listener) {
        this.implementationPlanClickListener = listener;
    }

    public void setOnAttachmentClickListener(NavigateToFileAttachmentFragmentListener listener) {
        this.attachmentClickListener = listener;
    }

    public void setOnHealthplanClickListener(NavigateToHealthPlanListener listener) {
        this.healthplanClickListener = listener;
    }

    public void setOnShowNotesListener(OnSimpleListener listener) {
        this.showNotesListener = listener;
    }

    public void setOnConnectedNotesClickListener(OnConnectedNotesClickListener listener) {
        this.connectedNotesClickListener = listener;
    }

    public void setOnFormsClickListener(OnSimpleListener listener) {
        this.formsClickListener = listener;
    }

    /**
     * A null text shows as an empty field.
     */
    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text != null ? text : "");
    }

    /**
     * A health plan opens as such; any other plan is an implementation plan.
     */
    private void openPlan(int planId) {
        // Scans the cached plans for the tapped id. An id not in plans does nothing.
        for (HealthPlanDto plan : plans) {
            if (plan.getID() != planId)
                continue;
            // A case-sensitive substring test on the template type name. A null name counts as an
            // implementation plan.
            if (plan.getTemplateTypeName() != null && plan.getTemplateTypeName().contains("healthplan")) {
                if (healthplanClickListener != null)
                    healthplanClickListener.navigateToHealthPlan(planId);
            } else if (implementationPlanClickListener != null) {
                // The implementation plan screen reads the plan's id from the activity's plan view model
                new ViewModelProvider(requireActivity()).get(ImplementationPlanViewModel.class).setHealthPlanId(planId);
                // The id is set before the listener fires, so the plan screen finds it when it
                // opens.
                implementationPlanClickListener.onAction();
            }
        }
    }

    private void loadPlans(ClientEntity client) {
        // The loading state stays until the callback, which hides it whether or not data came
        // back.
        planView.showLoading();
        RequestUtil.getInstance().getClientHealthPlans(client, false, (requestCode, resultCode, data) -> {
            CacheableData cached = data != null ? (CacheableData) data.getSerializable("cached_data") : null;
            // A null view means planView belongs to a destroyed layout, so the result is dropped.
            if (getView() == null)
                return;
            // A failed or empty fetch still clears plans, so the view shows no plans rather than
            // those of the previous client.
            plans.clear();
            if (cached != null) {
                List<IEntity> entities = cached.getObject();
                for (IEntity entity : entities)
                    plans.add((HealthPlanDto) entity);
            }
            planView.hideProgress();
            // The plan view gets a copy, so later refills of plans change nothing it holds until
            // the next call.
            planView.setHealthPlans(new ArrayList<>(plans));
        });
    }

    private void loadContacts(ClientEntity client) {
        RequestUtil.getInstance().getClientContacts(client, false, (requestCode, resultCode, data) -> {
            CacheableData cached = data != null ? (CacheableData) data.getSerializable("cached_data") : null;
            // Unlike plans and files, a missing result leaves the previously shown contacts in
            // place.
            if (getView() == null || cached == null)
                return;
            ClientContactsDto contacts = cached.getObject();
            contactsAdapter.setContacts(contacts.getGoodMen(), contacts.getNextOfKins(), contacts.getOtherContacts());
        });
    }

    /**
     * Images go to the image list, every other file to the documents.
     */
    private void loadFiles(ClientEntity client) {
        RequestUtil.getInstance().getClientFiles(client, false, (requestCode, resultCode, data) -> {
            CacheableData cached = data != null ? (CacheableData) data.getSerializable("cached_data") : null;
            if (getView() == null)
                return;
            documents.clear();
            images.clear();
            if (cached != null) {
                List<IEntity> entities = cached.getObject();
                for (IEntity entity : entities) {
                    FileDto file = (FileDto) entity;
                    // A content type such as "image/png" goes to images. "application/pdf" or a
                    // null type goes to documents.
                    if (file.getContentType() != null && file.getContentType().startsWith("image/"))
                        images.add(file);
                    else
                        documents.add(file);
                }
            }
            // Both adapters are notified because both lists were cleared, even if the fetch
            // failed.
            documentsAdapter.notifyDataSetChanged();
            imagesAdapter.notifyDataSetChanged();
        });
    }

    private void openAttachment(int attachmentId, String contentType, String fileName) {
        // Without a listener from the parent, a tap on a file does nothing.
        if (attachmentClickListener != null)
            attachmentClickListener.navigateToFileAttachment(attachmentId, contentType, fileName);
    }

    private void showClient(ClientEntity client) {
        // The concatenation runs before setText's null check, so a null name part appears as the
        // text "null".
        setText(rootView, R.id.tvClientName, client.getFirstName() + " " + client.getLastName());
        setText(rootView, R.id.tvClientPersonId, client.getPersonID());
        setText(rootView, R.id.tvClientAddress, client.getStreet());
        setText(rootView, R.id.tvClientPhone, client.getPhone());

        LinearLayout warnings = rootView.findViewById(R.id.llWarningsContainer);
        // Clearing first keeps a single warnings view when showClient runs again for a new client
        // value.
        warnings.removeAllViews();
        warnings.addView(new ClientWarningsContentView(requireContext()));
        // Each fetch callback writes only its own section: contacts, plans or files.
        loadContacts(client);
        loadPlans(client);
        loadFiles(client);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_client_start, container, false);

        // rootView, toolbarTop and fragmentInfo are fields inherited from BaseFragment.
        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getString(R.string.client_info);
        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup(0, 0));
        toolbarTop.setShowClientInfo(true);
        toolbarTop.setShowBackButton(true);
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());

        planView = new ClientPlanView(requireContext());
        planView.setOrientation(LinearLayout.VERTICAL);
        planView.setMissingPlanText(getString(R.string.client_plans_missing));
        // A tap on a plan row passes its id to openPlan, which decides between the health plan and
        // the implementation plan.
        planView.setNavigateToHealthPlanListener(this::openPlan);
        ((LinearLayout) rootView.findViewById(R.id.llPlansContainer)).addView(planView);

        // Clears contacts left from an earlier view, since the adapter outlives it. loadContacts
        // fills them once its fetch answers.
        contactsAdapter.setContacts(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        RecyclerView contacts = rootView.findViewById(R.id.rvClientContacts);
        contacts.setLayoutManager(new LinearLayoutManager(requireContext()));
        contacts.setAdapter(contactsAdapter);

        // A tap on a file opens it on the file screen.
        documentsAdapter = new ClientDocumentAttachmentsAdapter(documents, this::openAttachment);
        RecyclerView documentList = rootView.findViewById(R.id.rvClientDocuments);
        documentList.setLayoutManager(new LinearLayoutManager(requireContext()));
        documentList.setAdapter(documentsAdapter);
        imagesAdapter = new ClientImageAttachmentsAdapter(images, this::openAttachment);
        RecyclerView imageList = rootView.findViewById(R.id.rvClientImages);
        imageList.setLayoutManager(new LinearLayoutManager(requireContext()));
        imageList.setAdapter(imagesAdapter);

        // A tap on one of the client's journals shows the documentation tab.
        journalsAdapter = new ClientActiveJournalsAdapter(requireContext());
        // The journal type id is ignored, so every journal row triggers the same notes action.
        journalsAdapter.setListener(journalTypeId -> {
            if (showNotesListener != null)
                showNotesListener.onAction();
        });
        RecyclerView journals = rootView.findViewById(R.id.rvActiveJournals);
        journals.setLayoutManager(new LinearLayoutManager(requireContext()));
        journals.setAdapter(journalsAdapter);

        rootView.findViewById(R.id.btnImplementationPlan).setOnClickListener(v -> {
            // The client's first implementation plan, as a tap on its row opens it.
            for (HealthPlanDto plan : plans) {
                if (plan.getTemplateTypeName() == null || !plan.getTemplateTypeName().contains("healthplan")) {
                    openPlan(plan.getID());
                    return;
                }
            }
            // With no implementation plan in the list, the listener still fires, but no plan id is
            // set first.
            if (implementationPlanClickListener != null)
                implementationPlanClickListener.onAction();
        });
        rootView.findViewById(R.id.btnForms).setOnClickListener(v -> {
            if (formsClickListener != null)
                formsClickListener.onAction();
        });
        rootView.findViewById(R.id.btnShowNotes).setOnClickListener(v -> {
            if (showNotesListener != null)
                showNotesListener.onAction();
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle, so the observer stops with the view. LiveData
        // delivers the current client when the view starts, and then every new value, and each
        // delivery reloads all sections.
        mainApp.getSharedData().getClientLiveData().observe(getViewLifecycleOwner(), client -> {
            if (client != null)
                showClient(client);
        });

        // Scoped to the activity, so it is the same instance any fragment of this activity gets.
        JournalViewModel journalViewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);
        LiveDataUtil.zipTriple(journalViewModel.getMutualGroups(), journalViewModel.getJournalTypes(), journalViewModel.getAllEntries())
                .observe(getViewLifecycleOwner(), triple -> {
                    // Nothing is shown until all three values are non-null. When only the journal
                    // types have arrived, the list stays as it was.
                    if (triple.first == null || triple.second == null || triple.third == null)
                        return;
                    // The arguments are journal types, then mutual groups, then entries, which is
                    // not the zip order.
                    journalsAdapter.updateJournals(triple.second, triple.first, triple.third);
                    journalsAdapter.notifyDataSetChanged();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WeakReference does not keep the fragment from being garbage-collected.
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }
}
