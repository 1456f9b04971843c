/*
 * Waits for an NFC tag while visible. When the activity hands it a tag-discovered intent, it turns
 * the tag's id bytes into a hex string and navigates to NumpadFragment with that string as
 * pinScreenTag. onResume enables NFC reading through the main activity each time the screen comes
 * back, and the cancel button simply goes back.
 */
package se.priratia.fragments;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import java.lang.ref.WeakReference;

import se.priratia.fragments.management.BaseFragment;
import se.priratia.logging.Analytics;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class TwoFactorFragment extends BaseFragment {

    /*
        UI components
     */
    private Button cancelButton;

    private void navigateToPin(String uniqueID) {
        // If getActivity() is null, there is no navigation.
        if (getActivity() == null) return;

        // Looks up the controller from the activity's fNavHostFragment host, so the navigation
        // happens in that host's graph.
        NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);

        // The action carries only the tag string, so the numpad opens with its default REGISTER
        // operation type.
        NavDirections action = TwoFactorFragmentDirections.actionToNumpadFragment(uniqueID);
        navController.navigate(action);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            byte[] id = tag.getId();

            // The identifier built here from the raw id is the same string that NumpadFragment
            // later sends to the server with the new code.
            String identifier = Utils.bytesToHexReversed(id);

            navigateToPin(identifier);
        }
    }

    /*
        Override methods
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        super.onCreateView(inflater, container, savedInstanceState);

        View two_factor_controller = inflater.inflate(R.layout.fragment_two_factor, container, false);

        // ### UI COMPONENTS ###

        /*
            Cancel button
         */
        cancelButton = two_factor_controller.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                goBack();

            }

        });

        return two_factor_controller;

    }


    @Override
    public void onResume() {

        super.onResume();

        getMainActivity().hideKeyboard();

        // enableNfc is called each time onResume runs, not just once.
        getMainActivity().enableNfc();

        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }

}
