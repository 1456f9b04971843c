/*
 * Builds a three-button start dialog for one task from the activity-scoped task information view
 * model. Its status picks the layout, and its task supplies the planned start time, client name
 * and efforts for the info line. Each button (plain start, unplanned start or cancel) only writes
 * a selection value back to that view model.
 */
package se.priratia.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import se.priratia.dialogs.base.TernaryDialogBase;
import se.priratia.entities.TaskEntity;
import se.priratia.listeners.OnTernaryDialogDismissListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.TaskInformationViewModel;

public class TernaryDialogStartStop extends TernaryDialogBase {

    private TaskInformationViewModel taskInfoViewModel;

    @Override
    protected View createView() {
        // Scoped to the activity, so this dialog gets the same instance as other fragments of that
        // activity.
        taskInfoViewModel = new ViewModelProvider(requireActivity()).get(TaskInformationViewModel.class);
        dismissListener = new OnTernaryDialogDismissListener() {
            @Override
            public void onStartUnplanned(Object object) {
                taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.START_UNPLANED);
            }

            @Override
            public void onStart(Object object) {
                taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.START);
            }

            @Override
            public void cancel() {
                taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.NONE);
            }
        };

        View rootView = null;

        switch (taskInfoViewModel.getStatus()) {
            case START:
                // A START status shows the start/stop layout and REGISTER the register layout;
                // tvClientInfo is then looked up in whichever was inflated.
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_visit_start_stop, null);
                break;
            case REGISTER:
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_visit_register, null);
                break;
        }

        final String empty = "";
        TaskEntity te = taskInfoViewModel.getTask().getValue();
        TextView taskInfo = rootView.findViewById(R.id.tvClientInfo);
        // Non-blank keywords such as "walk, shower" give a newline, the efforts label, a colon, a
        // space and the keywords; blank keywords add nothing.
        String efforts = !Utils.isBlank(te.getKeywordsString()) ? Utils.concatToString("\n", getContext().getString(R.string.efforts), ": ", te.getKeywordsString()) : empty;
        // The line reads time, first name, last name and efforts separated by single spaces, so
        // blank keywords still leave a trailing space.
        taskInfo.setText(Utils.concatToString(CalendarUtil.format2(te.getPlannedStart(), CalendarUtil.DateFormat.TIME), " ",
                te.getFirstName(), " ",
                te.getLastName(), " ", efforts));

        return rootView;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected boolean isActionEnabled() {
        return true;
    }

    @Override
    protected int getPositiveLabel() {
        return R.string.start;
    }

    @Override
    protected int getCancelLabel() {
        return R.string.cancel;
    }

    @Override
    protected int getUnplannedLabel() {
        return R.string.start_unplanned_visit;
    }

}
