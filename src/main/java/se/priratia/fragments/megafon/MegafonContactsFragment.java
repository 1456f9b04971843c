/*
 * Shows a searchable list of contacts in a RecyclerView and sends the user on to a one-to-one
 * chat, a group message, or a chat opened by a typed ID. onCreate gets the MegafonViewModel scoped
 * to this fragment. onCreateView binds the views, asks the view model to load contacts, then wires
 * the listeners, the adapter and the contacts observer. The observer keeps the loaded list in
 * allContacts, which the search filter reads, and shows or hides the loading overlay by status.
 * Every move goes through the fMegafonNavHostFragment controller using action objects from
 * MegafonContactsFragmentDirections.
 */
package se.priratia.fragments.megafon;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.priratia.adapters.MegafonResourceAdapter;
import se.priratia.clean.presentation.megafon.entity.MegafonContact;
import se.priratia.clean.presentation.megafon.viewmodel.MegafonViewModel;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class MegafonContactsFragment extends Fragment {
    private RecyclerView rvConversations;
    private ImageView ivNewMessage, ivContactsBack, ivChooseMegafonId;
    private EditText etSearchConversatoins, etEnteredMegafonId;
    private MegafonViewModel viewModel;
    private MegafonResourceAdapter adapter;
    /**
     * allContacts holds the last successful load and stays null until one arrives;
     * searchedContacts is a reused buffer for filter results, created on the first search.
     */
    private List<MegafonContact> allContacts, searchedContacts;
    private LinearLayout llMegafonIdSeachView;
    private RelativeLayout loadingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment, so it and its contacts
        // data outlive a recreated view but belong only to this fragment instance.
        viewModel = new ViewModelProvider(this).get(MegafonViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());

        View rootView = layoutInflater.inflate(R.layout.megafon_contacts_list, container, false);


        llMegafonIdSeachView = rootView.findViewById(R.id.llMegafonIdSeachView);
        ivNewMessage = rootView.findViewById(R.id.ivNewMessage);
        ivContactsBack = rootView.findViewById(R.id.ivContactsBack);
        ivChooseMegafonId = rootView.findViewById(R.id.ivChooseMegafonId);
        etSearchConversatoins = rootView.findViewById(R.id.etSearchResources);
        etEnteredMegafonId = rootView.findViewById(R.id.etEnteredMegafonId);

        loadingLayout = rootView.findViewById(R.id.loading);
        rvConversations = rootView.findViewById(R.id.rvConversations);
        rvConversations.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvConversations.setAdapter(adapter);

        if (viewModel != null) {
            // Starts the contacts load; the results reach the UI through the observer that
            // observeContacts registers below.
            viewModel.loadContacts();
        }

        // setupAdapter must run before observeContacts, because the observer passes data straight
        // to the adapter; the click handlers wired first only read the adapter when tapped.
        setupListeners();
        setupAdapter();
        observeContacts();
        return rootView;
    }

    private void setupListeners() {
        // The back arrow navigates up in the megafon nav host, leaving this screen.
        ivContactsBack.setOnClickListener(view -> Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment).navigateUp());

        // Opens a chat from a typed ID, which must parse as a UUID; text such as "abc" throws
        // IllegalArgumentException, so only a toast is shown and navigation is skipped.
        ivChooseMegafonId.setOnClickListener(view -> {
            try {
                UUID.fromString(etEnteredMegafonId.getText().toString());
            } catch (IllegalArgumentException e) {
                showToast(getString(R.string.invalid_megafon_id));
                return;
            }

            // Parses the same text again, which has just succeeded, and wraps it in a ParcelUuid
            // so it can be placed in the navigation Bundle.
            Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment).navigate(MegafonContactsFragmentDirections.toChatFragment(new ParcelUuid(UUID.fromString(etEnteredMegafonId.getText().toString()))));
        });

        // Builds a group message from the adapter's selected contacts, wrapping each contact's
        // UUID in a ParcelUuid in the adapter's list order.
        ivNewMessage.setOnClickListener(view -> {
            ParcelUuid[] uuids = new ParcelUuid[adapter.getSelectedContacts().size()];
            for (int i = 0; i <= adapter.getSelectedContacts().size() - 1; i++) {
                UUID uuid = adapter.getSelectedContacts().get(i).getId();
                uuids[i] = new ParcelUuid(uuid);
            }

            // At least two recipients are required: with one selected contact uuids.length is 1,
            // so a toast is shown and nothing is navigated.
            if (uuids.length < 2) {
                showToast(getString(R.string.need_more_recipients));
                return;
            }

            Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment).navigate(MegafonContactsFragmentDirections.toGroupMessageFragment(uuids));
        });

        etSearchConversatoins.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit with the whole current text, and the filter always starts
                // from allContacts, so deleting characters widens the results again.
                filterContacts(editable); // Filter based on the current text in the EditText
            }
        });
    }

    /**
     * Matches contact names case-insensitively by substring against the full allContacts list and
     * does nothing before the first successful load. Blank text restores the full list; otherwise
     * searchedContacts is cleared and refilled, e.g. the query "AN" keeps "Dana" and "Andrew".
     */
    private void filterContacts(CharSequence charSequence) {
        if (allContacts == null)
            return;

        if (searchedContacts == null)
            searchedContacts = new ArrayList<>();

        if (Utils.isBlank(charSequence.toString())) {
            adapter.setContacts(allContacts);
        } else {
            searchedContacts.clear();

            for (MegafonContact contact : allContacts) {
                if (contact.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    searchedContacts.add(contact);
                }
            }

            adapter.setContacts(searchedContacts);
        }
    }

    /**
     * SUCCESS stores the list for filtering and shows it; ERROR shows the message as a toast; both
     * hide the overlay, and LOADING shows it. Using getViewLifecycleOwner stops updates once this
     * view is destroyed.
     */
    private void observeContacts() {
        viewModel.getContacts().observe(getViewLifecycleOwner(), resultWrapper -> {
            switch (resultWrapper.getStatus()) {
                case SUCCESS:
                    allContacts = resultWrapper.getData();
                    adapter.setContacts(allContacts);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case ERROR:
                    showToast(resultWrapper.getMessage());
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case LOADING:
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * The adapter is created only once per fragment instance, so a recreated view reuses it and
     * whatever it holds. Callbacks and the RecyclerView link are set again on each call.
     */
    private void setupAdapter() {
        if (adapter == null)
            adapter = new MegafonResourceAdapter();

        // Tapping a single contact opens a one-to-one chat with that contact's UUID.
        adapter.setListener(
                uuid -> Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment)
                        .navigate(MegafonContactsFragmentDirections.toChatFragment(
                                new ParcelUuid(uuid)
                        )));

        // The adapter decides when the typed-ID entry row appears; its boolean maps to VISIBLE or
        // GONE.
        adapter.setIdVisibilityListener(
                visible -> llMegafonIdSeachView.setVisibility(visible ? View.VISIBLE : View.GONE));

        rvConversations.setAdapter(adapter);
    }

    /**
     * Shows the message through ToastUtil using the activity's inflater and application context;
     * requireActivity throws if the fragment is no longer attached.
     */
    private void showToast(String message) {
        ToastUtil.showToast(
                message,
                requireActivity().getLayoutInflater(),
                requireActivity().getApplicationContext());
    }

    /**
     * Single-method callback for showing or hiding a view, so it can be written as a lambda like
     * the one passed to setIdVisibilityListener.
     */
    public interface MegafonIdVisibilityListener {
        void setVisible(boolean visible);
    }

}
