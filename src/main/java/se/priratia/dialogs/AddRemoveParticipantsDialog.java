/*
 * Builds a multi-choice AlertDialog from the group's client pairs, ticking a row when its key
 * equals a current participant's key. On OK the ticked client pairs, in the group's order, go to
 * the listener.
 */
package se.priratia.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import se.priratia.MainApp;
import se.priratia.components.KeyValuePair;
import se.priratia.mobilomsorg.R;

/**
 * Picks the participants of a group activity among the clients of its group (key: client id,
 * value: name).
 */
public class AddRemoveParticipantsDialog {

    public interface AddRemoveParticipantsListener {
        void onParticipantsSelected(ArrayList<KeyValuePair> participants);
    }

    private final AlertDialog dialog;

    public AddRemoveParticipantsDialog(Context context, String title, ArrayList<KeyValuePair> participants,
                                       int groupID, final AddRemoveParticipantsListener listener) {
        final ArrayList<KeyValuePair> clients = MainApp.getInstance().getClientPairsByGroup(groupID);
        // Row i of names and checked always corresponds to clients.get(i).
        final String[] names = new String[clients.size()];
        final boolean[] checked = new boolean[clients.size()];
        for (int i = 0; i < clients.size(); i++) {
            // String.valueOf turns a null value into the text "null" instead of failing.
            names[i] = String.valueOf(clients.get(i).getValue());
            if (participants != null) {
                for (KeyValuePair participant : participants) {
                    // Keys are compared as strings, so an Integer 5 and a String "5" count as the
                    // same client.
                    if (String.valueOf(participant.getKey()).equals(String.valueOf(clients.get(i).getKey()))) {
                        checked[i] = true;
                    }
                }
            }
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok_upper, (d, which) -> {
                    ArrayList<KeyValuePair> selected = new ArrayList<>();
                    for (int i = 0; i < clients.size(); i++) {
                        if (checked[i]) {
                            // The group's own pair is handed on, not the caller's, so participants
                            // outside the group drop out of the result.
                            selected.add(clients.get(i));
                        }
                    }
                    listener.onParticipantsSelected(selected);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
