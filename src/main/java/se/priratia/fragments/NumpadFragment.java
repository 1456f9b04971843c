/*
 * Collects a 4 to 6 character code from twelve keypad buttons and submits it in one of two ways,
 * chosen by the OperationType argument. LOGIN hands the code to the activity-scoped
 * AuthorizationViewModel and returns. REGISTER sends the code with the pinScreenTag argument
 * through RequestUtil and answers the server's result with a toast. Order matters: onCreate
 * obtains the view model, onCreateView inflates the layout and wires every button to onClick, and
 * onViewCreated reads the arguments and finds the input field, so onClick relies on both later
 * steps having run.
 */
package se.priratia.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;

import se.priratia.fragments.management.BaseFragment;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.AuthorizationViewModel;

public class NumpadFragment extends BaseFragment
                            implements View.OnClickListener {

    /**
     * Identifier passed as "pinScreenTag"; only the REGISTER path sends it, together with the
     * typed code.
     */
    private String pinScreenTag;
    private EditText pincodeField;
    /**
     * Read from the "pinScreenType" argument; stays null when the fragment has no arguments.
     */
    private OperationType operationType;
    private Bundle arguments;

    /*
        Private variables
     */
    private AuthorizationViewModel authorizationViewModel;

    public enum OperationType {
        LOGIN,
        REGISTER
    }

    private void submitPin()
    {
        // The view model comes from requireActivity(), so any other fragment of the same activity
        // that asks for AuthorizationViewModel sees this code after navigating back.
        authorizationViewModel.setMessage(pincodeField.getText().toString());

        navigateBack();
    }

    private void updatePincode() {
        // The listener runs after the request completes, possibly after the fragment has left the
        // screen, which is why both callbacks check getContext() before showing a toast.
        RequestUtil.getInstance().registerPincode(pinScreenTag, pincodeField.getText().toString(), new OnRequestDataListener() {

            @Override
            public void onRequestSuccess(Bundle arguments) {

                // If getContext() is null when the response arrives, no toast is shown and the screen stays
                // where it is.
                if (getContext() == null) {

                    Logger.logInfoWithTag("NumpadFragment", ": onRequestCompleted() - Missing context");

                    return;

                }

                Toast.makeText(getContext(), getString(R.string.pincode_updated), Toast.LENGTH_LONG).show();
                navigateBack();
            }

            @Override
            public void onRequestError(int errorCode) {

                if (getContext() == null) {

                    Logger.logInfoWithTag("NumpadFragment", ": onRequestCompleted() - Missing context");

                    return;

                }

                // Status 409 shows the existing_RFID message and leaves the screen; any other
                // error code keeps the screen open so the code can be submitted again.
                if (errorCode == 409) {
                    Toast.makeText(getContext(), getString(R.string.existing_RFID), Toast.LENGTH_LONG).show();
                    navigateBack();
                }
                else {

                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

                }

            }

        });
    }

    private void submitByOperationType() {

        // Reached from onClick, either through the ok key or, in LOGIN mode only, automatically
        // when the sixth character is entered.
        switch (operationType) {
            case LOGIN:
                submitPin();
                break;
            case REGISTER:
                updatePincode();
                break;
            default:
                Logger.logErrorMessage("Invalid operation type for NumpadFragment", false);
                break;
        }

    }

    private void readArguments() {

        arguments = getArguments();

        if (arguments != null) {

            // Stored as a Serializable enum; the action in TwoFactorFragmentDirections always
            // writes REGISTER here.
            operationType = (OperationType) arguments.getSerializable("pinScreenType");

            pinScreenTag = arguments.getString("pinScreenTag");

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        readArguments();

        pincodeField = rootView.findViewById(R.id.numpad_pincode);

        // REGISTER switches the field to plain text input; LOGIN keeps whatever input type the
        // layout defines.
        if (operationType == OperationType.REGISTER) {

            pincodeField.setInputType(InputType.TYPE_CLASS_TEXT);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authorizationViewModel = new ViewModelProvider(requireActivity()).get(AuthorizationViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_numpad, container, false);

        // Hides the soft keyboard of whatever view currently has focus, since this screen takes
        // its input from its own buttons.
        Utils.hideKeyboard(requireContext(), requireActivity().getCurrentFocus());

        // onClick tells each button apart by its view tag, not by its id.
        rootView.findViewById(R.id.btn1).setOnClickListener(this);
        rootView.findViewById(R.id.btn2).setOnClickListener(this);
        rootView.findViewById(R.id.btn3).setOnClickListener(this);
        rootView.findViewById(R.id.btn4).setOnClickListener(this);
        rootView.findViewById(R.id.btn5).setOnClickListener(this);
        rootView.findViewById(R.id.btn6).setOnClickListener(this);
        rootView.findViewById(R.id.btn7).setOnClickListener(this);
        rootView.findViewById(R.id.btn8).setOnClickListener(this);
        rootView.findViewById(R.id.btn9).setOnClickListener(this);
        rootView.findViewById(R.id.btn10).setOnClickListener(this);
        rootView.findViewById(R.id.btn11).setOnClickListener(this);
        rootView.findViewById(R.id.btn12).setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onClick(View view) {
        // Works on the field's current text, so the typed code is kept only in pincodeField.
        String pincode = pincodeField.getText().toString();
        String tag = view.getTag().toString();
        int maxDigits = 6;
        // Example: with "123" typed, ok shows digit_count_error filled with 4 and 6; with "1234"
        // it submits.
        if(tag.equals("ok")) {
            if(pincode.length() < 4) {
                Toast.makeText(getContext(), getString(R.string.digit_count_error,
                            4, maxDigits),
                        Toast.LENGTH_LONG).show();
            }
            else {

                submitByOperationType();

            }
        }
        else if(tag.equals("del")) {
            // del removes the last character; on an empty field it does nothing.
            if(!pincode.isEmpty())
            {
                pincodeField.setText(pincode.substring(0, pincode.length()-1));
            }
        }
        else {
            // Any other tag is appended as a character until six are present, after which further
            // presses are ignored. Example in LOGIN: "12345" plus tag "6" gives "123456", which
            // submits at once; in REGISTER the user still has to press ok.
            if(pincode.length() < maxDigits) {
                pincode += tag;
                pincodeField.setText(pincode);
                if(pincode.length() >= maxDigits && operationType == OperationType.LOGIN) {
                    submitByOperationType();
                }
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }

}
