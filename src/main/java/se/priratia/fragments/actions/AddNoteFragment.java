/*
 * Lets the user write a note about the current client, choose its type and, when several groups
 * are possible, its group, and saves it from the toolbar's done button. Saving validates the input
 * and builds a ClientNoteEntity with a temporary id. It then raises the client's new-note count in
 * both the shared client and the client list, adds the note to the client's cached note list and
 * sends it through RequestUtil. Arguments are read in onViewCreated, after onCreateView has
 * inflated the layout and set up the toolbar, and whether a group spinner exists depends on them.
 */
package se.priratia.fragments.actions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.Utils;

public class AddNoteFragment extends BaseFragment {
    private CheckBox importantCheckBox;
    private Spinner noteTypeSpinner;
    private Spinner groupSpinner;
    private EditText messageInput;
    /**
     * True only when the "CommonGroups" argument contains a comma, meaning the user picks among
     * several groups.
     */
    private boolean hasGroups;
    private Integer taskId;
    private String taskUuid;
    /**
     * Either a comma-separated list of group ids for the spinner or a single id parsed directly;
     * becomes "0" when absent.
     */
    private String commonGroups;

    private void saveNote()
    {
        try
        {
            // Positions below 1 are rejected, so the first entry of the adapter built with the
            // dropdown_choose text never counts as a type.
            if(noteTypeSpinner.getSelectedItemPosition() < 1) {
                showToastWithDuration(getString(R.string.note_type_error), Toast.LENGTH_LONG);
            }
            else if(messageInput.getText().toString().length() < 2) {
                showToastWithDuration(getString(R.string.empty_note_error), Toast.LENGTH_LONG);
            }
            else {

                // The spinner shows names, so the stored id is looked up again from the selected
                // name.
                int noteTypeId = mainApp.getKeywordId("NoteType", noteTypeSpinner.getSelectedItem().toString());

                // Example: CommonGroups "3,7" gives a spinner and the id of the chosen name, "5"
                // gives 5, and a missing argument gives 0. A value that is not a number throws,
                // which lands in the catch block below.
                int groupId = hasGroups
                        ? mainApp.getKeywordId("Group", groupSpinner.getSelectedItem().toString())
                        : Integer.parseInt(commonGroups.trim());

                createNote(importantCheckBox.isChecked(), groupId, noteTypeId, messageInput.getText().toString());

                getMainActivity().onBackPressed();

            }
        }
        catch(Exception e)
        {
            Logger.logError("AddNoteScreen -> onClick", e, true);
            // Development and test builds show the raw exception message; other builds show the
            // general error text.
            if(MainApp.buildMode == MainApp.MODE.DEV
                    || MainApp.buildMode == MainApp.MODE.FIREBASE_TEST_LAB
                    || MainApp.buildMode == MainApp.MODE.LOCALHOST_PROXY) {
                showToastWithDuration(e.getMessage(), Toast.LENGTH_LONG);
            }
            else {
                showToastWithDuration(getString(R.string.general_error_message), Toast.LENGTH_LONG);
            }
            // The screen closes after a saved note or an exception, but stays open after a
            // validation failure so the input can be corrected.
            getMainActivity().onBackPressed();
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            commonGroups = bundle.getString("CommonGroups");

            // A single id without a comma keeps hasGroups false, so no group spinner is shown.
            if(commonGroups != null && commonGroups.contains(",")) {
                hasGroups = true;
            }

            // task_ID and task_UUID may be absent and then stay null; they are copied onto the
            // note as they are.
            taskId = (Integer) bundle.getSerializable("task_ID");

            taskUuid = bundle.getString("task_UUID");
        }
        // Gives saveNote's Integer.parseInt a string to parse when no group was passed.
        if(commonGroups == null) {
            commonGroups = 0 + "";
        }
    }

    private void setUpToolbar() {
        toolbarTop = rootView.findViewById(R.id.toolbarTop);

        fragmentInfo = getString(R.string.new_note);

        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup[]{
                new ComponentSetup(
                        0,
                        0
                )
        });

        // The done button is the only way to save from this screen; its listener calls saveNote.
        toolbarTop.showComponent(ToolbarTop.ToolbarComponents.BUTTON_DONE);

        toolbarTop.setShowClientInfo(true);

        toolbarTop.setShowBackButton(true);

        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {

            @Override
            public void onBackPressed() {

                getActivity().onBackPressed();

            }

        });

        toolbarTop.setOnDoneClickListener(new ToolbarTop.OnDoneClickListener() {

            @Override
            public void onDoneClick() {

                saveNote();

            }

        });
    }

    private void createNote(boolean important, int groupId, int noteTypeId, String message) {

        // The note starts with an id from getTemporaryNoteId rather than one assigned by the
        // server.
        int tempNoteId = ClientNoteEntity.getTemporaryNoteId();

        // Reads the currently selected client from the shared live data; the same object is
        // modified below.
        ClientEntity clientEntity = mainApp.getSharedData().getClientLiveData().getValue();

        int clientId = clientEntity.getID();

        int userId = mainApp.getCurrentUser().getID();

        ClientNoteEntity clientNote = new ClientNoteEntity(
                tempNoteId,
                clientId,
                userId,
                groupId,
                noteTypeId,
                important,
                message
        );

        clientNote.setSignature(mainApp.getCurrentUser().getSignature());

        clientNote.setTaskID(taskId);

        clientNote.setTaskUUID(taskUuid);

        /*
            Update the total number of new notes
            of this client
         */
        clientEntity.incrementNewNotes();

        /*
            Update the client entity in the
            client list
         */
        ClientEntity clientWrapper = mainApp.getClientById(clientId);

        // When the client is not in the list, neither the count copy nor the cache update happens,
        // but the note is still sent.
        if (clientWrapper != null) {

            clientWrapper.setNewNotes(clientEntity.getNewNotes());

            /*
                Update the notes list for
                this client single instance
                in cache
             */
            String noteCacheKey = "notes_" + clientEntity.getID();
            // Example: client id 42 gives the cache key "notes_42", and the note is added under
            // its "clientnotelist" entry.
            mainApp.addToCache(noteCacheKey, "clientnotelist", clientNote);

        }

        RequestUtil.getInstance().addClientNote(clientNote);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        readArguments();

        importantCheckBox = rootView.findViewById(R.id.add_note_important);

        noteTypeSpinner = rootView.findViewById(R.id.add_note_type);

        ArrayAdapter<String> noteTypeAdapter = Utils.createSpinnerAdapter(
                getContext(),
                "NoteType",
                getString(R.string.dropdown_choose)
        );

        noteTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        noteTypeSpinner.setAdapter(noteTypeAdapter);

        // groupSpinner is only found here, so saveNote reads it only when hasGroups is true.
        if(hasGroups) {
            rootView.findViewById(R.id.add_note_group_row).setVisibility(View.VISIBLE);

            groupSpinner = rootView.findViewById(R.id.add_note_group_spinner);

            // resolveNamesArray turns the comma-separated ids into the names shown, which saveNote
            // maps back to an id with getKeywordId.
            ArrayAdapter<String> groupsAdapter = new ArrayAdapter<>(
                    getContext(),
                    android.R.layout.simple_spinner_item,
                    Utils.resolveNamesArray("Group", commonGroups)
            );

            groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            groupSpinner.setAdapter(groupsAdapter);
        }

        messageInput = rootView.findViewById(R.id.add_note_message);

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_add_note, container, false);

        setUpToolbar();

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Marks app data as updated whenever the screen is destroyed, whether or not a note was
        // saved.
        mainApp.markUpdated();

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }

}
