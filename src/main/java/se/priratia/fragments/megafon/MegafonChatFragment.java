/*
 * Shows the chat with one other user, whose id comes from the arguments, and sends, drafts and
 * marks messages read through a fragment-scoped MegafonViewModel. Observing the contact fills the
 * header and restores a saved draft. An activity-scoped dialog-visible flag decides whether the
 * chat list is observed. Each chat update passes through handleChatsLoaded, which tracks the
 * oldest and newest message dates to choose between scrolling to the end and keeping the position
 * after older messages load. When the polling-disabled preference is set, a refresh button
 * replaces automatic updates.
 */
package se.priratia.fragments.megafon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import se.priratia.MainApp;
import se.priratia.adapters.MegafonChatAdapter;
import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.clean.presentation.megafon.entity.MegafonChat;
import se.priratia.clean.presentation.megafon.entity.MegafonContact;
import se.priratia.clean.presentation.megafon.viewmodel.MegafonViewModel;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.MainActivityViewModel;

public class MegafonChatFragment extends Fragment {

    /**
     * Last RecyclerView height seen, so only a real height change, such as the keyboard opening,
     * triggers the scroll to the end.
     */
    private int lastHeight = 0;
    private NavController navController;
    private MegafonViewModel megafonViewModel;
    private TextView otherUserName;
    private TextView otherUserInitials;
    private ImageView sendButton;
    private ImageView backButton;
    private ImageView refreshButton;
    private RecyclerView chatRecycler;
    private RelativeLayout loadingLayout;
    private MegafonChatAdapter chatAdapter;
    private EditText chatInput;
    private UUID otherUserId;
    private boolean chatEmpty;
    private View.OnClickListener sendClickListener;
    /**
     * Dates of the oldest and newest loaded messages, both null until handleChatsLoaded first sees
     * at least two chats.
     */
    private Date oldestMessageDate;
    private Date newestMessageDate;
    private MainActivityViewModel mainActivityViewModel;
    private boolean shouldScrollToEnd = true;
    private boolean pollingDisabled = true;
    /**
     * Index set by updateScrollPosition and applied once, then cleared, after the next list is
     * given to the adapter.
     */
    private Integer pendingScrollPosition = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            otherUserId = ((ParcelUuid) getArguments().getParcelable("otherUserId")).getUuid();

        // The chat view model is scoped to this fragment, while MainActivityViewModel is shared
        // with the activity and its other fragments.
        megafonViewModel = new ViewModelProvider(this).get(MegafonViewModel.class);
        mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.megafon_chat_list, container, false);

        pollingDisabled = MainApp.getInstance().getPreferenceBoolean("pref_disable_megafon_polling");

        navController = Navigation.findNavController(getActivity(), R.id.fMegafonNavHostFragment);

        chatRecycler = rootView.findViewById(R.id.rvChatMessages);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        backButton = rootView.findViewById(R.id.ivChatBack);
        sendButton = rootView.findViewById(R.id.ivSendMessage);
        refreshButton = rootView.findViewById(R.id.ivRefresh);
        otherUserInitials = rootView.findViewById(R.id.tvOtherUserInitials);
        otherUserName = rootView.findViewById(R.id.tvOtherUserName);
        chatInput = rootView.findViewById(R.id.etChatInput);
        loadingLayout = rootView.findViewById(R.id.loading);

        if (megafonViewModel != null)
            megafonViewModel.init(otherUserId, pollingDisabled);

        // The adapter is kept in a field and built only once, so a recreated view reuses it with
        // its messages. Its click loads older chats; on SUCCESS the returned data is passed to
        // setLoading, and LOADING shows the spinner.
        if (chatAdapter == null) {
            chatAdapter = new MegafonChatAdapter();
            chatAdapter.setClickListener(view ->
                    megafonViewModel.loadMoreChats(otherUserId).observe(MegafonChatFragment.this.getViewLifecycleOwner(), response -> {
                        if (response.getStatus() == RxResultWrapper.Status.SUCCESS)
                            chatAdapter.setLoading(response.getData());

                        if (response.getStatus() == RxResultWrapper.Status.LOADING)
                            loadingLayout.setVisibility(View.VISIBLE);
                    })
            );
        }

        chatRecycler.setAdapter(chatAdapter);

        setupListeners();
        observeContact();

        // While the flag is true the chat list is observed; when it turns false, loadChatsOnce
        // removes this view's observers from that list.
        mainActivityViewModel.getDialogVisible().observe(getViewLifecycleOwner(), isDialogVisible -> {
            if (isDialogVisible)
                observeChats();
            else
                loadChatsOnce();
        });

        return rootView;
    }

    private void setupListeners() {
        createSendClickListener();

        backButton.setOnClickListener(view -> {
            // The draft is saved before leaving, so observeContact can put the text back the next
            // time this chat opens.
            megafonViewModel.saveDraft(otherUserId, chatInput.getText().toString());

            // An empty chat goes up the back stack, while a chat with messages navigates to the
            // conversations screen.
            if (chatEmpty) {
                Utils.hideKeyboard(getContext(), view);
                navController.navigateUp();
            } else {
                Utils.hideKeyboard(getContext(), view);
                NavDirections navDirections = MegafonChatFragmentDirections.toConversations();
                navController.navigate(navDirections);
            }
        });

        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change, including the clear after sending.
                megafonViewModel.notifyTyping(otherUserId);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Controls the send button: blank input greys it out and removes its click
                // listener, other input restores both.
                if (Utils.isBlank(s.toString())) {
                    showSendDisabled();
                } else {
                    showSendEnabled();
                }
            }
        });

        chatRecycler.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int height = v.getHeight();

            if (height == lastHeight)
                return;

            lastHeight = height;

            // Posted with a short delay so the scroll runs after the layout pass that changed the
            // height.
            chatRecycler.postDelayed(() -> {
                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
            }, 10);
        });

        // With polling disabled, the refresh button is the only way to fetch new messages on
        // demand; otherwise it is hidden and has no listener.
        if (MainApp.getInstance().getPreferenceBoolean("pref_disable_megafon_polling")) {
            refreshButton.setOnClickListener(view -> megafonViewModel.refresh(otherUserId));
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setOnClickListener(null);
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * The target index is the first visible index plus the count before the load, so the same
     * message stays in view after older ones are added above. For example, first visible 2 and 20
     * items before gives 22.
     */
    private void updateScrollPosition(int firstVisibleChatIncludingServer, int newestChatIncludingServer) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecycler.getLayoutManager();

        if (layoutManager == null)
            return;

        pendingScrollPosition = firstVisibleChatIncludingServer + newestChatIncludingServer;
    }

    private void loadChatsOnce() {
        // Removes every observer this view registered on the chat list.
        megafonViewModel.getChats(otherUserId, pollingDisabled).removeObservers(getViewLifecycleOwner());
    }

    private void showSendDisabled() {
        tintSendButton(R.color.grey_light);
        sendButton.setOnClickListener(null);
    }

    private void showSendEnabled() {
        tintSendButton(R.color.aec_primary_900);
        sendButton.setOnClickListener(sendClickListener);
    }

    private void markChatRead() {
        megafonViewModel.markAsRead(otherUserId);
    }

    private void observeChats() {
        megafonViewModel.getChats(otherUserId, pollingDisabled).observe(MegafonChatFragment.this.getViewLifecycleOwner(), response -> {
            switch (response.getStatus()) {
                case SUCCESS:
                    chatEmpty = response.getData().isEmpty();

                    List<MegafonChat> newChats = response.getData();
                    // One less than the adapter's item count. For example, 11 adapter items give
                    // 10, and a new list of 9 chats is then ignored.
                    int itemCount = chatAdapter.getItemCount() - 1;

                    // Ignore lists shorter than what is already shown
                    if (newChats.size() < itemCount)
                        break;

                    LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecycler.getLayoutManager();
                    // Read before setMessages so it describes the position in the old list, which
                    // updateScrollPosition needs.
                    int firstVisibleItemIncludingServer = layoutManager.findFirstVisibleItemPosition();

                    handleChatsLoaded(newChats, itemCount, firstVisibleItemIncludingServer);
                    markChatRead();

                    chatAdapter.setMessages(response.getData());

                    // Scrolling to the end runs once and then clears the flag until
                    // handleChatsLoaded sets it again.
                    if (shouldScrollToEnd) {
                        shouldScrollToEnd = false;
                        chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }

                    // Applied after the new messages are in the adapter, so the index refers to
                    // the new list.
                    if (pendingScrollPosition != null) {
                        layoutManager = (LinearLayoutManager) chatRecycler.getLayoutManager();
                        layoutManager.scrollToPosition(pendingScrollPosition);
                        pendingScrollPosition = null;
                    }

                    loadingLayout.setVisibility(View.GONE);
                    break;
                case ERROR:
                    showError(response.getMessage());
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case LOADING:
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    private void observeContact() {
        megafonViewModel.getContact(otherUserId).observe(MegafonChatFragment.this.getViewLifecycleOwner(), response -> {
            switch (response.getStatus()) {
                case SUCCESS:
                    MegafonContact contact = response.getData();

                    // Selecting the name view lets a long name scroll as a marquee if the layout
                    // enables it.
                    otherUserName.setText(contact.getName());
                    otherUserName.setSelected(true);
                    otherUserInitials.setText(contact.getInitials());
                    chatAdapter.setLoading(contact.isLoading());

                    // A saved draft fills the input and enables send; otherwise send starts
                    // disabled.
                    if (Utils.isBlank(contact.getDraftMessage())) {
                        showSendDisabled();
                    } else {
                        chatInput.setText(contact.getDraftMessage());
                        showSendEnabled();
                    }
                    break;
                case ERROR:
                    showError(response.getMessage());
                    break;
            }
        });
    }

    /**
     * Needs at least two chats and a non-negative first visible index. Dates are read from index 1
     * and the last element, never index 0. An unchanged size changes nothing. itemCount 0 means
     * nothing is shown yet, which forces a scroll to the end.
     */
    private void handleChatsLoaded(List<MegafonChat> chats, int itemCount, int firstVisibleItemIncludingServer) {
        // Example: with itemCount 10 and 15 chats whose index 1 is older than oldestMessageDate,
        // the date is updated, the scroll target becomes first visible plus 10, and scrolling to
        // the end is turned off. The size check that follows (15 > 10) then sets it back to true
        // and records the newest date.
        if (chats != null && chats.size() > 1 && firstVisibleItemIncludingServer >= 0) {
            if (chats.size() != itemCount) {
                if (itemCount == 0) {
                    shouldScrollToEnd = true;
                }

                if (oldestMessageDate == null)
                    oldestMessageDate = chats.get(1).getDate();

                if (newestMessageDate == null)
                    newestMessageDate = chats.get(chats.size() - 1).getDate();

                if (chats.get(1).getDate().before(oldestMessageDate)) {
                    oldestMessageDate = chats.get(1).getDate();

                    // Update scroll position
                    updateScrollPosition(firstVisibleItemIncludingServer, itemCount);

                    shouldScrollToEnd = false;
                }

                if (chats.size() > itemCount || chats.get(chats.size() - 1).getDate().after(newestMessageDate)) {
                    newestMessageDate = chats.get(chats.size() - 1).getDate();
                    shouldScrollToEnd = true;
                }
            }
        }
    }

    private void tintSendButton(int color) {
        // mutate stops the tint from changing other users of the same drawable state.
        Drawable background = sendButton.getBackground();
        background.mutate();
        DrawableCompat.setTint(background, ContextCompat.getColor(getContext(), color));
    }

    private void createSendClickListener() {
        // Clearing the input afterwards causes the text watcher to disable send again until new
        // text is entered.
        sendClickListener = (view) -> {
            megafonViewModel.sendMessage(otherUserId, chatInput.getText().toString());
            chatInput.setText("");
        };
    }

    private void showError(String errorMessage) {
        // Uses getActivity() without a null check, so it must only run while the fragment is
        // attached.
        ToastUtil.showToast(errorMessage, getActivity().getLayoutInflater(), getActivity().getApplicationContext());
    }
}
