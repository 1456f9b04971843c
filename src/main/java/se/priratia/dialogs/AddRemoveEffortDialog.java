/*
 * Builds a multi-choice AlertDialog over the task word titles of a group, ticking those the visit
 * already has a step for. On OK it builds the new step list in task word order and hands it to the
 * listener; cancel hands on nothing. The checked array is shared by the tick listener and the OK
 * handler.
 */
package se.priratia.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import se.priratia.MainApp;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.TaskStepEntity;
import se.priratia.mobilomsorg.R;

/**
 * Picks the efforts of a visit among the task words of its group. Efforts the visit has stay as
 * they are (times, signing); a newly ticked one is added; an unticked one is removed.
 */
public class AddRemoveEffortDialog {

    public interface AddRemoveEffortListener {
        void onEffortsSelected(ArrayList<TaskStepEntity> taskSteps);
    }

    private final AlertDialog dialog;

    public AddRemoveEffortDialog(Context context, String title, final ArrayList<TaskStepEntity> taskSteps,
                                 int groupID, final AddRemoveEffortListener listener) {
        // These titles decide both the rows and the result, so a visit step whose name is not
        // among them is left out of the list handed on.
        final String[] names = MainApp.getInstance().getKeywordTitlesByGroup("TaskWord", groupID);
        // Written by the multi-choice listener and read by the OK handler. For example, with words
        // A, B and C and steps A and C, it starts as true, false, true; unticking C and ticking B
        // yields the old A object and a new B.
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            checked[i] = findStep(taskSteps, names[i]) != null;
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok_upper, (d, which) -> {
                    ArrayList<TaskStepEntity> selected = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        if (checked[i]) {
                            TaskStepEntity step = findStep(taskSteps, names[i]);
                            // An existing step is reused as the same object, so its recorded data
                            // stays.
                            selected.add(step != null ? step : newStep(names[i]));
                        }
                    }
                    listener.onEffortsSelected(selected);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * A new effort signs when its task word does.
     */
    private static TaskStepEntity newStep(String name) {
        KeywordEntity taskWord = MainApp.getInstance().findKeyword("TaskWord", name);
        // A name with no matching task word gives a step that does not sign.
        return new TaskStepEntity(name, taskWord != null && taskWord.isSigning());
    }

    /**
     * Matches by exact name and returns the first hit; a null list matches nothing.
     */
    private static TaskStepEntity findStep(ArrayList<TaskStepEntity> taskSteps, String name) {
        if (taskSteps != null) {
            for (TaskStepEntity step : taskSteps) {
                if (name.equals(step.getName())) {
                    return step;
                }
            }
        }
        return null;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
