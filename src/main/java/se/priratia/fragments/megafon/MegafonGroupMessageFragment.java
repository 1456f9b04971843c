/*
 * Lets the user write one text to several chat users at once, using the chat screen's layout.
 * onCreate turns the Parcelable array argument into a UUID list. onCreateView wires the back arrow
 * and the send-button state, and fills the recipient names once the view model's contacts LiveData
 * reports success. send locks the button, shows the loading overlay and observes the view model's
 * send result: success pops back to the conversations screen, while an error unlocks the button
 * and shows a toast. The view model is scoped to this fragment.
 */
package se.priratia.fragments.megafon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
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
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.priratia.clean.presentation.general.RxResultWrapper;
import se.priratia.clean.presentation.megafon.entity.MegafonContact;
import se.priratia.clean.presentation.megafon.viewmodel.MegafonViewModel;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * One message to the contacts selected on the contacts screen (argument otherUserIds), in the
 * chat's layout: their names, the text and the send button. Sent, it goes back to the
 * conversations.
 */
public class MegafonGroupMessageFragment extends Fragment {

    /**
     * Filled once in onCreate and not changed afterwards, so the name filter and the send request
     * see the same recipients.
     */
    private final List<UUID> otherUserIds = new ArrayList<>();
    private MegafonViewModel megafonViewModel;
    private ImageView sendButton;
    private EditText chatInput;
    private RelativeLayout loadingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every element must be a ParcelUuid or the cast throws. A missing otherUserIds key gives
        // a null array, and looping over it throws.
        for (Parcelable id : requireArguments().getParcelableArray("otherUserIds"))
            otherUserIds.add(((ParcelUuid) id).getUuid());

        // ViewModelProvider(this) scopes the view model to this fragment, not the activity, so it
        // starts without contacts and loadContacts below must fetch them.
        megafonViewModel = new ViewModelProvider(this).get(MegafonViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.megafon_chat_list, container, false);

        TextView recipientsView = rootView.findViewById(R.id.tvOtherUserName);
        ((TextView) rootView.findViewById(R.id.tvOtherUserInitials)).setText(String.valueOf(otherUserIds.size()));
        sendButton = rootView.findViewById(R.id.ivSendMessage);
        chatInput = rootView.findViewById(R.id.etChatInput);
        loadingLayout = rootView.findViewById(R.id.loading);

        rootView.findViewById(R.id.ivChatBack).setOnClickListener(view -> {
            Utils.hideKeyboard(getContext(), view);
            Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment).navigateUp();
        });

        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As in the chat: the send listener is there only while the input has text.
                boolean blank = Utils.isBlank(s.toString());
                tintSendButton(blank ? R.color.grey_light : R.color.aec_primary_900);
                sendButton.setOnClickListener(blank ? null : view -> send());
            }
        });
        // The input starts empty and afterTextChanged has not run yet, so the button starts grey
        // with no listener.
        tintSendButton(R.color.grey_light);

        // The observer below acts only on a SUCCESS result, so while loading or after an error the
        // recipient line keeps its layout text.
        megafonViewModel.loadContacts();
        megafonViewModel.getContacts().observe(getViewLifecycleOwner(), response -> {
            if (response.getStatus() != RxResultWrapper.Status.SUCCESS)
                return;
            List<String> names = new ArrayList<>();
            for (MegafonContact contact : response.getData()) {
                // Contacts outside otherUserIds are skipped, and a selected id without a matching
                // contact adds no name. Names follow the contacts' order, so ids for contacts A
                // and C out of A, B, C give "A, C".
                if (otherUserIds.contains(contact.getId()))
                    names.add(contact.getName());
            }
            recipientsView.setText(TextUtils.join(", ", names));
        });

        return rootView;
    }

    private void send() {
        // Removing the listener first stops a second tap from sending the same text again while
        // the request runs.
        sendButton.setOnClickListener(null);
        loadingLayout.setVisibility(View.VISIBLE);
        // Each call observes the new LiveData that sendGroupMessage returns. Statuses other than
        // SUCCESS and ERROR match no case and change nothing.
        megafonViewModel.sendGroupMessage(otherUserIds, chatInput.getText().toString()).observe(getViewLifecycleOwner(), response -> {
            switch (response.getStatus()) {
                case SUCCESS:
                    Utils.hideKeyboard(getContext(), chatInput);
                    Navigation.findNavController(requireActivity(), R.id.fMegafonNavHostFragment)
                            .popBackStack(R.id.megafonConversationsFragment, false);
                    break;
                case ERROR:
                    loadingLayout.setVisibility(View.GONE);
                    // The text is still in the input, which was non-blank when send ran, so the
                    // user can retry as it is.
                    sendButton.setOnClickListener(view -> send());
                    ToastUtil.showToast(response.getMessage(), getLayoutInflater(), requireContext().getApplicationContext());
                    break;
            }
        });
    }

    /**
     * mutate gives this view its own drawable state, so the tint does not carry over to other
     * views sharing the same background drawable.
     */
    private void tintSendButton(int color) {
        Drawable background = sendButton.getBackground();
        background.mutate();
        DrawableCompat.setTint(background, ContextCompat.getColor(requireContext(), color));
    }
}
