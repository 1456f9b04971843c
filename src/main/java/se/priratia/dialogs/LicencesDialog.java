/*
 * Builds a list of licence entries from two string array resources, paired by index. It shows them
 * in a RecyclerView through DialogLicenseAdapter inside an AlertDialog with a close button. The
 * list is rebuilt from resources each time the dialog is created, so no state has to survive
 * recreation.
 */
package se.priratia.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.DialogLicenseAdapter;
import se.priratia.entities.LicenseEntity;
import se.priratia.mobilomsorg.R;

/**
 * The licences of the libraries the app is built with.
 */
public class LicencesDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] titles = getResources().getStringArray(R.array.licence_titles);
        String[] texts = getResources().getStringArray(R.array.licence_texts);
        List<LicenseEntity> licences = new ArrayList<>();
        // Stops at the shorter array. With 5 titles and 4 texts, 4 licences are shown and the
        // fifth title is skipped.
        for (int i = 0; i < titles.length && i < texts.length; i++) {
            LicenseEntity licence = new LicenseEntity();
            licence.setLicenseTitle(titles[i]);
            licence.setLicenseDescription(texts[i]);
            licences.add(licence);
        }

        // No parent is needed, since the AlertDialog gets this view through setView and lays it
        // out.
        View view = View.inflate(requireContext(), R.layout.dialog_licences, null);
        RecyclerView list = view.findViewById(R.id.rvLicences);
        DialogLicenseAdapter adapter = new DialogLicenseAdapter();
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // The adapter is attached before it gets its data, so the list fills from the adapter's
        // own update.
        adapter.setLicenses(licences);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pref_show_licences_title)
                .setView(view)
                .setPositiveButton(R.string.close_upper, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
