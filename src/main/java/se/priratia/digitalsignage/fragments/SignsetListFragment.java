/*
 * Shows the client's signsets in a DayDependentRecyclerView and drives their signing. Rows call
 * back here to sign as performed or with an exception; an exception first asks for a reason
 * keyword or, for preparations, a numeric value. Each signing goes to WorkRequestUtil with this
 * fragment as listener. The listener is told once the work is enqueued and again when it finishes,
 * and the row is updated by position each time. The last signsets received are kept so a recreated
 * view can show them at once.
 */
package se.priratia.digitalsignage.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;

import se.priratia.MainApp;
import se.priratia.digitalsignage.adapters.SignsetItem;
import se.priratia.digitalsignage.components.day_dependent_recyclerview.DayDependentRecyclerView;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.enums.SignProgressStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.enums.SignsetType;
import se.priratia.digitalsignage.listeners.OnClickToSignSignsetListener;
import se.priratia.digitalsignage.listeners.OnSignSignsetListener;
import se.priratia.digitalsignage.requests.WorkRequestUtil;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.KeywordEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.WorkManagerUtils;

/**
 * Page 0 of the signing screen: the client's signsets of yesterday, today and tomorrow. Signing
 * goes through WorkManager; the row shows "not yet sent" until the answer.
 */
public class SignsetListFragment extends DSFragment implements OnClickToSignSignsetListener, OnSignSignsetListener {

    private DayDependentRecyclerView signsetList;
    private ArrayList<SignsetEntity> signsets;
    /**
     * Maps each signset being signed to its list position. Matching is by identity, so the result
     * must come back with the very object that was passed in, and two equal entities never share
     * an entry.
     */
    private final IdentityHashMap<SignsetEntity, Integer> signingPositions = new IdentityHashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signset_list, container, false);
        signsetList = view.findViewById(R.id.ddrvSignsets);
        // Signsets that arrived while there was no view are shown now.
        if (signsets != null) {
            signsetList.setSignsets(signsets, this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; later results and updates check for null and then leave the list
        // alone.
        signsetList = null;
    }

    /**
     * A null list (failed read) keeps what is shown.
     */
    public void updateSignsets(ArrayList<SignsetEntity> signsets, Date relationDay) {
        if (signsets == null) {
            return;
        }
        this.signsets = signsets;
        if (signsetList != null) {
            signsetList.setSignsets(signsets, this);
        }
    }

    @Override
    public void onSignAsPerformed(SignsetItem item, int position, OnClickToSignSignsetListener listener) {
        // Recorded before the work is enqueued so the result, whenever it comes, can find its row.
        signingPositions.put(item, position);
        WorkRequestUtil.getInstance().signSignset(getViewLifecycleOwner(), item, position, this);
    }

    /**
     * Asks for the reason (the sign reason keywords), or for a preparation the value given.
     */
    @Override
    public void onSignWithException(final SignsetItem item, final int position) {
        // One choice per keyword, plus a last extra choice for a value on preparations. For
        // example, 3 keywords on a preparation give 4 choices, and index 3 opens the value dialog.
        final ArrayList<KeywordEntity> reasons = MainApp.getInstance().getKeywordsByType("TagReasonSign");
        final boolean withValue = item.getSignsetType() == SignsetType.PREPARATION;
        String[] choices = new String[reasons.size() + (withValue ? 1 : 0)];
        for (int i = 0; i < reasons.size(); i++) {
            choices[i] = reasons.get(i).getTitle();
        }
        if (withValue) {
            choices[reasons.size()] = getString(R.string.signset_exception_value);
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.signset_exception_title)
                .setItems(choices, (dialog, which) -> {
                    // The position is recorded in both branches, before the value dialog opens.
                    signingPositions.put(item, position);
                    if (which < reasons.size()) {
                        WorkRequestUtil.getInstance().signSignsetWithKeyword(getViewLifecycleOwner(), item, reasons.get(which), null, position, this);
                    } else {
                        askForValue(item, position);
                    }
                })
                .show();
    }

    private void askForValue(final SignsetItem item, final int position) {
        final EditText input = new EditText(requireContext());
        input.setId(R.id.etSignsetValue);
        // A number keyboard that lets a decimal comma through, as well as a point.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        // The raw input type brings up the numeric keyboard without replacing the digits key
        // listener set above.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.signset_exception_value)
                .setView(input)
                .setPositiveButton(R.string.signset_sign_with_exception, (dialog, which) -> {
                    // Commas become points so Double.valueOf can parse the text; for example,
                    // "2,5" becomes 2.5.
                    String text = input.getText().toString().replace(',', '.');
                    // Accepts forms such as 2, 2., 2.5 and .5. Empty or malformed text such as
                    // "1.2.3" closes the dialog without signing.
                    if (text.matches("\\d+\\.?\\d*|\\.\\d+")) {
                        WorkRequestUtil.getInstance().signSignsetWithValue(getViewLifecycleOwner(), item, Double.valueOf(text), null, position, this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onSignEnqueued(int position, ArrayList<SignsetEffortEntity> efforts) {
        // The view may be gone when the work is enqueued; the row is then not updated.
        if (signsetList == null) {
            return;
        }
        // The newest effort is at index 0; an exception type of 0 marks a signing as performed,
        // anything else one with exception.
        SignProgressStatus progress = efforts.get(0).getExceptionType() == 0
                ? SignProgressStatus.ENQUEUED_SIGN_AS_PERFORMED
                : SignProgressStatus.ENQUEUED_SIGN_WITH_EXCEPTION;
        signsetList.updateEffort(position, progress, efforts, null);
    }

    /**
     * Sent: the row turns signed. Not sent: the effort is taken back.
     */
    @Override
    public void onSignResult(int responseCode, int exceptionFlag, SignsetEntity signset, Data outputData) {
        ArrayList<SignsetEffortEntity> efforts = signset.getEfforts();
        SignsetStatus status;
        // An exceptionFlag of 0 means a plain signing; any other value means signed with
        // exception.
        if (WorkManagerUtils.isCompleted(outputData)) {
            status = exceptionFlag == 0 ? SignsetStatus.SIGNED : SignsetStatus.SIGNED_WITH_EXCEPTION;
        } else {
            // The effort added when the work was enqueued sits at index 0 and is taken out again.
            efforts.remove(0);
            // Recalculated from the efforts left: the row's bind may have cached it with the effort.
            signset.setSignsetStatus(null);
            status = signset.getSignsetStatus();
            // The toast needs an attached fragment; a result arriving after detach shows none.
            if (getActivity() != null) {
                ToastUtil.showToast(getString(R.string.signset_sign_failed), getLayoutInflater(), requireContext());
            }
        }
        // Removed in both outcomes so the map holds only signings still running; with no entry, no
        // row is updated.
        Integer position = signingPositions.remove(signset);
        if (signsetList != null && position != null) {
            signsetList.updateEffort(position, SignProgressStatus.DONE, efforts, status);
        }
    }
}
