/*
 * Lists the user's conversations with a search box, shows the user's own ID, and offers a settings
 * panel with a manual refresh. onCreate gets a fragment-scoped MegafonViewModel and the
 * activity-scoped MainActivityViewModel. onCreateView binds the views, wires listeners and the
 * adapter, then waits on the main view model's loading value. Each time that value is true and the
 * current user's configs have megafon set, conversations and the user's ID are loaded and the
 * observers are registered. Search filters the last loaded list in allConversations, and taps
 * navigate through MegafonConversationsFragmentDirections.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.adapters.MegafonConversationsAdapter;
import se.priratia.clean.presentation.megafon.entity.MegafonConversation;
import se.priratia.clean.presentation.megafon.viewmodel.MegafonViewModel;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.MainActivityViewModel;

public class MegafonConversationsFragment extends Fragment {

    private RecyclerView rvContacts;
    private RelativeLayout loadingLayout;
    private MegafonConversationsAdapter adapter;
    private MegafonViewModel viewModel;
    private MainActivityViewModel mainViewModel;

    /**
     * allConversations holds the last successful load and is null before it; searchedConversations
     * is a reused buffer that is refilled on every non-blank search.
     */
    private List<MegafonConversation> allConversations, searchedConversations;

    private EditText etSearchConversatoins;
    private ImageView ivNewMessage, ivSettingsBtn;
    private TextView tvUserMegafonId;
    private LinearLayout llMegafonSettingsTempView, llMegafonRefresh;

    /**
     * Starts as true and is overwritten from the preference on each settings tap; it is only read
     * inside that click handler.
     */
    private boolean pollingDisabled = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(MegafonViewModel.class);
        // Scoping to requireActivity() shares this view model, and its loading flag, with the
        // hosting activity and any other fragment that uses the same scope.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.megafon_conversations_list, container, false);

        loadingLayout = rootView.findViewById(R.id.loading);

        rvContacts = rootView.findViewById(R.id.rvConversations);
        rvContacts.setLayoutManager(new LinearLayoutManager(requireContext()));

        etSearchConversatoins = rootView.findViewById(R.id.etSearchConversatoins);
        ivNewMessage = rootView.findViewById(R.id.ivNewMessage);
        tvUserMegafonId = rootView.findViewById(R.id.tvUserMeagfonId);
        ivSettingsBtn = rootView.findViewById(R.id.ivMegafonSetting);
        llMegafonSettingsTempView = rootView.findViewById(R.id.llMegafonSettingsTempView);
        llMegafonRefresh = rootView.findViewById(R.id.llMegafonRefresh);

        // Created up front, so filterConversations can clear it without a null check.
        searchedConversations = new ArrayList<>();


        setupListeners();
        setupAdapter();

        // Loading waits for the activity's flag. Each true value, when the user's megafon config
        // is enabled, starts both loads and registers the observers in observeViewModel; false
        // values do nothing.
        mainViewModel.getLoading().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                if(MainApp.getInstance().getCurrentUser().getConfigs().megafon) {
                    viewModel.loadConversations();
                    viewModel.loadUserMegafonId();
                    observeViewModel();
                }
            }
        });

        return rootView;

    }

    private void setupListeners() {
        // The new-message button opens the contacts screen, where recipients are chosen.
        ivNewMessage.setOnClickListener(view ->
                Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment)
                        .navigate(
                                MegafonConversationsFragmentDirections.toResourceFragment()
                        ));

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
                // from allConversations, so deleting characters widens the results again.
                filterConversations(editable); // Filter based on the current text in the EditText
            }
        });

        // Toggle the settings panel; the manual refresh is only offered when polling is disabled
        ivSettingsBtn.setOnClickListener(view1 -> {
            // Read again on every tap, so a changed preference takes effect the next time the
            // panel is toggled.
            pollingDisabled = MainApp.getInstance().getPreferenceBoolean("pref_disable_megafon_polling");

            // Any state other than GONE, including INVISIBLE, becomes GONE; only GONE becomes
            // VISIBLE.
            llMegafonSettingsTempView.setVisibility(
                    (llMegafonSettingsTempView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

            // The refresh row appears only when the preference disables polling.
            llMegafonRefresh.setVisibility(
                    pollingDisabled ? View.VISIBLE : View.GONE);

            // The listener is replaced on every tap; when polling is enabled it is set to null, so
            // the hidden row has no click action.
            llMegafonRefresh.setOnClickListener(
                    pollingDisabled ? view -> {
                        viewModel.refreshConversations();
                        // The overlay is shown at once, and the conversations observer hides it
                        // again on SUCCESS or ERROR.
                        loadingLayout.setVisibility(View.VISIBLE);
                    } : null);
        });
    }

    /**
     * Matches conversation names case-insensitively by substring. Blank text hands
     * allConversations to the adapter unchanged. Otherwise searchedConversations is cleared and
     * refilled, e.g. the query "team" keeps "Team North" and drops "Nurses".
     */
    private void filterConversations(CharSequence charSequence) {
        if (Utils.isBlank(charSequence.toString())) {
            adapter.setConversations(allConversations);
        } else {
            searchedConversations.clear();
            // Before any list has loaded, a non-blank search leaves the buffer empty, so the
            // adapter gets an empty list.
            if (allConversations != null)
            for (MegafonConversation conversation : allConversations) {
                if (conversation.getName().toLowerCase()
                        .contains(charSequence.toString().toLowerCase())) {

                    searchedConversations.add(conversation);
                }
            }
            adapter.setConversations(searchedConversations);
        }
    }

    private void observeViewModel() {
        // SUCCESS stores the list for filtering and shows it; ERROR shows the message as a toast;
        // both hide the overlay, and LOADING shows it.
        viewModel.getConversations().observe(getViewLifecycleOwner(), resultWrapper -> {
            switch (resultWrapper.getStatus()){
                case SUCCESS:
                    allConversations = resultWrapper.getData();
                    adapter.setConversations(allConversations);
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

        // The label shows the result data's toString, or empty text while the data is null, e.g.
        // during loading or after an error.
        viewModel.getUserMegafonId().observe(getViewLifecycleOwner(), pairRxResultWrapper ->
                tvUserMegafonId.setText(pairRxResultWrapper.getData() == null ?
                        "" : pairRxResultWrapper.getData().toString()));
    }

    private void showToast(String message) {
        ToastUtil.showToast(
                message,
                requireActivity().getLayoutInflater(),
                requireActivity().getApplicationContext());
    }

    /**
     * The adapter is created only once per fragment instance, so a recreated view reuses it.
     * Tapping a conversation opens its chat with the conversation's UUID wrapped as a ParcelUuid.
     */
    public void setupAdapter() {
        if (adapter == null)
            adapter = new MegafonConversationsAdapter();

        adapter.setListener(uuid ->
                Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment)
                        .navigate(MegafonConversationsFragmentDirections.toChatFragment(
                                new ParcelUuid(uuid)
                        )));
        rvContacts.setAdapter(adapter);
    }


    /**
     * onResume and onPause only log the lifecycle change; no loading or polling is started or
     * stopped here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfoDefault("Megafon onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfoDefault("Megafon onPause");
    }
}
