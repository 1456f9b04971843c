/*
 * Shows one delegation resolution by id from the activity's shared DelegationViewModel. It also
 * shows the current user's configured sign text, hidden when blank, and offers a sign button that
 * sends the signature through RequestUtil. On HTTP 200 it navigates up; on any other response it
 * re-enables the button and shows a network error toast. The view model's lists must already be
 * loaded for the title and description to appear.
 */
package se.priratia.delegation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.net.HttpURLConnection;

import se.priratia.MainApp;
import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.delegation.viewmodel.DelegationViewModel;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.UserEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.Utils;

/**
 * A delegation resolution chosen on My page (arguments delegationId and signedDelegation): what it
 * covers, the company's sign text, and while it is unsigned a sign button. Signing sends the
 * signature and returns to My page.
 */
public class SignDelegationFragment extends Fragment {

    /**
     * Kept as a field so the request callback can re-enable the button after a failed send.
     */
    private View signButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_delegation, container, false);
        // Bundle.getInt gives 0 when the argument is missing.
        int delegationId = requireArguments().getInt("delegationId");

        // Scoped to the activity, so this is the same instance whose lists were loaded by the
        // screen that opened this one. selectResolution uses setValue, so getValue on the next
        // line already returns the new selection.
        DelegationViewModel viewModel = new ViewModelProvider(requireActivity()).get(DelegationViewModel.class);
        viewModel.selectResolution(delegationId);
        DelegationResolution resolution = viewModel.getSelectedResolution().getValue();
        // Null when the lists have not been loaded yet; the title and description then keep their
        // layout defaults.
        if (resolution != null) {
            ((TextView) rootView.findViewById(R.id.tvTitle)).setText(resolution.getTitle());
            ((TextView) rootView.findViewById(R.id.tvDescription)).setText(resolution.getDescription());
        }

        UserEntity user = MainApp.getInstance().getCurrentUser();
        // With no user the text is null, and the next lines hide the view.
        String signText = user == null ? null : user.getConfigs().getDelegationInformation();
        TextView signTextView = rootView.findViewById(R.id.tvSignDelegationText);
        signTextView.setText(signText);
        signTextView.setVisibility(Utils.isBlank(signText) ? View.GONE : View.VISIBLE);

        signButton = rootView.findViewById(R.id.btnSignDelegation);
        // A missing flag reads as false, so the sign button is shown.
        if (requireArguments().getBoolean("signedDelegation"))
            signButton.setVisibility(View.GONE);
        else
            signButton.setOnClickListener(view -> sign(delegationId));
        return rootView;
    }

    private void sign(int delegationId) {
        // Disabled before the request so a second tap cannot send the signature twice while the
        // first is pending.
        signButton.setEnabled(false);
        RequestUtil.getInstance().signDelegationResolution(delegationId, (requestCode, responseCode, result) -> {
            // The fragment may have left its activity before the response arrives; then no view or
            // navigation is touched.
            if (getActivity() == null)
                return;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Navigation.findNavController(requireActivity(), R.id.fNavHostFragment).navigateUp();
            } else {
                // Any response other than 200 lets the user try again.
                signButton.setEnabled(true);
                ToastUtil.showToast(getString(R.string.network_error), getLayoutInflater(), requireContext().getApplicationContext());
            }
        });
    }
}
