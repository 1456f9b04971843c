/*
 * Lists the client's when-needed templates in a RecyclerView and signs one on request through
 * WorkRequestUtil. Each new template list is wrapped in SignsetItem objects and shown through a
 * fresh WhenNeededSignsetAdapter, which drops expired templates before it is set. Results are
 * reported only by toast; the list itself is not changed by a signing.
 */
package se.priratia.digitalsignage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import java.util.ArrayList;

import se.priratia.digitalsignage.adapters.SignsetItem;
import se.priratia.digitalsignage.adapters.WhenNeededSignsetAdapter;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.listeners.OnClickSignWhenNeededSignsetListener;
import se.priratia.digitalsignage.listeners.OnSignSignsetListener;
import se.priratia.digitalsignage.requests.WorkRequestUtil;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.WorkManagerUtils;

/**
 * Page 1 of the signing screen: the client's when-needed templates that have not expired. Signing
 * one adds an occasion on the server; the template itself stays unsigned.
 */
public class WhenNeededSignsetFragment extends DSFragment implements OnClickSignWhenNeededSignsetListener, OnSignSignsetListener {

    private RecyclerView templateList;
    /**
     * Kept across views so onCreateView can show templates that arrived while no view existed.
     */
    private ArrayList<SignsetItem> templates;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_when_needed_signset, container, false);
        templateList = view.findViewById(R.id.rvWhenNeededSignsets);
        templateList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Shows templates received before the view existed; does nothing if none have come yet.
        showTemplates();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        templateList = null;
    }

    /**
     * A null list (failed read) keeps what is shown.
     */
    public void setTemplates(ArrayList<SignsetEntity> signsets) {
        if (signsets == null) {
            return;
        }
        // A new list each time, so the adapter already showing the old items is not changed under
        // it.
        templates = new ArrayList<>();
        for (SignsetEntity signset : signsets) {
            templates.add(new SignsetItem(signset));
        }
        showTemplates();
    }

    private void showTemplates() {
        // Both are needed. Templates without a view wait for onCreateView, and a view without
        // templates stays empty.
        if (templateList != null && templates != null) {
            WhenNeededSignsetAdapter adapter = new WhenNeededSignsetAdapter(templates, this);
            adapter.removeExpired();
            templateList.setAdapter(adapter);
        }
    }

    @Override
    public void onClickSign(SignsetItem item, int position) {
        // The same signing call as for a signset row, with this fragment receiving the outcome.
        WorkRequestUtil.getInstance().signSignset(getViewLifecycleOwner(), item, position, this);
    }

    @Override
    public void onSignEnqueued(int position, ArrayList<SignsetEffortEntity> efforts) {
    }

    @Override
    public void onSignResult(int responseCode, int exceptionFlag, SignsetEntity signset, Data outputData) {
        // The effort went to the new occasion, not to the template.
        signset.getEfforts().remove(0);
        // A result after the fragment is detached shows no toast.
        if (getActivity() != null) {
            ToastUtil.showToast(getString(WorkManagerUtils.isCompleted(outputData) ? R.string.signset_signed : R.string.signset_sign_failed),
                    getLayoutInflater(), requireContext());
        }
    }
}
