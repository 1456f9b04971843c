/*
 * Shows one visit, the task held in mainApp's shared data, inside the client menu and drives its
 * whole life: planning a new visit, starting and ending it by RFID tag, barcode, manual entry or
 * one-click registration, signing efforts, editing efforts and participants, unbooking, and moving
 * it to another employee. Other screens set the static pending flags, and handlePendingActions
 * consumes them when this tab is on top, reloading the task through initViews and refreshTaskView.
 * Most changes follow one path: change a task field, save it locally and send it through
 * requestUtil, then let refreshTaskView recompute the page from the task's doneStart and
 * doneLength and notify the navigation view model. Resource binding is asynchronous:
 * requestColleagues answers with a type of 0, 1 or 2, which requestListener routes to
 * applyBoundResource, applyUnboundResource or the employee wheel, with newBindResourceID and
 * unbindResourceID carrying the ids across the round trip.
 */
package se.priratia.fragments.menus.clientmenu.taskdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.components.KeyValuePair;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.components.wrappers.AlarmWrapper;
import se.priratia.dialogs.AddRemoveEffortDialog;
import se.priratia.dialogs.AddRemoveParticipantsDialog;
import se.priratia.dialogs.TheHowDialog;
import se.priratia.dialogs.WheelDialog;
import se.priratia.digitalsignage.DigitalSignageActivity;
import se.priratia.digitalsignage.components.InsetSignsetTableView;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.listeners.OnSignsetsCompleteListener;
import se.priratia.digitalsignage.listeners.OnWhenNeededSignsetsCompleteListener;
import se.priratia.digitalsignage.requests.AsyncRequestUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.SAMLticketDto;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.TaskStepEntity;
import se.priratia.entities.UserEntity;
import se.priratia.entities.WarningEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragmentDirections;
import se.priratia.interfaces.IEntity;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.model.ManualStartTaskDetailsEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.storage.cache.SignsetCacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.NavUtils;
import se.priratia.utils.OverlapVisitUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.ClientNavigationViewModel;
import se.priratia.viewmodels.ClientWarningsViewModel;
import se.priratia.viewmodels.TaskDetailsViewModel;

/**
 * Every clickable element of the page reports to onClick, which dispatches on the view id; the
 * fragment registers itself as listener in onViewCreated, initViews and, for the plan-task labels,
 * refreshTaskView.
 */
public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The pending values are static so that other screens can queue work before this fragment
     * exists or while its tab is hidden; each is cleared by handlePendingActions once consumed. A
     * pending tag scan reloads the task and then either clicks the manual link or registers
     * pendingScannedTag as an RFID tag.
     */
    private static boolean pendingTagScan;
    /**
     * Holds an empty string when nothing is queued; handlePendingActions registers a non-blank
     * value and then resets it to "".
     */
    private static String pendingScannedTag = "";
    /**
     * Only read while pendingTagScan is set, where it makes the queued scan act as a tap on the
     * manual start/stop link instead of an RFID registration.
     */
    private static boolean pendingManualClick;
    /**
     * Makes the next handlePendingActions call reloadTask; setPendingOpen writes the same flag.
     */
    private static boolean pendingRefresh;
    /**
     * Only written to the log in onTabSelected; the task actually shown always comes from
     * mainApp's shared data.
     */
    private static String pendingTaskId;
    /**
     * Replaces the chronometer's own text with minutes and seconds measured from timer.getBase(),
     * which setTimerRunning sets to the visit's start in wall-clock milliseconds. Example: 125000
     * ms since the start gives m = 2 and s = 5, shown as 02:05.
     */
    Chronometer.OnChronometerTickListener chronometerTickListener = new Chronometer.OnChronometerTickListener() {

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            Date timeNow = CalendarUtil.now();
            Date when = new Date(timer.getBase());
            long ms = timeNow.getTime() - when.getTime();

            long m = ms / 60000L;
            long s = ms / 1000L % 60L;
            // A base later than now would give negative parts, so both are clamped and the display
            // shows 00:00 instead of a negative time.
            if (m < 0 || s < 0)
            {
                m = 0;
                s = 0;
            }

            chronometer.setText(String.format("%02d:%02d", m, s));
            // The text turns red once the elapsed whole minutes reach the planned length, e.g. at
            // 30:00 for a visit planned at 30 minutes.
            chronometer.setTextColor(m >= task.getPlannedLength() ? Color.RED : Color.BLACK);

        }
    };
    private TableRow alarmRow;
    private ImageButton alarmButton;   // Turn on/off alarm
    private TextView startTimeView;
    private TextView startLocationView;
    private TextView stopLocationView;
    private TextView clientLocationView;
    private TableRow startLocationRow;
    private TableRow stopLocationRow;
    private TableRow clientLocationRow;

    /**
     * Recreated before each note dialog and again after it closes, because a view that already
     * sits in one dialog cannot be added to another.
     */
    private EditText signInfoEdit;
    // show plan on other resource
    private boolean planOnOtherEmp = false;
    private boolean visitStarted = false;
    // show the note link
    private boolean workNotesEnabled;
    // resource bound by the last bind request
    private int newBindResourceID = -1;
    // unbind resourceID
    private int unbindResourceID = -1;
    // manual registration disabled by settings
    private boolean noManualTag = false;
    // set while an employee selection is being handled
    private boolean resourceSelectionActive = false;

    // Ticker element to show time passed on current task
    private Chronometer timer;
    /**
     * The visit on the page; initViews, reloadTask and handlePendingActions replace it from shared
     * data, and taskUpdateListener may swap in the cached copy after a save. Most methods use it
     * without a null check, so they rely on initViews having found a task.
     */
    private TaskEntity task;
    /**
     * Set when a sign icon is tapped; the sign, quantity, deviation and note dialogs all act on
     * this step, so it has to stay the same while they are open.
     */
    private TaskStepEntity selectedTaskStep;

    /**
     * Kept as fields so the listeners can dismiss their dialog once a selection arrives.
     */
    private AddRemoveEffortDialog effortDialog;
    private AddRemoveParticipantsDialog participantsDialog;
    private InsetSignsetTableView signsetTable;

    /**
     * Fetched from OverlapVisitUtil.getInstance the first time a visit start needs an overlap
     * check, then reused.
     */
    private OverlapVisitUtil overlapVisitUtil;
    /**
     * Read from the noOverlapVisits setting in onViewCreated; when true, registerTag and
     * handleManualEntry start a visit only after checkOverlap reports no overlap.
     */
    private boolean noOverlapVisits;
    private TaskDetailsViewModel taskDetailsViewModel;
    private ClientWarningsViewModel warningsViewModel;
    /**
     * These callbacks are built once in initRequestListeners, which onViewCreated calls before the
     * observers that can register visits; until then they are null.
     */
    private OnRequestListener requestListener;
    private OnRequestDataListener taskUpdateListener;
    private OnRequestDataListener resourceBoundListener;
    private OnRequestDataListener resourceUnboundListener;
    /**
     * Comes from the parent fragment's store in onCreate, so it is the instance the client menu
     * uses: notifyTaskChanged tells the menu the task changed, and getReloadTask asks this page to
     * reload.
     */
    private ClientNavigationViewModel navigationViewModel;
    /**
     * Time of the last note navigation; navigateToNote ignores a second request within one second
     * of it.
     */
    private long lastNavigationTime;
    /**
     * Closes the note dialog opened after a deviation: the positive button stores the typed note
     * as additional signed info, and both buttons save the task locally and send the signed steps,
     * so the deviation reason chosen before is kept even without a note.
     */
    DialogInterface.OnClickListener signNoteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    getSelectedTaskStep().setAdditionalSignedInfo(signInfoEdit.getText().toString());
                    requestUtil.saveTaskLocally(task);
                    requestUtil.updateSignedTaskSteps(task, null);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    requestUtil.saveTaskLocally(task);
                    requestUtil.updateSignedTaskSteps(task, null);
            }
            // Redraws so the step shows its signed state, then swaps in a new EditText for the
            // next dialog.
            refreshTaskView();
            signInfoEdit = new EditText(getContext());
            dialog.cancel();
        }
    };
    /**
     * Answers the "how to sign" dialog: the positive button signs normally through a quantity
     * wheel (signed status 1), the negative one signs with a deviation reason (status 2). The
     * signed time is stamped before either path, so it records when the choice was made, not when
     * the follow-up dialog closes.
     */
    DialogInterface.OnClickListener signClickListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int id) {
            getSelectedTaskStep().setTimeSigned(CalendarUtil.now());
            if (id == DialogInterface.BUTTON_POSITIVE) {
                showQuantityDialog(getSelectedTaskStep());
            } else if (id == DialogInterface.BUTTON_NEGATIVE) {
                showDeviationDialog(getSelectedTaskStep());
            }
            dialog.cancel();
        }

        // Lets the user pick a reason from the TagReasonSign keywords, marks the step as signed
        // with deviation and then opens a note dialog whose two buttons both end in
        // signNoteClickListener.
        private void showDeviationDialog(final TaskStepEntity taskStep) {
            WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog1, getString(R.string.select_reason), new WheelDialog.OnWheelDialogListener() {

                @Override
                public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {
                    // save the deviation reason, then ask for an optional note
                    taskStep.setDeviationReason((String) selectedValue1);
                    getSelectedTaskStep().setSignedStatus(2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                    AlertDialog alertDialog;
                    // A new EditText each time, since the one from an earlier dialog may still be
                    // attached there.
                    signInfoEdit = new EditText(getContext());

                    builder.setTitle(getString(R.string.give_more_info))
                            .setMessage(getString(R.string.write_more_info))
                            .setView(signInfoEdit)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.save), signNoteClickListener)
                            .setNegativeButton(getString(R.string.continue_without_note), signNoteClickListener);
                    builder.setIcon(requireContext().getDrawable(R.drawable.ic_aec_epsilon_large));
                    alertDialog = builder.create();
                    alertDialog.show();
                }

            });
            // The wheel's left column lists the keyword titles; onWheelSelected receives the
            // chosen title as selectedValue1 and casts it to String.
            String[] signReasons = mainApp.getKeywordTitles("TagReasonSign");
            wd.setValues(WheelDialog.WheelLocation.LEFT, signReasons);
            wd.show();
        }
    };
    /**
     * The RequestUtil instance through which every local save, update and network request of this
     * page goes.
     */
    private RequestUtil requestUtil = RequestUtil.getInstance();

    /**
     * These static setters are how other screens queue work for this page; nothing happens until
     * handlePendingActions runs from onResume or onTabSelected.
     */
    public static void setPendingScannedTag(String tag) {
        TaskDetailsFragment.pendingScannedTag = tag;
    }

    public static void setPendingTagScan(boolean pendingTagScan) {
        TaskDetailsFragment.pendingTagScan = pendingTagScan;
    }

    public static void setPendingRefresh(boolean pendingRefresh) {
        TaskDetailsFragment.pendingRefresh = pendingRefresh;
    }

    public static void setPendingManualClick(boolean manualClick) {
        pendingManualClick = manualClick;
    }

    /**
     * The client menu opened a visit (the selected task): it is loaded when this tab is shown.
     */
    public static void setPendingOpen(boolean pendingOpen) {
        // Opening a visit only needs a reload, so it reuses the refresh flag.
        setPendingRefresh(pendingOpen);
    }

    public static void setPendingTaskId(String taskId) {
        pendingTaskId = taskId;
    }

    /**
     * Called by the client menu when this tab becomes the shown page.
     */
    public void onTabSelected() {
        Logger.logInfoWithTag("TaskDetailsFragment", "onTabSelected() pending task " + pendingTaskId);
        // Same entry point that onResume uses, so a tab switch consumes queued scans and refreshes
        // just as resuming does.
        handlePendingActions();
    }

    private TaskStepEntity getSelectedTaskStep() {
        return selectedTaskStep;
    }

    private void setSelectedTaskStep(TaskStepEntity taskStep) {
        selectedTaskStep = taskStep;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("TaskDetailsFragment", "onViewCreated()");

        initToolbar();

        // Evaluate user settings for different functions
        if (mainApp != null && mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getSettingsMap() != null) {
            // A setting counts as on only when its value is exactly the string "true"; a missing
            // key or any other value means off.
            planOnOtherEmp = (mainApp.getCurrentUser().getSettingsMap().get("planOnOtherEmp") != null && mainApp.getCurrentUser().getSettingsMap().get("planOnOtherEmp").equals("true")) ? true : false;
            noManualTag = (mainApp.getCurrentUser().getSettingsMap().get("noManualTag") != null && mainApp.getCurrentUser().getSettingsMap().get("noManualTag").equals("true")) ? true : false;
            noOverlapVisits = (mainApp.getCurrentUser().getSettingsMap().get("noOverlapVisits") != null && mainApp.getCurrentUser().getSettingsMap().get("noOverlapVisits").equals("true")) ? true : false;
            workNotesEnabled = mainApp.getCurrentUser().getConfigs().isWorkNotesEnabled();

            // Initiate screen objects
            initViews();

            // The unbook link gets its listener here as well as in initViews, because initViews
            // returns before wiring any listener when there is no task.
            rootView.findViewById(R.id.task_details_link_unbook).setOnClickListener(this);

            // The request listeners must exist before the observers below can start or end a
            // visit, because saveVisit passes taskUpdateListener to the registration request.
            initRequestListeners();
            taskDetailsViewModel.getDetails().observe(getViewLifecycleOwner(), new Observer<ManualStartTaskDetailsEntity>() {
                @Override
                public void onChanged(ManualStartTaskDetailsEntity taskDetails) {
                    if (taskDetails == null) {
                        return;
                    }
                    // Clearing the details first means the null check above skips the cleared
                    // value, so one manual entry is handled once even if the view model delivers
                    // its value again.
                    taskDetailsViewModel.setDetails(null);
                    handleManualEntry(taskDetails.getReason(), taskDetails.getStartTime(), taskDetails.getAddedMinutes());
                }
            });
            // A reload request from the navigation view model re-reads the shared task and
            // rebuilds the views through reloadTask.
            navigationViewModel.getReloadTask().observe(getViewLifecycleOwner(), new Observer<Void>() {
                @Override
                public void onChanged(Void unused) {
                    reloadTask();
                }
            });
            // Fires when the warnings dialog opened from the manual link is accepted; it resumes
            // the interrupted start by calling saveTaskChanges.
            warningsViewModel.getWarningsAccepted().observe(getViewLifecycleOwner(), new Observer<Void>() {
                @Override
                public void onChanged(Void unused) {
                    saveTaskChanges();
                }
            });
        }
    }

    /**
     * Casts the parent without a check, so this fragment must be hosted by
     * ClientNavigationFragment.
     */
    public boolean isClientInfoHidden() {
        ClientNavigationFragment clientNavFragment =
                (ClientNavigationFragment) getParentFragment();
        return clientNavFragment.isClientInfoHidden();
    }

    @Override
    public void onNewIntent(Intent i) {
        // NFC intents reaching this fragment are passed on to handleNfcIntent unchanged.
        handleNfcIntent(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfoWithTag("TaskDetailsFragment", "onActivityResult() requestCode=" + requestCode);

        // Only request code 1108, the one startBarcodeScan passes, is handled here; every other
        // result goes on to the base implementation.
        if (requestCode == 1108) {
            Logger.logInfoWithTag("TaskDetailsFragment", "onActivityResult() matching BARCODE_SCANNER_CODE");

            if (resultCode == Activity.RESULT_OK) {
                // A successful scan carries the code in the SCAN_RESULT extra, which
                // handleBarcodeResult registers as a barcode tag; a cancelled one only shows a
                // toast.
                handleBarcodeResult(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {

                showToast(getString(R.string.scan_cancel));
            }
        } else {
            Logger.logInfoWithTag("TaskDetailsFragment", "onActivityResult() no request matching, call next fragment.");
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TaskDetailsFragment", "onCreate()");
        // The navigation view model comes from the parent fragment's store, so it is shared with
        // the client menu; the task-details and warnings models come from the activity's store, so
        // they are shared with other fragments of that activity.
        navigationViewModel = new ViewModelProvider(getParentFragment()).get(ClientNavigationViewModel.class);
        ViewModelProvider filterProvider = new ViewModelProvider(requireActivity());
        taskDetailsViewModel = filterProvider.get(TaskDetailsViewModel.class);
        warningsViewModel = filterProvider.get(ClientWarningsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("TaskDetailsFragment", "onCreateView()");
        // The inflated layout is kept in rootView, through which every later view lookup of this
        // class goes.
        rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TaskDetailsFragment", "onDestroy()");

        // Stops the chronometer so its tick listener no longer updates a view of a destroyed
        // fragment.
        if (timer != null)
            timer.stop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        List<WarningEntity> warnings = null;

        // blocks double or more fast clicks
        if (Utils.isFastClick(requireActivity())) return;
        if (id == R.id.task_details_startlocation ||
                id == R.id.task_details_stoplocation ||
                id == R.id.task_details_clientlocation) {
            // The text shown in the tapped location view is itself the map query.
            openMap(((TextView) v).getText().toString());
        } else if (id == R.id.task_details_link_unbook) {
            // For a plan task the unbook link reads Cancel, so it only leaves the page.
            if (task.isPlanTask())
                navigateBack();
            else {
                String[] grArr = mainApp.getKeywordTitlesByGroup("Unbooking", task.getGroupID());
                // The wheel appears only when the task's group has at least one unbooking keyword;
                // with none the click does nothing.
                if (grArr.length >= 1) {
                    WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog3, getString(R.string.select_unbook_type_upper), new WheelDialog.OnWheelDialogListener() {

                        @Override
                        public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {

                            // The chosen title is mapped back to its keyword id for the unbook
                            // request; the task is then dropped from mainApp's cache and the
                            // client's task list reloaded so it shows the new state.
                            int reasonID = mainApp.getKeywordId("Unbooking", selectedValue3.toString());
                            requestUtil.unbookTask(task.getID(), reasonID);
                            mainApp.invalidateTask(task.getUniqueKey());
                            refreshClientNavigation();
                            getMainActivity().showToast(getString(R.string.task_unbook_success), R.drawable.icon_success);
                        }
                    });

                    wd.setValues(WheelDialog.WheelLocation.BOTTOM, grArr);
                    wd.setBottomRowVisibility(8);
                    wd.show();
                }
            }

        } else if (id == R.id.task_details_link_manual) {
            // On a plan task this link reads Save: saveTaskChanges creates the visit, and the menu
            // is told that the task changed.
            if (task.isPlanTask()) {
                saveTaskChanges();
                navigationViewModel.notifyTaskChanged();
            } else {
                // Warnings come from the current client in shared data; with no client they stay
                // null and the warnings step is skipped.
                if (mainApp.getSharedData().getClientLiveData().getValue() != null) {
                    warnings = mainApp.getSharedData().getClientLiveData().getValue().getWarningList();
                }
                // Before a visit starts, non-empty client warnings together with the
                // showWarningsVisitStart config route through the warnings dialog, whose
                // acceptance reaches saveTaskChanges through the warningsViewModel observer;
                // otherwise saveTaskChanges runs at once.
                if (task.getDoneStart() == null && warnings != null && !warnings.isEmpty() &&
                        mainApp.getCurrentUser().getConfigs().showWarningsVisitStart()) {
                    navigateToWarnings(task);
                } else {
                    saveTaskChanges();
                }
            }
        } else if (id == R.id.task_details_link_note) {
            // The note screen gets the client's common groups, this class's simple name, request
            // code 1008 and both task ids.
            navigateToNote(mainApp.getSharedData().getClientLiveData().getValue().getCommonGroups(),
                    getClass().getSimpleName(), 1008,
                    task.getID(), task.getUniqueID());
        } else if (id == R.id.task_details_edit) {
            navigateToEdit(task);
        } else if (id == R.id.task_details_plan_on_other_emp) {
            // Replanning needs mainApp.canReplanTask and, when efforts are mandatory, at least one
            // effort; the planOnOtherEmp switch must be on, and a visit that has started or is
            // done keeps its employee. Type 2 sends the colleague answer to the employee wheel in
            // requestListener.
            if (mainApp.canReplanTask(getMainActivity(), task) && checkTaskSteps()) {
                if (!planOnOtherEmp) {
                    return;
                }
                // if task started not allowed to bind to anything else
                if (task.getDoneStart() != null && task.getDoneLength() == null) {
                    getMainActivity().showToast(getString(R.string.not_change_resource_on_started_visits), R.drawable.icon_error);
                    return;
                }
                if (task.getDoneStart() != null && task.getDoneLength() != null) {
                    getMainActivity().showToast(getString(R.string.not_change_resource_on_done_visits), R.drawable.icon_error);
                    return;
                }
                // Bind to another resource
                requestUtil.requestColleagues(false, requestListener, 2);
            }
        } else if (id == R.id.task_details_participenslink) {
            // Only a task with permission 1 may change its participants.
            if (task.getPermission() != 1) {
                getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
                return;
            }


            participantsDialog = new AddRemoveParticipantsDialog(getContext(), getString(R.string.choose_effort),
                    task.getParticipants(), task.getGroupID(), new OnAddRemoveParticipantsListener());
            participantsDialog.show();
        } else if (id == R.id.task_details_link_unbook) {
            if (task.getPermission() != 1) {
                getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
                return;
            }
        } else if (id == R.id.task_details_typelink) {
            if (task.getPermission() != 1) {
                getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
                return;
            }

            // Changing the type needs more than one TaskTitle keyword; with one or none the click
            // does nothing.
            String[] taskTypeArr = mainApp.getKeywordTitles("TaskTitle");

            if (taskTypeArr.length > 1) {
                WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog3, getString(R.string.select_task_type_upper), new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {

                        // The new title is shown at once; a plan task keeps it only in memory
                        // until saveTaskChanges, while a stored visit saves and sends it right
                        // away.
                        task.setTitle(selectedValue3.toString());

                        ((TextView) rootView.findViewById(R.id.task_details_type)).setText(task.getTitle());
                        if (!task.isPlanTask()) {
                            requestUtil.saveTaskLocally(task);
                            requestUtil.updateTaskTitle(task, null);
                            refreshTaskView();
                        }

                    }

                });
                wd.setValues(WheelDialog.WheelLocation.BOTTOM, taskTypeArr);
                wd.setBottomRowVisibility(8);
                wd.show();
            }

        } else if (id == R.id.task_details_planned_start_label) {

            // create date time picker dialog for use in API 21+
            final View dialogView = View.inflate(getContext(), R.layout.date_time_picker_api21plus, null);
            // The picker only writes the formatted date and time into the task_details_datetime
            // text; saveTaskChanges parses that text into the planned start later, so the task
            // itself is not changed here.
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            final TimePicker tp = dialogView.findViewById(R.id.time_picker);
            tp.setIs24HourView(true);

            dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    DatePicker dp = dialogView.findViewById(R.id.date_picker);

                    // DatePicker months are zero-based like GregorianCalendar months, so the
                    // picker values pass straight into the calendar.
                    Calendar cal = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());

                    ((TextView) rootView.findViewById(R.id.task_details_datetime)).setText(CalendarUtil.formatDateTime(cal.getTime()));
                    alertDialog.dismiss();

                }
            });

            alertDialog.setView(dialogView);
            alertDialog.show();
        } else if (id == R.id.task_details_time_label) {

            // Sets a plan task's planned length from hours 0–23 and minutes 0–59, shown as text
            // and stored as minutes.
            WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog2, getString(R.string.select_time), new WheelDialog.OnWheelDialogListener() {
                @Override
                public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {
                    ((TextView) rootView.findViewById(R.id.task_details_time)).setText(selectedValue1.toString() + " " + getString(R.string.hours_short) + " " + selectedValue2.toString() + " " + getString(R.string.minutes_short));
                    // The wheel values are parsed back to integers, e.g. "01" and "30" give 1 * 60
                    // + 30 = 90; unlike the planned start, the length goes into the task
                    // immediately.
                    task.setPlannedLength((Integer.valueOf(selectedValue1.toString()) * 60) + Integer.valueOf(selectedValue2.toString()));

                }
            });
            wd.setNumericRange(WheelDialog.WheelLocation.LEFT, 0, 23, 0, "%02d" + " " + getString(R.string.hours_short));
            wd.setNumericRange(WheelDialog.WheelLocation.RIGHT, 0, 59, 30, "%02d" + " " + getString(R.string.minutes_short));

            wd.show();
        } else if (id == R.id.ivSignIcon) {
            // Signing is offered only to a task with permission 1 and only for steps with signed
            // status 0; the tapped icon carries its step in its tag.
            if (task.getPermission() != 1) {
                getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
                return;
            }

            TaskStepEntity taskStep = (TaskStepEntity) v.getTag();
            setSelectedTaskStep(taskStep);

            if (taskStep.getSignedStatus() == 0) {
                // A positive signing timespan allows signing within half the span before and after
                // the planned start, halved with integer division. Example: span 30 and planned
                // start 10:00 allow 09:45 to 10:15, so a tap at 10:20 asks for confirmation first.
                // A span of 0 skips the check.
                if (taskStep.getSigningTimespan() > 0 && (CalendarUtil.addMinutes(-taskStep.getSigningTimespan() / 2, task.getPlannedStart()).after(CalendarUtil.now()) || CalendarUtil.addMinutes(taskStep.getSigningTimespan() / 2, task.getPlannedStart()).before(CalendarUtil.now()))) {
                    // signing outside the allowed interval needs a confirmation first
                    Utils.showConfirmDialog(getMainActivity(), getString(R.string.sign), getString(R.string.sign_outside_interval),
                            getString(R.string.yes), getString(R.string.no), R.drawable.ic_aec_epsilon_small,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Utils.showConfirmDialog(getMainActivity(), getString(R.string.sign),
                                                getString(R.string.how_sign_effort), getString(R.string.sign),
                                                getString(R.string.sign_with_deviation),
                                                R.drawable.ic_aec_epsilon_small, signClickListener);
                                    }
                                    dialog.cancel();
                                }
                            });
                } else {
                    Utils.showConfirmDialog(getMainActivity(), getString(R.string.sign), getString(R.string.how_sign_effort),
                            getString(R.string.sign), getString(R.string.sign_with_deviation),
                            R.drawable.ic_aec_epsilon_small, signClickListener);
                }
            }


        } else if (id == R.id.the_how_link) {
            // Any TheHowDialog already shown is removed in the same transaction, so only one
            // instance is on screen, and the transaction goes on the back stack.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();

            Fragment prev = getParentFragmentManager().findFragmentByTag("TheHowDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            TheHowDialog dlg = TheHowDialog.newInstance(getString(R.string.the_visits_implementation), task.getTheHows());
            dlg.show(ft, "TheHowDialog");
        }

    }

    /**
     * Clears the refresh flag first so a later handlePendingActions does not reload again, then
     * rebuilds the views from the shared task.
     */
    public void reloadTask() {
        setPendingRefresh(false);
        task = mainApp.getSharedData().task;
        initViews();
    }

    /**
     * Consumes at most one queued action per call, in a fixed order: a pending tag scan, then a
     * pending refresh, then an NFC message from getNfcMessage. It runs only while this page is the
     * parent's current fragment and outside the fast-click interval, so the flags stay set until
     * such a call.
     */
    public void handlePendingActions() {
        if (!isTopFragment())
            return;

        if (Utils.isFastClick(requireActivity())) return;

        // Read before the branches, but only used when no tag scan or refresh is pending.
        String nextTag = getNfcMessage();

        if (pendingTagScan) {
            setPendingTagScan(false);
            // The shared task may have changed since the views were built, so it is reloaded
            // before the scan is applied.
            task = mainApp.getSharedData().task;
            initViews();

            if (pendingManualClick) {
                setPendingManualClick(false);
                // performClick routes the queued action through onClick, so it takes the same
                // warnings and save path as a real tap.
                rootView.findViewById(R.id.task_details_link_manual).performClick();
            } else {
                if (!Utils.isBlank(pendingScannedTag)) {
                    registerTag(TagType.RFID, pendingScannedTag);
                    TaskDetailsFragment.setPendingScannedTag("");
                }
            }
        } else if (pendingRefresh) {
            reloadTask();
        } else if (!Utils.isBlank(nextTag) && validateRfidTag(nextTag)) {
            getMainActivity().setPendingScanData("");
            handleRfidTag(nextTag);
        }
        // Each call ends with a redraw whenever a task is loaded, whether or not an action was
        // pending.
        if (task != null)
            refreshTaskView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TaskDetailsFragment", "onResume()");
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
        // The scanned_tag argument is copied into pendingScannedTag before handlePendingActions
        // runs, where it is registered only if pendingTagScan is set too.
        handleScannedTagArgument();
        handlePendingActions();
    }

    // return true if top fragment
    private boolean isTopFragment() {
        // Compares classes rather than instances, so any TaskDetailsFragment shown by the parent
        // counts; a missing parent gives false.
        ClientNavigationFragment clientNavFragment = (ClientNavigationFragment) getParentFragment();
        return (clientNavFragment != null &&
                clientNavFragment.getCurrentFragment().getClass().equals(
                        this.getClass()));
    }

    /**
     * Rejects with a mismatch warning when no task is loaded, the task has no RFID tag or the tag
     * differs; only an exact string match passes.
     */
    private boolean validateRfidTag(String tagName) {
        if (task == null || Utils.isBlank(task.getRfidTag()) ||
                !task.getRfidTag().equals(tagName)) {
            getMainActivity().showToast(getString(R.string.tag_client_missmatch), R.drawable.icon_warning);
            return false;
        }

        return true;
    }

    /**
     * With the isNotEmptyTaskStepsEnabled config and a task bound to a client (client id not 0),
     * the task needs at least one effort and a toast explains a refusal; in every other case it
     * passes.
     */
    private boolean checkTaskSteps() {
        if (mainApp.getCurrentUser().getConfigs().isNotEmptyTaskStepsEnabled() && task.getClientID() != 0) {
            if (task.getTaskSteps().isEmpty()) {
                showToast(getString(R.string.task_needs_efforts));
            }
            return !task.getTaskSteps().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * True only when the hideTime setting is exactly "true"; without a user the time stays shown.
     */
    private boolean isTimeHidden() {
        UserEntity user = mainApp.getCurrentUser();
        if (user == null) {
            return false;
        }
        return mainApp.getCurrentUser().getSettingsMap().get("hideTime") != null
                && mainApp.getCurrentUser().getSettingsMap().get("hideTime").equals("true");
    }

    /**
     * Same rule for hideTimeMore, which makes refreshTaskView hide both the planned datetime row
     * and the done-time row.
     */
    private boolean isTimeMoreHidden() {
        UserEntity user = mainApp.getCurrentUser();
        if (user == null) {
            return false;
        }
        return mainApp.getCurrentUser().getSettingsMap().get("hideTimeMore") != null
                && mainApp.getCurrentUser().getSettingsMap().get("hideTimeMore").equals("true");
    }

    /**
     * The index, not the ordinal, is what setTagType stores on the task, so reordering the
     * constants does not change the stored numbers.
     */
    private enum TagType {
        MANUAL(0), BARCODE(1), RFID(2);
        private final int index;

        TagType(int i) {
            index = i;
        }

        public int index() {
            return index;
        }
    }

    // opens groupchat fragment on top
    private void openChat() {
        getMainActivity().openEndDrawer();
    }

    /**
     * For a plan task, copies the form into the task and creates it once title, planned start and
     * planned length are all present; each missing value gives its own error and the task stays a
     * plan task. For a stored visit it refuses if already registered, and otherwise hands over to
     * the client navigation screen.
     */
    private void saveTaskChanges() {
        if (task.isPlanTask()) {

            task.setExactTime(((CheckBox) rootView.findViewById(R.id.task_details_important_time)).isChecked());
            // parseDateSafely reads the text the date picker wrote; the raw string is stored as
            // well, and that string is what the empty check below tests.
            task.setPlannedStart(CalendarUtil.parseDateSafely(((TextView) rootView.findViewById(R.id.task_details_datetime)).getText().toString(),
                    CalendarUtil.DateFormat.DATE_TIME));
            // set string value for offline save
            task.setPlannedStartString(((TextView) rootView.findViewById(R.id.task_details_datetime)).getText().toString());
            task.setDescription(((TextView) rootView.findViewById(R.id.task_details_description_edit)).getText().toString());
            // A saved plan is no quick task, has no quick-task id and starts with permission -1.
            task.setQuickTask(false);
            task.setQuickTaskID(0);
            task.setPermission(-1);

            if (Utils.isBlank(task.getTitle())) {
                getMainActivity().showToast(getString(R.string.no_visit_title), R.drawable.icon_error);
            } else if (Utils.isBlank(task.getPlannedStartString())) {
                getMainActivity().showToast(getString(R.string.no_planned_date), R.drawable.icon_error);
            } else if (task.getPlannedLength() == 0) {
                getMainActivity().showToast(getString(R.string.no_planned_time), R.drawable.icon_error);
            } else {
                // The task stops being a plan task only after all three checks pass, so
                // refreshTaskView then shows it as a normal visit.
                task.setPlanTask(false);
                requestUtil.saveTaskLocally(task);
                requestUtil.createTask(task);
                getMainActivity().showToast(getString(R.string.visit_saved), R.drawable.icon_success);
                refreshTaskView();
            }

        } else {
            if (task.getDoneStart() != null && task.getDoneLength() != null)
                getMainActivity().showToast(getString(R.string.task_already_registered), R.drawable.icon_error);
            else {

                // The previous title and request code 1004 travel with the navigation back to the
                // client navigation screen.
                navigateToClientNavigation(getClass().getSimpleName(), 1004);
            }
        }

    }

    private void navigateToNote(String commonGroups, String previousTitle, int requestCode,
                                int taskID, String taskUniqueID) {
        // Ignores calls without an activity or within one second of the previous note navigation,
        // so a double tap opens one note screen.
        if (getActivity() == null || System.currentTimeMillis() < lastNavigationTime + 1000L) {
            return;
        }
        lastNavigationTime = System.currentTimeMillis();
        NavController nav = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
        nav.navigate(ClientNavigationFragmentDirections.actionToAddNote(commonGroups, previousTitle, requestCode,
                taskID, taskUniqueID));
    }

    private void navigateToEdit(TaskEntity task) {
        // Passes the task itself as the edit screen's argument.
        if (getActivity() == null) {
            return;
        }
        NavController nav = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
        nav.navigate(ClientNavigationFragmentDirections.actionToEditTask(task));
    }

    /**
     * Blocks the navigation only when the shared task has not started, noOverlapVisits is on and
     * OverlapVisitUtil reports an open task; the setting is read again here rather than taken from
     * the field.
     */
    private void navigateToClientNavigation(String previousTitle, int requestCode) {
        if (getActivity() == null) {
            return;
        }
        boolean visitStarted = (mainApp.getSharedData().task.getDoneStart() != null);
        boolean noOverlapVisits = (mainApp.getCurrentUser().getSettingsMap().get("noOverlapVisits") != null
                && mainApp.getCurrentUser().getSettingsMap().get("noOverlapVisits").equals("true"));
        if (visitStarted || !noOverlapVisits || !OverlapVisitUtil.getInstance().hasOpenTask()) {
            NavController nav = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
            // Pop the warnings dialog if it is still shown
            if (NavUtils.isCurrentDestination(nav, R.id.clientWarningsDialog)) {
                nav.popBackStack();
            }
            // Navigates only when the client navigation fragment is the current destination, so a
            // call from any other destination has no effect.
            if (NavUtils.isCurrentDestination(nav, R.id.clientNavigationFragment)) {
                nav.navigate(ClientNavigationFragmentDirections.backToClientNavigation(previousTitle, requestCode));
            }
        } else {
            showToast(getString(R.string.message_no_visit_overlaps_allowed));
        }
    }

    /**
     * A task without an RFID tag adopts the scanned one and is flagged with setInitRFID, so the
     * first scan defines the client's tag and the match in registerTag then succeeds.
     */
    private void handleRfidTag(String tag) {
        if (Utils.isBlank(task.getRfidTag())) {
            Logger.logInfoDefault("Client RFIDTag is null or empty, init new tag");
            task.setRfidTag(tag);
            task.setInitRFID(true);
        }
        registerTag(TagType.RFID, tag);
    }

    /**
     * Null or empty coordinates do nothing. Without the Google Maps app a web search URL opens in
     * whatever handles it; with the app installed, a geo: query goes to it directly.
     */
    private void openMap(String coordinates) {

        if (coordinates != null && !coordinates.isEmpty()) {
            if (Utils.findLaunchIntent(getContext().getPackageManager(), "com.google.android.apps.maps") == null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=" + coordinates));
                startActivity(i);
            } else {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + coordinates);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        }
    }

    /**
     * The parent client menu reloads its task list so the visit's new state appears there.
     */
    private void refreshClientNavigation() {
        ((ClientNavigationFragment) getParentFragment()).refreshTaskList();
    }

    /**
     * Starts or ends a visit with a scanned tag. After the unbooked and canStartVisit checks, a
     * barcode or RFID value must equal the client's stored tag of the same type when one exists. A
     * visit without a start then starts, after an overlap check when required, and a running one
     * ends with its measured length.
     */
    private void registerTag(TagType type, String tag) {
        if (task.isUnbooked()) {
            showToast(getString(R.string.visit_unbooked));
            return;
        }
        if (canStartVisit(CalendarUtil.now())) {
            if (task.getBarcodeTag() != null && type == TagType.BARCODE && tag != null && !tag.equals(task.getBarcodeTag())) {
                Logger.logInfoDefault("Barcodetag " + tag + " didn't match client tag " + task.getBarcodeTag());
                getMainActivity().showToast(getMainActivity().getString(R.string.task_tag_missmatch), R.drawable.icon_warning);
                return;
            }
            if (task.getRfidTag() != null && type == TagType.RFID && tag != null && !tag.equals(task.getRfidTag())) {
                Logger.logInfoWithTag("NFCDebug", "Scanned tag " + tag + " didn't match client tag " + task.getRfidTag());
                getMainActivity().showToast(getString(R.string.task_tag_missmatch), R.drawable.icon_warning);
                return;
            }
            // The tag type is set before the start/end decision, so it records the method of the
            // latest registration.
            task.setTagType(type.index());
            if (task.getDoneStart() == null) {
                if (noOverlapVisits) {
                    if (overlapVisitUtil == null) {
                        overlapVisitUtil = OverlapVisitUtil.getInstance();
                    }
                    // The overlap check answers through a callback, and the visit starts there
                    // only when no other visit overlaps.
                    overlapVisitUtil.checkOverlap(new OverlapVisitUtil.OnOverlapVisitListener() {
                        @Override
                        public void onResult(boolean visitsOverlap) {
                            if (visitsOverlap) {
                                showToast(getString(R.string.message_no_visit_overlaps_allowed));
                            } else {
                                startTaggedVisit();
                            }
                        }
                    });
                } else {
                    startTaggedVisit();
                }
            } else if (task.getDoneLength() == null) {
                // the visit is running, so the tag ends it
                Logger.logInfoDefault("Visit STARTED since _task.DoneLength is null. End now");
                // The stored start is removed once the visit ends, because getTaskStartDate needs
                // it only while the visit runs.
                mainApp.removePreference("task_start_" + task.getID());
                Date doneStart = task.getDoneStart();
                // The length is measured from doneStart to the device clock and truncated to whole
                // minutes. Example: 45 s gives 0 minutes but counts as 1 because it is over 10 s;
                // 8 s stays 0 and is refused; 150 s gives 2.
                long ms = new Date().getTime() - doneStart.getTime();
                int minutes = (int) (ms / 60000L);
                if (minutes == 0 && ms > 10000L) {
                    Logger.logInfoDefault("setEffort -> Visit total calculated length (rounded up): " + 1);
                    minutes = 1;
                } else {
                    Logger.logInfoDefault("setEffort -> Visit total calculated length: " + minutes);
                }
                if (minutes >= 1) {
                    // The done length is set only after the efforts and medical signsets validate;
                    // a failure leaves the visit running.
                    if (validateEfforts(minutes) && validateMedicalSignsets()) {
                        task.setDoneLength(minutes);
                        saveVisit();
                    }
                } else {
                    getMainActivity().showToast(getString(R.string.task_min_length_warning), R.drawable.icon_warning);
                }
            } else {
                Logger.logInfoWithTag("TaskDetailsFragment", "setEffort(.), else, (if (_task.DoneStart == null)), unused");
            }
        } else {
            Logger.logInfoWithTag("TaskDetailsFragment", "setEffort(.) else (if (validateSetTaskEffort(Utils.getDate()))), unused");
        }
    }

    /**
     * Stamps the start with CalendarUtil.now and keeps it in the task_start_<id> preference as
     * milliseconds, which getTaskStartDate prefers for the timer and the alarm.
     */
    private void startTaggedVisit() {
        Logger.logInfoDefault("setEffort -> Visit NOT started since _task.DoneStart is null");
        task.setDoneStart(CalendarUtil.now());
        mainApp.setPreferenceSettingsString("task_start_" + task.getID(), Long.toString(task.getDoneStart().getTime()));
        saveVisit();
    }

    /**
     * Reads scanned_tag from the parent fragment's arguments; a blank value leaves any pending tag
     * untouched. The argument is not removed, so it is read again on each resume.
     */
    private void handleScannedTagArgument() {
        Bundle arguments = getParentFragment().getArguments();
        if (arguments != null) {
            String scannedTag = arguments.getString("scanned_tag");
            if (!Utils.isBlank(scannedTag)) {
                Logger.logInfoWithTag("NFCDebug", "Scanned tag -> Auto start/stop");
                setPendingScannedTag(scannedTag);
            }
        }
    }

    /**
     * Refuses ending a medical visit while a signset in the visit's planned interval that is
     * delegated to the current user has no efforts. It applies only with digital signage enabled,
     * no signing-app integration and a TaskTitle keyword marked medical; in every other case it
     * passes.
     */
    private boolean validateMedicalSignsets() {
        boolean isMedicalTask = (null == mainApp.findKeyword("TaskTitle", task.getTitle()))
                ? false
                : mainApp.findKeyword("TaskTitle", task.getTitle()).isMedicalTask();
        UserEntity user = mainApp.getCurrentUser();
        if (user == null || !user.getConfigs().isDigitalSignage() || Utils.isSignitIntegration() || !isMedicalTask) {
            return true;
        }
        SignsetCacheableData signsetCacheableData = (SignsetCacheableData) MainApp.getInstance()
                .getCacheData("clientsignsets" + String.valueOf(
                        MainApp.getInstance().getSharedData().getClientLiveData().getValue().getID()));
        ArrayList signsetData = new ArrayList<>();
        // A missing or dirty cache starts a reload that does not redraw the table; meanwhile data
        // within its TTL is still used, and with none the check runs on an empty list and passes.
        if (signsetCacheableData == null || signsetCacheableData.isDirty()) {
            loadSignsets(false);
            if (signsetCacheableData != null && !signsetCacheableData.isTtlExpired()) {
                signsetData = (ArrayList) signsetCacheableData.getObject();
            }
        } else {
            signsetData = (ArrayList) signsetCacheableData.getObject();
        }
        // Only signsets overlapping the span from planned start to planned start plus planned
        // length count, as decided by isSignsetInInterval.
        ArrayList<SignsetEntity> filteredData = filterSignsets(task.getPlannedStart(),
                CalendarUtil.addMinutes(task.getPlannedLength(), task.getPlannedStart()), signsetData);
        for (SignsetEntity signset : filteredData) {
            if (signset.getDelegationModel().matches(mainApp.getCurrentUser().getDelegationIds())
                    && (signset.getEfforts() == null
                    || signset.getEfforts().isEmpty())) {
                getMainActivity().showToast(getString(R.string.must_sign_all_signsets), R.drawable.icon_error);
                return false;
            }
        }
        return true;
    }

    /**
     * Schedules a reminder ten minutes before the planned end of a running visit and flags it in
     * pref_task_<id>, which drives the alarm button. Elapsed time comes from getTaskStartDate, the
     * trigger time from task.getDoneStart. Example: planned 60 minutes and started 45 minutes ago
     * leaves 15, so the alarm fires at start plus 50 minutes; with 52 minutes gone only 8 remain
     * and it refuses. Failures are logged and reported, not thrown.
     */
    private void setAlarm() {
        try {
            // Exit alarm when no time
            if (task.getPlannedLength() == 0)
                return;

            long diff = (System.currentTimeMillis() - getTaskStartDate().getTime())
                    / 1000 / 60; // minutes passed
            // Remaining planned minutes; at 10 or fewer the reminder time has already passed or is
            // about to, so the user gets a warning instead.
            long planned2 = task.getPlannedLength() - diff;

            if (planned2 <= 10)
            {
                getMainActivity().showToast(getString(R.string.task_alarm_min_error), R.drawable.icon_warning);
                return;
            }

            // Get ending time
            String endTime = CalendarUtil.format2(CalendarUtil.addMinutes(task.getPlannedLength(),
                    task.getDoneStart()), CalendarUtil.DateFormat.TIME);

            // The extras travel with the alarm: task id, reminder title and text with the planned
            // end time, the sound and vibration preferences and the user name.
            Bundle extras = new Bundle();
            extras.putInt("AI", task.getID());
            extras.putString("AT", getString(R.string.task_alarm_reminder));
            extras.putString("ATT", getString(R.string.task_alarm));
            extras.putString("AMT", getString(R.string.task_alarm_planned_desc_p1) + " " + task.getPlannedLength()
                    + " " + getString(R.string.task_alarm_planned_desc_p2) + " " + endTime);
            extras.putString("AS", mainApp.getPreferenceString("pref_alarm_sound"));
            extras.putBoolean("AV", mainApp.getPreferenceBoolean("pref_alarm_vibrate"));
            extras.putString("AUS", mainApp.getPreferenceString("username"));

            // Calculate when notification pops up
            Date time = CalendarUtil.addMinutes(task.getPlannedLength() - 10, task.getDoneStart());

            AlarmWrapper aw = new AlarmWrapper();
            aw.setAlarm(getMainActivity(), extras, task.getID(), time);

            mainApp.setPreferenceBoolean("pref_task_" + task.getID(), true);

            showToast(getString(R.string.task_alarm_aktivated));
        } catch (Exception ex) {
            Logger.logWithReporting("TaskDetailsFragment, addNotifier()", ex, true, true);
        }
    }

    /**
     * Checks the efforts before a visit is registered with the given length in minutes. Each step
     * must be a TaskWord keyword whose groups include the task's group; a step with planned time
     * needs a done time; a signing step must be signed or carry a deviation reason; and done times
     * must not sum past the length. Example: done times 20 and 25 against 40 minutes fail. The
     * first failure shows its toast and returns false.
     */
    private boolean validateEfforts(int minutes) {

        // every effort must exist as a task word for the task's group
        if (task.getTaskSteps() != null) {
            for (TaskStepEntity taskStep : task.getTaskSteps()) {
                KeywordEntity taskWord = mainApp.findKeyword("TaskWord", taskStep.getName());
                if ((null == taskWord) ||
                        (null == taskWord.getGroups())) {
                    getMainActivity().showToast(getString(R.string.effort) + " " + taskStep.getName() + " " + getString(R.string.doesnt_exists) + ".", R.drawable.icon_error);
                    return false;
                } else if (!Arrays.asList(Utils.splitCommaList(taskWord.getGroups())).contains(Integer.toString(task.getGroupID()))) {
                    getMainActivity().showToast(getString(R.string.effort) + " " + taskStep.getName() + " " + getString(R.string.doesnt_exists) + ".", R.drawable.icon_error);
                    return false;
                }
            }
        }

        // planned efforts need a done time, signing efforts must be signed or have a deviation reason
        int totalDoneTime = 0;
        if (task.getTaskSteps() != null) {
            for (TaskStepEntity taskStep : task.getTaskSteps()) {
                totalDoneTime += taskStep.getDoneTime();
                KeywordEntity taskWord = mainApp.findKeyword("TaskWord", taskStep.getName());
                // Steps without a keyword are skipped in this loop; the loop above has already
                // rejected them.
                if (taskWord != null) {
                    if ((taskStep.getPlannedTime() != 0) && (taskStep.getDoneTime() == 0)) {
                        getMainActivity().showToast(getString(R.string.tasksteps_settime), R.drawable.icon_error);
                        return false;
                    } else if (taskWord.isSigning() &&
                            (taskStep.getSignedStatus() == 0) &&
                            (Utils.isBlank(taskStep.getDeviationReason()))) {
                        getMainActivity().showToast(getString(R.string.tasksteps_must_sign), R.drawable.icon_error);
                        return false;
                    }
                }
            }
        }


        // Example: steps with done times 10 and 15 pass a 30-minute visit, while the same steps
        // fail a 20-minute one.
        if (totalDoneTime > minutes) {
            getMainActivity().showToast(getString(R.string.tasksteps_donetime_too_high), R.drawable.icon_error);
            return false;
        }


        return true;
    }

    /**
     * Asks the ZXing scanner app for a QR code; the result returns to onActivityResult under 1108.
     * Without that app the start throws, and the toolbar's barcode handler turns that into a
     * toast.
     */
    private void startBarcodeScan() {
        Intent i = new Intent("com.google.zxing.client.android.SCAN");
        i.setPackage("com.google.zxing.client.android");
        i.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(i, 1108);
    }

    /**
     * Adds the client's full name and person id, empty when absent, to the given extras and opens
     * DigitalSignageActivity for a result under 4122.
     */
    private void openDigitalSignage(Bundle extras) {
        ClientEntity currentClient = MainApp.getInstance().getSharedData().getClientLiveData().getValue();
        String clientName = currentClient.getFirstName() + " " + currentClient.getLastName();
        extras.putString("first_and_last_name", clientName);
        String clientID = (currentClient.getPersonID() == null) ? "" :
                currentClient.getPersonID();
        extras.putString("social_security_number", clientID);
        Intent intent = new Intent(getContext(), DigitalSignageActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 4122);
    }

    /**
     * Hands the client's person id, the SAML ticket and its expiry in milliseconds to an activity
     * in the given package. Nothing happens without a current client, and when the activity is
     * missing the error is logged and a toast shown.
     */
    private void launchSignIt(SAMLticketDto ticket, String packageName) {
        ClientEntity client = mainApp.getSharedData().getClientLiveData().getValue();
        if (client != null) {
            Intent intent = new Intent("Epsilon");
            intent.putExtra("clientPNR", client.getPersonID());
            intent.putExtra("SAML-Ticket", ticket.getSamlTicket());
            intent.putExtra("SAML-expirationDate", ticket.getExperationTime().getTime());
            intent.putExtra("Epsilon-package-name", "se.priratia.mobilomsorg");
            intent.addFlags(335544352);
            intent.setComponent(new ComponentName(packageName, "com.eris.pepsi.EpsilonActivity"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logErrorMessage("SignIt not found: " + e.getMessage(), false);
                showToast("App was not found.");
            }
        }
    }

    /**
     * Signs a step normally: the chosen wheel value plus one is stored as text in additional
     * signed info, the step gets signed status 1, and the task is saved locally and its signed
     * steps sent. Example: a selected Integer 4 is stored as "5".
     */
    private void showQuantityDialog(final TaskStepEntity taskStep) {
        WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog1, getString(R.string.quantity),
                new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {
                        taskStep.setAdditionalSignedInfo(Integer.toString(((Integer) selectedValue1).intValue() + 1));
                        getSelectedTaskStep().setSignedStatus(1);
                        requestUtil.saveTaskLocally(task);
                        requestUtil.updateSignedTaskSteps(task, null);
                        refreshTaskView();
                    }
                });
        wd.setNumericRange(WheelDialog.WheelLocation.LEFT, 1, 99, 0, "%02d " + getString(R.string.pieces_short));
        wd.show();
    }

    /**
     * Opens the warnings dialog for the current client from shared data; acceptance comes back
     * through the warningsViewModel observer.
     */
    private void navigateToWarnings(TaskEntity task) {
        Navigation.findNavController(getActivity(), R.id.fNavHostFragment)
                .navigate(ClientNavigationFragmentDirections.actionToClientWarnings(
                        mainApp.getSharedData().getClientLiveData().getValue(), R.string.okey_upper, true));
    }

    /**
     * The tick listener measures from the base against wall-clock time, so the base becomes the
     * start date in epoch milliseconds whenever the task has started; refreshTaskView calls this
     * with true only for a running visit.
     */
    private void setTimerRunning(boolean running) {
        if (running && timer != null) {
            timer.setBase(SystemClock.elapsedRealtime());
            if (task.getDoneStart() != null) {
                Date doneStartDate = getTaskStartDate();
                timer.setBase(doneStartDate.getTime());
            }
            timer.start();
        } else {
            if (timer != null)
                timer.stop();
        }
    }

    /**
     * Prefers the start saved in the task_start_<id> preference as epoch milliseconds and falls
     * back to task.getDoneStart when that text is empty. Any exception while reading or parsing,
     * for example text Long.parseLong rejects, gives now, which makes the elapsed time zero.
     */
    private Date getTaskStartDate() {
        try {
            String sanningsStart = mainApp.getPreferenceString("task_start_" + task.getID());

            if (sanningsStart.length() > 0) {
                return new Date(Long.parseLong(sanningsStart));
            } else {
                return task.getDoneStart();
            }

        } catch (Exception e) {
            return CalendarUtil.now();
        }
    }

    /**
     * Acts only for a task with permission 1 while pref_alarm_enabled is on: a running visit gets
     * its reminder, a finished one has it cancelled, and a visit not yet started is left alone.
     */
    private void updateAlarm() {
        boolean pref_alarm_on = mainApp.getPreferenceBoolean("pref_alarm_enabled");

        if (task.getPermission() == 1 && pref_alarm_on) {
            if (task.getDoneStart() != null && task.getDoneLength() == null) {
                setAlarm();
            } else if (task.getDoneStart() != null) {
                cancelAlarm();
            }
        }
    }

    /**
     * Removes both the scheduled alarm and any notification already shown for this task id and
     * clears pref_task_<id>, so the alarm button then shows sound off.
     */
    private void cancelAlarm() {
        AlarmWrapper aw = new AlarmWrapper();
        aw.cancelAlarm(getMainActivity(), task.getID());
        aw.cancelNotification(getMainActivity().getApplicationContext(), task.getID());
        mainApp.removePreference("pref_task_" + task.getID());
        showToast(getString(R.string.task_alarm_deactivated));
    }

    /**
     * Remembers the current resource before the request, because applyUnboundResource needs it
     * later to find which signature to remove.
     */
    private void unbindResource(TaskEntity task) {
        unbindResourceID = task.getResourceID();
        requestUtil.unbindResource(task, resourceUnboundListener);
    }

    /**
     * A task without a barcode tag adopts the scanned code and is flagged with setInitBarcode, so
     * the first scan defines the client's barcode; registerTag then compares against it.
     */
    private void handleBarcodeResult(Intent data) {
        String tag = data.getStringExtra("SCAN_RESULT");

        if (task.getBarcodeTag() == null || task.getBarcodeTag().equals("")) {
            Logger.logInfoDefault("Client Barcode tag is null or empty, init new tag");
            task.setBarcodeTag(tag);
            task.setInitBarcode(true);
        }
        registerTag(TagType.BARCODE, tag);
    }

    /**
     * Applies a manual start or stop posted through the details view model. A length below one
     * minute counts as none, which a started visit refuses. canStartVisit rejects a start time
     * after now. A visit not yet started starts at the given time, after an overlap check when
     * required; a started one ends with the given start, reason and length once efforts and
     * medical signsets validate.
     */
    private void handleManualEntry(String reason, Date manualStartTime, int minutes) {
        Integer manualLength = minutes >= 1 ? minutes : null;
        if (task.getDoneStart() != null && manualLength == null) {
            getMainActivity().showToast(getString(R.string.task_min_length_warning), R.drawable.icon_warning);
        } else if (canStartVisit(manualStartTime)) {
            if (task.getDoneStart() == null) {
                if (noOverlapVisits) {
                    if (overlapVisitUtil == null) {
                        overlapVisitUtil = OverlapVisitUtil.getInstance();
                    }
                    overlapVisitUtil.checkOverlap(new OverlapVisitUtil.OnOverlapVisitListener() {
                        @Override
                        public void onResult(boolean visitsOverlap) {
                            if (visitsOverlap) {
                                showToast(getString(R.string.message_no_visit_overlaps_allowed));
                            } else {
                                startManualVisit(manualStartTime, reason);
                            }
                        }
                    });
                } else {
                    startManualVisit(manualStartTime, reason);
                }
            } else if (validateEfforts(manualLength) && validateMedicalSignsets()) {
                task.setTagType(TagType.MANUAL.index());
                task.setDoneStart(manualStartTime);
                task.setManualReason(reason);
                task.setDoneLength(manualLength);
                saveVisit();
            } else {
                Logger.logInfoWithTag("TaskDetailsFragment", "actionManual(.), else (if (validateTaskSteps(minutes))), unused");
            }
        }
    }

    /**
     * Shared gate for starting or ending a visit: refuses one that already has a done length, one
     * whose permission is not 1, and a timestamp after now, each with its own toast.
     */
    private boolean canStartVisit(Date timeStamp) {
        if (task.getDoneLength() != null) {
            getMainActivity().showToast(getString(R.string.task_already_registered), R.drawable.icon_error);
            return false;
        }
        if (task.getPermission() != 1) {
            getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
            return false;
        }
        if (timeStamp.after(CalendarUtil.now())) {
            getMainActivity().showToast(getString(R.string.too_early_to_start_task), R.drawable.icon_warning);
            return false;
        }
        return true;
    }

    /**
     * Keeps the manual start in task_start_<id> like a tagged start, so the timer and alarm count
     * from the chosen time rather than from now.
     */
    private void startManualVisit(Date startTime, String reason) {
        long ms = startTime.getTime();
        mainApp.setPreferenceSettingsString("task_start_" + task.getID(), Long.toString(ms));
        task.setTagType(TagType.MANUAL.index());
        task.setDoneStart(startTime);
        task.setManualReason(reason);
        saveVisit();
    }

    /**
     * Registers the visit's current state with requestUtil.registerVisit and binds it to the
     * current user. Flat-rate titles, or the oneClickTag setting, finish a visit that is not a
     * quick task in one step by copying the planned length into the done length after validation;
     * a failed validation clears doneStart and nothing is sent. A finished visit refreshes the
     * client list; otherwise the alarm is updated and the page redrawn.
     */
    private void saveVisit() {
        task.setResourceID(mainApp.getCurrentUser().getID());
        KeywordEntity taskTitle = mainApp.findKeyword("TaskTitle", task.getTitle());
        // flat rate visits are registered in one step with the planned length
        if ((taskTitle != null && taskTitle.isFlatRateTask() || Utils.settingEquals("oneClickTag", "true")) && !task.isQuickTask()) {
            // Validation uses the done length when known and the planned length otherwise, e.g. a
            // 45-minute flat-rate visit checks effort times against 45.
            if (!validateEfforts(task.getDoneLength() == null ? task.getPlannedLength() : task.getDoneLength().intValue())
                    || !validateMedicalSignsets()) {
                task.setDoneStart(null);
                return;
            }
            task.setDoneLength(task.getPlannedLength());
        }
        requestUtil.registerVisit(task, taskUpdateListener);
        if (task.getDoneStart() != null && task.getDoneLength() != null) {
            getMainActivity().showToast(getString(R.string.task_done), R.drawable.icon_success);
            refreshClientNavigation();
        } else {
            updateAlarm();
            refreshTaskView();
        }
    }

    /**
     * Keeps the signsets that fall into the interval, in their original order; a null list gives
     * an empty result.
     */
    private ArrayList<SignsetEntity> filterSignsets(Date timeBegin, Date timeEnd,
                                                    ArrayList<SignsetEntity> signsets) {
        ArrayList<SignsetEntity> filteredSignsets = new ArrayList<SignsetEntity>();
        if (signsets != null) {
            for (SignsetEntity signset : signsets) {
                if (isSignsetInInterval(signset, timeBegin, timeEnd)) {
                    filteredSignsets.add(signset);
                }
            }
        }
        return filteredSignsets;
    }

    /**
     * A when-needed signset counts if its first effort's signed time lies within the interval. Any
     * other signset counts when the interval overlaps its window from mid minus time before to mid
     * plus time after, ends included. Example: mid 12:00, before 30 and after 60 give 11:30–13:00;
     * a visit starting at 13:00 counts, one starting at 13:01 does not.
     */
    private boolean isSignsetInInterval(SignsetEntity signset, Date timeBegin, Date timeEnd) {
        boolean signsetInInterval;
        if (signset.isWhenNeeded()) {
            signsetInInterval = SignsetEntity.withinTimeInterval(timeBegin, timeEnd,
                    signset.getEfforts().get(0).getTimeSigned());
        } else {
            signsetInInterval = (!timeBegin.after(CalendarUtil.addMinutes(
                    signset.getTimeAfter(), signset.getTimeMid()))
                    && !timeEnd.before(CalendarUtil.addMinutes(
                    -signset.getTimeBefore(), signset.getTimeMid())));
        }
        return signsetInInterval;
    }

    /**
     * Fills the signset table from two per-client caches, scheduled signsets under
     * clientsignsets<id> and when-needed ones under client_when_needed_signsets<id>. A missing or
     * dirty entry triggers loadSignsets, which redraws when its answer arrives, while data still
     * within its TTL is shown meanwhile. Without a current client nothing happens.
     */
    private void loadSignsetsFromCache() {
        ClientEntity currentClient = MainApp.getInstance().getSharedData().getClientLiveData().getValue();
        if (currentClient == null) {
            return;
        }
        Integer clientID = currentClient.getID();
        SignsetCacheableData signsetCacheableData = (SignsetCacheableData) MainApp.getInstance()
                .getCacheData("clientsignsets" + String.valueOf(clientID));
        SignsetCacheableData whenNeededSignsetCacheableData = (SignsetCacheableData) MainApp.getInstance()
                .getCacheData("client_when_needed_signsets" + String.valueOf(clientID));
        if (signsetCacheableData == null || signsetCacheableData.isDirty()) {
            loadSignsets(true);
            if (signsetCacheableData != null && !signsetCacheableData.isTtlExpired()) {
                updateSignsetTable((ArrayList) signsetCacheableData.getObject(), null);
            }
        } else {
            updateSignsetTable((ArrayList) signsetCacheableData.getObject(), null);
        }
        if (signsetCacheableData != null && !signsetCacheableData.isTtlExpired()) {
            updateSignsetTable((ArrayList) signsetCacheableData.getObject(), null);
        }
        ArrayList whenNeededSignsets = new ArrayList<>();
        if (whenNeededSignsetCacheableData == null || whenNeededSignsetCacheableData.isDirty()) {
            loadSignsets(true);
            if (whenNeededSignsetCacheableData != null && !whenNeededSignsetCacheableData.isTtlExpired()) {
                whenNeededSignsets = (ArrayList) whenNeededSignsetCacheableData.getObject();
                signsetTable.setWhenNeededSignsetsIndication(whenNeededSignsets);
            }
        } else {
            whenNeededSignsets = (ArrayList) whenNeededSignsetCacheableData.getObject();
            signsetTable.setWhenNeededSignsetsIndication(whenNeededSignsets);
        }
        signsetTable.setWhenNeededSignsetsIndication(whenNeededSignsets);
    }

    /**
     * Requests both signset kinds for the current client and caches each non-null answer as an
     * EntityCollection under the keys loadSignsetsFromCache reads. Only the scheduled list honours
     * refreshTable; the when-needed indication is updated on every answer.
     */
    private void loadSignsets(final boolean refreshTable) {
        final int clientID = mainApp.getSharedData().getClientLiveData().getValue().getID();
        AsyncRequestUtil.getInstance().requestSignsets(clientID, null, null,
                new OnSignsetsCompleteListener() {
                    @Override
                    public void onSignsetsComplete(ArrayList<SignsetEntity> signsetsData, Date date) {
                        if (signsetsData != null) {
                            EntityCollection collection = new EntityCollection();
                            // A null answer leaves the existing cache entry as it was.
                            collection.addAll(signsetsData);
                            MainApp.getInstance().storeCacheData(new SignsetCacheableData("clientsignsets"
                                    + clientID, collection, 5, 360));
                        }
                        if (refreshTable) {
                            updateSignsetTable(signsetsData, null);
                        }
                    }
                },
                new OnWhenNeededSignsetsCompleteListener() {
                    @Override
                    public void onWhenNeededSignsetsComplete(ArrayList<SignsetEntity> whenNeededSignsets, Date date) {
                        if (whenNeededSignsets != null) {
                            EntityCollection collection = new EntityCollection();
                            collection.addAll(whenNeededSignsets);
                            MainApp.getInstance().storeCacheData(new SignsetCacheableData("client_when_needed_signsets"
                                    + clientID, collection, 5, 360));
                        }
                        signsetTable.setWhenNeededSignsetsIndication(whenNeededSignsets);
                    }
                });
    }

    /**
     * Gives the table the signsets in the planned interval, the task's steps, whether its title is
     * medical, the digital-signage switch, its keywords and planned start, and callbacks for the
     * table's links. Without a user or configs the table is left untouched.
     */
    private void updateSignsetTable(ArrayList<SignsetEntity> signsets, ArrayList<SignsetEntity> whenNeededSignsets) {
        if (mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs() != null) {
            signsetTable.setData(filterSignsets(task.getPlannedStart(),
                    CalendarUtil.addMinutes(task.getPlannedLength(), task.getPlannedStart()), signsets),
                    whenNeededSignsets,
                    task.getTaskSteps(),
                    mainApp.findKeyword("TaskTitle", task.getTitle()) == null ? false
                            : mainApp.findKeyword("TaskTitle", task.getTitle()).isMedicalTask(),
                    mainApp.getCurrentUser().getConfigs().isDigitalSignage(), task.getKeywordsString(), task.getPlannedStart(),
                    new InsetSignsetTableView.OnTitleLinkClickListener() {
                        private void openSignIt(SAMLticketDto ticket, String packageName) {
                            launchSignIt(ticket, packageName);
                        }

                        @Override
                        public void onTitleClick() {
                            // With the signing-app integration a SAML ticket is fetched first and
                            // the app launched from its callback; otherwise the digital signage
                            // screen opens.
                            if (Utils.isSignitIntegration()) {
                                getMainActivity().fetchSamlTicket(false, true,
                                        (ticket, packageName) -> openSignIt(ticket, packageName));
                            } else {
                                Bundle extras = new Bundle();
                                openDigitalSignage(extras);
                            }
                        }

                        @Override
                        public void onAddEffortClick() {
                            // Adding efforts needs permission 1, like the other edits of a stored
                            // visit.
                            if (task.getPermission() != 1) {
                                getMainActivity().showToast(getString(R.string.task_invalid_user), R.drawable.icon_error);
                                return;
                            }
                            effortDialog = new AddRemoveEffortDialog(getMainActivity(),
                                    getString(R.string.choose_effort), task.getTaskSteps(), task.getGroupID(),
                                    new OnAddRemoveEffortListener());
                            effortDialog.show();
                        }

                        @Override
                        public void onWhenNeededClick() {
                            // The tab extra makes the digital signage screen open on its
                            // when-needed tab.
                            Bundle extras = new Bundle();
                            extras.putString("tab", "tab_when_needed");
                            openDigitalSignage(extras);
                        }
                    });
        }
    }

    /**
     * Receives the edited effort list. Before a visit starts, any done time is moved into planned
     * time. The planned times must not exceed the planned length, e.g. 30 + 40 against 60 is
     * refused. A started visit also refuses done times above its done length; an accepted list
     * gets missing signed times stamped and its signed steps sent.
     */
    private class OnAddRemoveEffortListener implements AddRemoveEffortDialog.AddRemoveEffortListener {
        @Override
        public void onEffortsSelected(ArrayList<TaskStepEntity> taskSteps) {

            effortDialog.dismiss();
            int totalPlannedTime = 0;
            int totalDoneTime = 0;
            Iterator<TaskStepEntity> it = taskSteps.iterator();
            while (it.hasNext()) {
                TaskStepEntity ts = it.next();
                if ((task.getDoneStart() == null) && (ts.getDoneTime() != 0)) {
                    ts.setPlannedTime(ts.getDoneTime());
                    ts.setDoneTime(0);
                }
                totalPlannedTime += ts.getPlannedTime();
                totalDoneTime += ts.getDoneTime();
            }
            if (totalPlannedTime > task.getPlannedLength()) {
                getMainActivity().showToast(getString(R.string.tasksteps_plannedtime_too_high), R.drawable.icon_error);
                return;
            }
            if (task.getDoneStart() == null) {
                task.setTaskSteps(taskSteps);
                // A plan task keeps the list only in memory; it goes to the server with the rest
                // of the plan in saveTaskChanges.
                if (!task.isPlanTask()) {
                    requestUtil.saveTaskLocally(task);
                    requestUtil.updateTaskSteps(task, null);
                }
                refreshTaskView();
            } else if ((task.getDoneLength() != null) && (totalDoneTime > task.getDoneLength())) {
                getMainActivity().showToast(getString(R.string.tasksteps_donetime_too_high), R.drawable.icon_error);
            } else {
                task.setTaskSteps(taskSteps);
                setAllStepTimesSigned(task);
                if (!task.isPlanTask()) {
                    requestUtil.saveTaskLocally(task);
                    requestUtil.updateTaskSteps(task, null);
                    requestUtil.updateSignedTaskSteps(task, null);
                }
                refreshTaskView();
            }
        }
    }

    /**
     * Stamps now on each step that has no signed time yet; existing signed times stay as they are.
     */
    private void setAllStepTimesSigned(TaskEntity lTask) {
        Iterator<TaskStepEntity> it = lTask.getTaskSteps().iterator();
        while (it.hasNext()) {
            TaskStepEntity step = it.next();
            if (step.getTimeSigned() == null) {
                step.setTimeSigned(CalendarUtil.now());
            }
        }
    }

    /**
     * Replaces the participants with the selection, saves the task locally and sends the update
     * before redrawing.
     */
    private class OnAddRemoveParticipantsListener implements AddRemoveParticipantsDialog.AddRemoveParticipantsListener {
        @Override
        public void onParticipantsSelected(ArrayList<KeyValuePair> participants) {
            participantsDialog.dismiss();
            task.setParticipants(participants);
            requestUtil.saveTaskLocally(task);
            requestUtil.updateParticipants(task, null);

            refreshTaskView();
        }
    }

    /**
     * Type 0 makes requestListener pass the colleague answer to applyBoundResource.
     */
    private void requestBindingOptions() {
        requestUtil.requestColleagues(false, requestListener, 0);
    }

    /**
     * Type 1 makes requestListener pass the colleague answer to applyUnboundResource.
     */
    private void requestUnbindingOptions() {
        requestUtil.requestColleagues(false, requestListener, 1);
    }

    /**
     * Remembers the target resource id for applyBoundResource. A plan task is not on the server
     * yet, so its signatures and resource are cleared and the colleague list is requested
     * directly; a stored visit is bound by a request whose success then asks for the list.
     */
    private void bindResource(TaskEntity task) {
        newBindResourceID = task.getResourceID();
        if (task.isPlanTask()) {
            task.setSignatures("");
            task.setResourceID(null);
            requestBindingOptions();
            resourceSelectionActive = false;
        } else {
            requestUtil.bindResource(task, resourceBoundListener);
        }
    }

    /**
     * Completes a binding with the colleague list: the resource with newBindResourceID supplies
     * its signature, else its username, else "?" when it is not in the list. That name goes first,
     * followed by the old signatures without duplicates or blanks. Example: old "AB,CD" and bound
     * signature "CD" give "CD,AB".
     */
    private void applyBoundResource(CacheableData data) {
        int resourceID = newBindResourceID;
        task.setResourceID(resourceID);
        EntityCollection resources = data != null ? (EntityCollection) data.getObject() : new EntityCollection();
        String username = "";
        String signature = "";
        for (int index = 0; index < resources.size(); index++) {
            ResourceEntity resource = (ResourceEntity) resources.get(index);
            if (resource.getResourceID() == resourceID) {
                username = resource.getUsername();
                signature = resource.getSignature();
                break;
            }
        }
        String[] existingSignatures;
        // A lone "?" placeholder is dropped rather than kept behind the new name.
        if (task.getSignatures() != null && !task.getSignatures().equals("") && !task.getSignatures().equals("?")) {
            existingSignatures = task.getSignatures().split(",");
        } else {
            existingSignatures = new String[0];
        }
        // the bound resource goes first, followed by the other signatures without duplicates
        ArrayList<String> addedSignatures = new ArrayList<>();
        String signatures;
        if (signature != null && !signature.equals("")) {
            signatures = signature + ",";
            addedSignatures.add(signature);
        } else if (username != null && !username.equals("")) {
            signatures = username + ",";
            addedSignatures.add(username);
        } else {
            signatures = "?,";
            addedSignatures.add("?");
        }
        for (String existing : existingSignatures) {
            if (!addedSignatures.contains(existing) && !existing.equals("")) {
                signatures = signatures + existing + ",";
                addedSignatures.add(existing);
            }
        }
        // Removes the trailing comma; the list always holds at least the first name here.
        String joined = signatures.length() != 0 ? signatures.substring(0, signatures.length() - 1) : signatures;
        task.setSignatures(joined);
        // The signature row may have been hidden when the task had no resource, so it is made
        // visible before the new text is set.
        if (rootView.findViewById(R.id.task_details_signature).getVisibility() != View.VISIBLE) {
            rootView.findViewById(R.id.task_details_signature).setVisibility(View.VISIBLE);
        }
        if (rootView.findViewById(R.id.task_details_signature_label).getVisibility() != View.VISIBLE) {
            rootView.findViewById(R.id.task_details_signature_label).setVisibility(View.VISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.task_details_signature)).setText(task.getSignatures());
        // Every cached list that holds this task is updated so other screens show the new
        // employee; the personal tasklist and taskhistory only when the task now belongs to the
        // current user.
        mainApp.invalidateTask(task.getUniqueKey());
        if (mainApp.getCacheData("grouptasklist" + task.getGroupID()) != null) {
            mainApp.updateCachedTask("grouptasklist" + task.getGroupID(), "grouptasklist" + task.getGroupID(), task);
        }
        if (mainApp.getCacheData("grouptaskhistory" + task.getGroupID()) != null) {
            mainApp.updateCachedTaskHistory("grouptaskhistory" + task.getGroupID(), "grouptaskhistory" + task.getGroupID(), task, false);
        }
        if (mainApp.getCacheData("clienttasklist") != null) {
            mainApp.updateCachedTask("clienttasklistClientEntity" + task.getClientID(), "clienttasklist", task);
        }
        // Permission 1 goes to plan tasks and to visits bound to the current user; a visit bound
        // to anyone else gets -1.
        if (!task.isPlanTask()) {
            if (resourceID == mainApp.getCurrentUser().getID().intValue()) {
                if (mainApp.getCacheData("tasklist") != null) {
                    mainApp.updateCachedTask("tasklist", "tasklist", task);
                }
                if (mainApp.getCacheData("taskhistory") != null) {
                    mainApp.updateCachedTaskHistory("taskhistory", "taskhistory", task, false);
                }
                task.setPermission(1);
            } else {
                task.setPermission(-1);
            }
        } else {
            task.setPermission(1);
        }
        navigationViewModel.notifyTaskChanged();
        refreshTaskView();
    }

    /**
     * Completes an unbinding: the resource with unbindResourceID is looked up, and its signature
     * and username are both dropped from the signatures along with blanks and duplicates. Example:
     * "AB,CD,AB" without "CD" gives "AB". The task ends with no resource and permission -1.
     */
    private void applyUnboundResource(CacheableData data) {
        int resourceID = unbindResourceID;
        task.setResourceID(null);
        EntityCollection resources = data != null ? (EntityCollection) data.getObject() : new EntityCollection();
        String username = "";
        String signature = "";
        for (int index = 0; index < resources.size(); index++) {
            ResourceEntity resource = (ResourceEntity) resources.get(index);
            if (resource.getResourceID() == resourceID) {
                username = resource.getUsername();
                signature = resource.getSignature();
                break;
            }
        }
        String[] existingSignatures;
        if (task.getSignatures() != null && !task.getSignatures().equals("")) {
            existingSignatures = task.getSignatures().split(",");
        } else {
            existingSignatures = new String[0];
        }
        // keep all signatures except the unbound resource's
        ArrayList<String> addedSignatures = new ArrayList<>();
        String signatures = "";
        for (String existing : existingSignatures) {
            if (!addedSignatures.contains(existing) && !existing.equals("") && !existing.equals(signature)
                    && !existing.equals(username)) {
                signatures = signatures + existing + ",";
                addedSignatures.add(existing);
            }
        }
        String joined = signatures.length() != 0 ? signatures.substring(0, signatures.length() - 1) : signatures;
        task.setSignatures(joined);
        ((TextView) rootView.findViewById(R.id.task_details_signature)).setText(task.getSignatures());
        mainApp.invalidateTask(task.getUniqueKey());
        if (mainApp.getCacheData("grouptasklist" + task.getGroupID()) != null) {
            mainApp.updateCachedTask("grouptasklist" + task.getGroupID(), "grouptasklist" + task.getGroupID(), task);
        }
        if (mainApp.getCacheData("grouptaskhistory" + task.getGroupID()) != null) {
            mainApp.updateCachedTaskHistory("grouptaskhistory" + task.getGroupID(), "grouptaskhistory" + task.getGroupID(), task, false);
        }
        if (mainApp.getCacheData("clienttasklist") != null) {
            mainApp.updateCachedTask("clienttasklistClientEntity" + task.getClientID(), "clienttasklist", task);
        }
        // The personal tasklist and taskhistory caches are updated only when the unbound employee
        // is not the current user.
        if (resourceID != mainApp.getCurrentUser().getID().intValue()) {
            if (mainApp.getCacheData("tasklist") != null) {
                mainApp.updateCachedTask("tasklist", "tasklist", task);
            }
            if (mainApp.getCacheData("taskhistory") != null) {
                mainApp.updateCachedTaskHistory("taskhistory", "taskhistory", task, false);
            }
        }
        task.setPermission(-1);
        navigationViewModel.notifyTaskChanged();
        refreshTaskView();
    }

    /**
     * Builds the four callbacks: requestListener for colleague answers, taskUpdateListener for
     * visit registrations, and the bound and unbound listeners that follow a binding change with a
     * colleague request of type 0 or 1.
     */
    private void initRequestListeners() {
        requestListener = new OnRequestListener() {


            @Override
            public void onRequestResult(int request, int result, Bundle data) {
                // Answers can arrive after the fragment has been detached; without a context the
                // answer is ignored.
                if (getContext() == null) return;

                if (data != null) {

                    // The colleague list arrives as cached data in the bundle, and its type says
                    // which request asked for it.
                    cacheableData = (CacheableData) data.getSerializable("cached_data");
                    int type = data.getInt("type", -1);
                    switch (type) {
                        case 0:
                            applyBoundResource(cacheableData);
                            break;
                        case 1:
                            applyUnboundResource(cacheableData);
                            break;
                        case 2:
                            // resourceSelectionActive keeps a second wheel from opening while a
                            // choice is being handled.
                            if (cacheableData != null && !resourceSelectionActive) {
                                final Integer resourceID = task.getResourceID();
                                int gID = task.getGroupID();

                                // Colleagues are limited to the task's group and, for visits that
                                // are not group activities, to those whose client access includes
                                // the current client.
                                EntityCollection resourcesCollection =
                                        Utils.filterByGroup((EntityCollection) cacheableData.getObject(), gID);
                                if (!task.isGroupActivity()) {
                                    EntityCollection filteredResourcesCollection = new EntityCollection();
                                    final Integer clientID = mainApp.getSharedData().getClientLiveData().getValue().getID();
                                    final int filterBy = clientID;
                                    for (Object iEntity : resourcesCollection) {
                                        ResourceEntity r = (ResourceEntity) iEntity;
                                        if (r.getClientIdAccess().contains(filterBy)) {
                                            filteredResourcesCollection.add((IEntity) iEntity);
                                        }
                                    }
                                    resourcesCollection = filteredResourcesCollection;
                                }

                                // A pseudo-entry with id -1 at the top stands for unplanned;
                                // choosing it unbinds the current employee.
                                ResourceEntity unplanned = new ResourceEntity();
                                unplanned.setResourceID(-1);
                                unplanned.setFirstName(getString(R.string.unplanned_t));
                                unplanned.setLastName("");
                                resourcesCollection.add(0, unplanned);
                                // The wheel is only shown when at least one real colleague follows
                                // the pseudo-entry.
                                if (1 < resourcesCollection.size()) {
                                    WheelDialog wd = new WheelDialog(getContext(), R.layout.wheeldialog3,
                                            getString(R.string.select_emp_upper), new WheelDialog.OnWheelDialogListener() {
                                        @Override
                                        public void onWheelSelected(Object selectedValue1, Object selectedValue2, Object selectedValue3) {
                                            resourceSelectionActive = true;
                                            ResourceEntity selectedresource = (ResourceEntity) selectedValue3;

                                            // Nothing happens when the choice matches the current
                                            // state: no resource and unplanned chosen, or the
                                            // current resource chosen again. Unplanned unbinds, a
                                            // task without resource binds, and a change of
                                            // employee unbinds the old one and then binds the new
                                            // one; the resource id is set before each call because
                                            // unbindResource and bindResource read it from the
                                            // task.
                                            if (((resourceID != null) || (selectedresource.getResourceID() != -1))
                                                    && ((resourceID == null) || (selectedresource.getResourceID() != resourceID))) {
                                                if (selectedresource.getResourceID() == -1) {
                                                    task.setResourceID(resourceID);
                                                    unbindResource(task);
                                                } else if (resourceID == null) {
                                                    task.setResourceID(selectedresource.getResourceID());
                                                    bindResource(task);
                                                } else {
                                                    task.setResourceID(resourceID);
                                                    unbindResource(task);
                                                    task.setResourceID(
                                                            selectedresource.getResourceID());
                                                    bindResource(task);
                                                }
                                            }
                                            resourceSelectionActive = false;
                                        }
                                    });
                                    wd.setValues(WheelDialog.WheelLocation.BOTTOM, resourcesCollection.toArray());
                                    wd.setBottomRowVisibility(8);
                                    wd.show();
                                }
                            }
                            break;
                        default:
                            Logger.logNotImplemented("TaskDetailsFragment",
                                    "onUpdateColleaguesListListener.onRequestResult", "type", type, false);
                            break;
                    }
                }
            }
        };

        // Listens for update task complete
        taskUpdateListener = new OnRequestDataListener() {
            // An answer with a positive new id for this task's old id means the server stored the
            // visit; the cached tasklist copy then replaces the task, or, when none is cached, the
            // task takes the new id.
            public void onRequestSuccess(Bundle data) {
                if (data != null) {
                    int newID = data.getInt("id", 0), oldID = data.getInt("id_old", 0);

                    // after a new task is saved, reload it from the cache or take over its new id
                    if (newID > 0 && task.getID() == oldID) {
                        IEntity savedEntity = mainApp.getCacheEntity("tasklist", task.getUniqueKey());

                        if (savedEntity != null) {
                            task = (TaskEntity) savedEntity;
                        } else
                        {
                            task.setID(newID);
                            // Stored now: the task answers with its new id, no longer a quick task's.
                            task.setQuickTask(false);
                        }

                        refreshTaskView();
                    }
                }
            }

            public void onRequestError(int reason) {
            }
        };

        // On resource binding, show toast and request for new datasets
        resourceBoundListener = new OnRequestDataListener() {
            public void onRequestSuccess(Bundle data) {
                // Shows the result and asks for colleagues so applyBoundResource can fill in the
                // new signature.
                Toast.makeText(getContext(), getString(R.string.task_bound_to_resource), Toast.LENGTH_LONG).show();
                requestBindingOptions();
            }

            public void onRequestError(int reason) {
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        };

        // On unbinding, show toast and request for new binding options
        resourceUnboundListener = new OnRequestDataListener() {
            public void onRequestSuccess(Bundle data) {
                // Shows the result and asks for colleagues so applyUnboundResource can remove the
                // old signature.
                Toast.makeText(getContext(), getString(R.string.task_unbound_from_resource), Toast.LENGTH_LONG).show();

                requestUnbindingOptions();
            }

            public void onRequestError(int reason) {
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        };

    }

    /**
     * Recomputes the page from the task in a fixed order: base link visibility, rows hidden by
     * settings, status, temp-task marker, start-method hint, running or done state, permission,
     * signatures, plan-task editing, participants, signsets and finally unbooked. Later steps
     * override earlier ones, so the order decides the final visibility. Each completed call ends
     * with notifyTaskChanged.
     */
    private void refreshTaskView() {

        // If not referenced, return
        if (getContext() == null || mainApp.getCurrentUser() == null) {
            return;
        }
        // With manual registration turned off only the manual link is hidden; for plan tasks it is
        // shown again further down because it then acts as Save.
        if (noManualTag) {
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_manual);
            setViewsVisibility(View.VISIBLE, R.id.task_details_link_unbook);
        } else {
            setViewsVisibility(View.VISIBLE, R.id.task_details_link_unbook, R.id.task_details_link_manual);
        }

        setViewsVisibility(View.VISIBLE, R.id.task_details_plan_on_other_emp_holder);

        // hide datetime row when there is no planned length
        if ((task.getPlannedLength() == 0) && !task.isPlanTask())
            rootView.findViewById(R.id.task_details_datetime_row).setVisibility(View.GONE);

        // hide date and time if specified so
        if (isTimeHidden() && !task.isExactTime())
            rootView.findViewById(R.id.task_details_planned_start_row).setVisibility(View.GONE);

        if (isTimeMoreHidden()) {
            rootView.findViewById(R.id.task_details_datetime_row).setVisibility(View.GONE);
            rootView.findViewById(R.id.task_details_done_time_row).setVisibility(View.GONE);
        }

        // Hide all until state has been properly appointed
        alarmRow.setVisibility(View.GONE);
        setViewsVisibility(View.GONE, R.id.task_status_image);

        ((TextView) rootView.findViewById(R.id.task_details_type)).setText(task.getTitle());


        // show header according to task status
        if (!task.isPlanTask()) {
            setStatusText(getString(R.string.task_status_not_started));
        } else {
            setStatusText(getString(R.string.task_status_not_planned));
        }

        // show as temptask if not in database, hide unbook
        if (task.getID() <= 0 && !task.isPlanTask() && task.getQuickTaskID() != 0) {
            // A quick task not yet stored (id 0 or lower) cannot be unbooked and shows the temp
            // marker until a positive done length is recorded.
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_unbook);
            if ((task.getDoneLength() != null) && (task.getDoneLength() > 0))
                setViewsVisibility(View.GONE, R.id.task_details_temptask);
            else
                setViewsVisibility(View.VISIBLE, R.id.task_details_temptask);
        } else
            setViewsVisibility(View.GONE, R.id.task_details_temptask);


        // Hide note adder if not connected to client
        if (Utils.isBlank(task.getFirstName()) && Utils.isBlank(task.getLastName()))
            setViewsVisibility(View.GONE, R.id.task_details_link_note);

        if (task.getDoneStart() == null) {
            setViewsVisibility(View.VISIBLE, R.id.llTaskMethodInfo);
            // Check flat rate or not
            KeywordEntity nwTaskTemp = mainApp.findKeyword("TaskTitle", task.getTitle());
            // Flat-rate titles and the oneClickTag setting register in one step, as in saveVisit,
            // so the hint shows a single checkmark instead of start and stop icons.
            if ((nwTaskTemp != null && nwTaskTemp.isFlatRateTask() ||
                    Utils.settingEquals("oneClickTag", "true"))
                    && !task.isQuickTask()) {
                ((TextView) rootView.findViewById(R.id.tv_task_method_text))
                        .setText(R.string.visit_register_info);
                ((ImageView) rootView.findViewById(R.id.task_tag_method_image_right))
                        .setImageResource(R.drawable.ic_checkmark);
                rootView.findViewById(R.id.task_tag_method_image_left).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.tv_task_method_text))
                        .setText(R.string.visit_start_stop_info);
                ((ImageView) rootView.findViewById(R.id.task_tag_method_image_right))
                        .setImageResource(R.drawable.ic_stop_24px);
                rootView.findViewById(R.id.task_tag_method_image_left).setVisibility(View.VISIBLE);
            }
        }

        // If task has started but not finished
        if ((task.getDoneStart() != null) && (task.getDoneLength() == null)) {
            // Start timer
            setTimerRunning(true);
            // A running visit cannot be unbooked or moved to another employee; its alarm button
            // shows pref_task_<id>, and the button's tag keeps the same boolean for its toggle.
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_unbook);
            setViewsVisibility(View.VISIBLE, R.id.task_status_image);
            setStatusText(getString(R.string.task_status_running));
            setStatusIcon(R.drawable.ic_play_arrow_24px, R.color.attention_medium);
            ((TextView) rootView.findViewById(R.id.tv_task_method_text))
                    .setText(R.string.visit_start_stop_info);
            alarmRow.setVisibility(View.VISIBLE);
            // Set alarm image
            alarmButton.setImageResource((mainApp.getPreferenceBoolean("pref_task_" + task.getID())) ?
                    R.drawable.icon_sound_on : R.drawable.icon_sound_off);
            alarmButton.setTag(mainApp.getPreferenceBoolean("pref_task_" + task.getID()));

            ((TextView) rootView.findViewById(R.id.task_details_link_manual))
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_stop_16, 0, 0, 0);
            ((TextView) rootView.findViewById(R.id.task_details_starttime))
                    .setText(CalendarUtil.formatDateTime(task.getDoneStart()));
            setViewsVisibility(View.GONE, R.id.task_details_temptask);
            setViewsVisibility(View.GONE, R.id.task_details_plan_on_other_emp_holder);
        } else if ((task.getDoneStart() != null) && (task.getDoneLength() != null)) {

            // Absolute minutes between planned start and now; unbooking a done visit is offered
            // only within 480 minutes either side, e.g. 300 minutes after the start still shows
            // the link.
            long planDiff = Math.abs(CalendarUtil.minutesBetween(task.getPlannedStart(), CalendarUtil.now()));
            setTimerRunning(false);
            setViewsVisibility(View.VISIBLE, R.id.task_status_image);
            setStatusIcon(R.drawable.ic_checkmark, R.color.green_grass_medium);
            setStatusText(getString(R.string.task_status_done));
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_manual);
            setViewsVisibility(planDiff >= 480 ? View.INVISIBLE : View.VISIBLE, R.id.task_details_link_unbook);
            startTimeView.setText(CalendarUtil.formatDateTime(task.getDoneStart()));
            timer.setTextColor(Color.BLACK);
            // A done visit shows its stored length in minutes instead of a running time, so the
            // timer stays stopped with black text.
            timer.setText(task.getDoneLength() + " " + getString(R.string.minutes_short));
            setViewsVisibility(View.GONE, R.id.task_details_plan_on_other_emp_holder);
            setViewsVisibility(View.GONE, R.id.llTaskMethodInfo);
        }

        // Without permission 1 the start/stop and unbook links keep their place in the layout but
        // are invisible.
        if (task.getPermission() != 1) {
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_unbook, R.id.task_details_link_manual);
        }
        if (!planOnOtherEmp) {
            setViewsVisibility(View.GONE, R.id.task_details_plan_on_other_emp_holder);
        }

        // The signature row is hidden only when the task has neither a resource nor any signature
        // text.
        setViewsVisibility((task.getResourceID() == null && Utils.isBlank(task.getSignatures()))
                        ? View.GONE : View.VISIBLE,
                R.id.task_details_signature_label, R.id.task_details_signature);


        // plan tasks are edited in place
        if (task.isPlanTask()) {
            setViewsVisibility(View.VISIBLE, R.id.task_details_description_label,
                    R.id.task_details_description_edit, R.id.task_details_important_time);
            setViewsVisibility(View.INVISIBLE, R.id.task_details_link_note);
            rootView.findViewById(R.id.task_details_description_edit).requestFocus();

            // A plan task's manual link is its Save button, so it is shown even when noManualTag
            // hid it above.
            if (noManualTag)
                setViewsVisibility(View.VISIBLE, R.id.task_details_link_manual);
            ((TextView) rootView.findViewById(R.id.task_details_link_manual)).setText(getString(R.string.save));
            ((TextView) rootView.findViewById(R.id.task_details_link_unbook)).setText(getString(R.string.cancel));

            TextView plannedStartLabel = rootView.findViewById(R.id.task_details_planned_start_label);
            plannedStartLabel.setTextColor(requireContext().getColor(R.color.aec_primary_900));
            plannedStartLabel.setPaintFlags(plannedStartLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            plannedStartLabel.setOnClickListener(this);
            TextView timeLabel = rootView.findViewById(R.id.task_details_time_label);
            timeLabel.setTextColor(requireContext().getColor(R.color.aec_primary_900));
            timeLabel.setPaintFlags(plannedStartLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            timeLabel.setOnClickListener(this);

            rootView.findViewById(R.id.task_details_planned_start_row).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.task_details_datetime_row).setVisibility(View.VISIBLE);
        }

        // show participant name on participation label
        if (Utils.isBlank(task.getFirstName()) && Utils.isBlank(task.getLastName())) {
            // Tasks without a client show their participants joined with ", ", e.g. values A and B
            // give "A, B"; the trailing separator is cut off.
            ArrayList<KeyValuePair> particpants = task.getParticipants();
            String participants = "";

            if (particpants != null) {
                for (KeyValuePair participant : task.getParticipants())
                    participants += participant.getValue().toString() + ", ";

                if (participants != null && participants.length() > 2)
                    participants = participants.substring(0, participants.length() - 2);
            }

            ((TextView) rootView.findViewById(R.id.task_details_participens)).setText(participants);
        }

        // fill card with signset data
        // digital signage
        if (mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isDigitalSignage()) {
            // With digital signage the table is filled from the signset caches; otherwise it gets
            // empty signset lists while still receiving the task's efforts.
            loadSignsetsFromCache();
        } else {
            updateSignsetTable(new ArrayList<SignsetEntity>(),
                    new ArrayList<SignsetEntity>());
        }

        // An unbooked visit loses both action links whatever the steps above decided.
        if (task.isUnbooked()) {
            rootView.findViewById(R.id.task_details_link_manual).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.task_details_link_unbook).setVisibility(View.INVISIBLE);
        }

        // The client menu is notified on every redraw that gets this far.
        navigationViewModel.notifyTaskChanged();
    }

    private void setStatusIcon(int drawableID, int color) {
        // Tints the icon with the colour resource through SRC_IN, so the drawable keeps its shape
        // but takes that colour.
        ImageView icon = rootView.findViewById(R.id.task_status_image);
        icon.setColorFilter(getContext().getResources().getColor(color),
                PorterDuff.Mode.SRC_IN);
        icon.setImageResource(drawableID);
    }


    private void setStatusText(String text) {
        TextView tempView = rootView.findViewById(R.id.task_status_text);
        // A layout without the status text view is tolerated; the text is then simply not shown.
        if (tempView != null) {
            tempView.setText(text);
        }
    }


    /**
     * Sets up the top toolbar: client info unless the parent hides it, a back button, chat in the
     * end drawer, and a barcode button when pref_barcode_button is on. The barcode click goes
     * through the fast-click guard and canStartVisit before the scanner starts, and a scanner that
     * cannot be started shows a toast.
     */
    private void initToolbar() {
        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = requireContext().getString(R.string.tab_visit);
        toolbarTop
                .setUpToolbarPartitionVisibility(new ComponentSetup[]{new ComponentSetup(0, 0)});
        toolbarTop.setShowClientInfo(!isClientInfoHidden());
        toolbarTop.setShowBackButton(true);
        toolbarTop.setShowOptions(false);
        if (mainApp.getPreferenceBoolean("pref_barcode_button")) {
            toolbarTop.showComponent(ToolbarTop.ToolbarComponents.BUTTON_BARCODE);
        }

        toolbarTop.setOnChatClickedListener(
                () -> openChat()
        );

        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                navigateBack();
            }
        });

        toolbarTop.setOnBarcodeClickListener(new ToolbarTop.OnBarcodeClickListener() {

            @Override
            public void onBarcodeClick() {
                if (Utils.isFastClick(requireActivity())) return;

                if (canStartVisit(CalendarUtil.now())) {
                    try {
                        startBarcodeScan();
                    } catch (Exception e) {
                        getMainActivity().showToast(getString(R.string.no_barcodscanner), R.drawable.icon_error);
                    }
                }
            }
        });
    }

    /**
     * Binds the page to the shared task: finds views, fills the fixed fields, wires listeners and
     * ends with refreshTaskView and updateLocations. The signset table and note EditText are set
     * up before the null check, so a missing task leaves only those two ready.
     */
    private void initViews() {

        InsetSignsetTableView st = rootView.findViewById(R.id.inset_table);
        signsetTable = st;
        st.setListeners(this);

        signInfoEdit = new EditText(getContext());

        task = mainApp.getSharedData().task;
        // task could be null
        if (task == null) return;
        if (Utils.isBlank(task.getFirstName()) && Utils.isBlank(task.getLastName())) {
            setViewsVisibility(View.VISIBLE, R.id.task_details_participenslink_row);
        }

        // A stored visit shows the first 16 characters of its planned start string, which
        // therefore has to be at least that long; a plan task instead starts with empty form
        // fields.
        if (!Utils.isBlank(task.getPlannedStartString()) && !task.isPlanTask()) {
            ((TextView) rootView.findViewById(R.id.task_details_datetime)).setText
                    (task.getPlannedStartString().substring(0, 16));
        } else if (task.isPlanTask()) {
            // The page is kept, so a new plan clears what an earlier visit left in its fields.
            ((TextView) rootView.findViewById(R.id.task_details_datetime)).setText("");
            ((TextView) rootView.findViewById(R.id.task_details_description_edit)).setText("");
            ((CheckBox) rootView.findViewById(R.id.task_details_important_time)).setChecked(false);
        }

        // duration
        ((TextView) rootView.findViewById(R.id.task_details_time)).setText
                (task.getPlannedLength() + " " + getString(R.string.minutes_short));

        ((TextView) rootView.findViewById(R.id.task_details_signature))
                .setText(task.getSignatures());

        // description
        ((rootView.findViewById(R.id.task_details_description_label)))
                .setVisibility((Utils.isBlank(task.getDescription())
                ) ?
                View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.task_details_description)).setText(task.getDescription());
        Linkify.addLinks(((TextView) rootView.findViewById(R.id.task_details_description)), Linkify.WEB_URLS);

        // The type link becomes editable for users whose roles contain the administrator role
        // word, and for plan and quick tasks.
        if (mainApp.getCurrentUser().getRoles() != null && mainApp.getCurrentUser().getRoles().toLowerCase(Locale.getDefault()).contains("administrat\u00f6r") || (task.isPlanTask()) || (task.isQuickTask())) {
            TextView typeLink = rootView.findViewById(R.id.task_details_typelink);
            typeLink.setOnClickListener(this);
            // Paint underline
            typeLink.setTextColor(requireContext().getColor(R.color.aec_primary_900));
            typeLink.setPaintFlags(typeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // The implementation link is underlined and clickable only when the task has at least one
        // entry to show; otherwise it is removed from the layout.
        if (task.getTheHows() != null && !task.getTheHows().isEmpty()) {
            TextView theHowLink = rootView.findViewById(R.id.the_how_link);
            theHowLink.setPaintFlags(theHowLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            theHowLink.setOnClickListener(this);
        } else {
            TextView theHowLink = rootView.findViewById(R.id.the_how_link);
            theHowLink.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.task_details_link_unbook).setOnClickListener(this);
        rootView.findViewById(R.id.task_details_link_manual).setOnClickListener(this);
        rootView.findViewById(R.id.task_details_link_note).setOnClickListener(this);
        rootView.findViewById(R.id.task_details_participenslink).setOnClickListener(this);
        rootView.findViewById(R.id.task_details_edit).setOnClickListener(this);

        // Editing is offered only for activities without a client (client id 0 or less) that
        // belong to the current user, and only when the configuration allows creating activities
        // in the app.
        if (!(task.getClientID() > 0) && task.getResourceID() != null
                && task.getResourceID().intValue() == MainApp.getInstance().getCurrentUser().getID().intValue()
                && mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isCreateActivitiesInaApp()) {
            rootView.findViewById(R.id.task_details_edit).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.task_details_edit_holder).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.task_details_edit_holder).setVisibility(View.GONE);
            rootView.findViewById(R.id.task_details_edit).setVisibility(View.GONE);
        }

        if (planOnOtherEmp) {
            setViewsVisibility(View.VISIBLE, R.id.task_details_plan_on_other_emp_holder);
            rootView.findViewById(R.id.task_details_plan_on_other_emp).setOnClickListener(this);
        } else {
            setViewsVisibility(View.GONE, R.id.task_details_plan_on_other_emp_holder);
        }


        // The note link keeps its place but stays invisible while work notes are disabled.
        setViewsVisibility((workNotesEnabled) ? View.VISIBLE : View.INVISIBLE, R.id.task_details_link_note);

        // The tick listener is attached on every build; setTimerRunning decides whether the
        // chronometer actually runs.
        timer = rootView.findViewById(R.id.task_details_timer);
        timer.setOnChronometerTickListener(chronometerTickListener);

        alarmButton = rootView.findViewById(R.id.task_details_btn_alarm);
        // The button tag holds whether the alarm is on: on cancels it, off sets it, and afterwards
        // icon and tag are read again from pref_task_<id>, so a refused setAlarm leaves the button
        // off.
        alarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean temp = (Boolean) v.getTag();
                if (temp)
                    cancelAlarm();
                else
                    setAlarm();

                ((ImageButton) v)
                        .setImageResource((mainApp.getPreferenceBoolean("pref_task_" + task.getID())) ? R.drawable.icon_sound_on : R.drawable.icon_sound_off);
                ((ImageButton) v).setTag(mainApp.getPreferenceBoolean("pref_task_" + task.getID()));
            }
        });

        alarmRow = rootView.findViewById(R.id.task_details_alarmrow);
        startTimeView = rootView.findViewById(R.id.task_details_starttime);
        startLocationRow = rootView.findViewById(R.id.task_details_start_location_row);
        stopLocationRow = rootView.findViewById(R.id.task_details_stop_location_row);
        clientLocationRow =
                (TableRow) rootView.findViewById(R.id.task_details_client_location_row);
        startLocationView = rootView.findViewById(R.id.task_details_startlocation);
        startLocationView.setPaintFlags(startLocationView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        startLocationView.setOnClickListener(this);
        stopLocationView = rootView.findViewById(R.id.task_details_stoplocation);
        stopLocationView.setPaintFlags(stopLocationView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        stopLocationView.setOnClickListener(this);
        clientLocationView = rootView.findViewById(R.id.task_details_clientlocation);
        clientLocationView.setPaintFlags(clientLocationView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        clientLocationView.setOnClickListener(this);
        refreshTaskView();
        updateLocations();
    }

    // show the start, stop and client locations depending on which of them are known
    private void updateLocations() {
        // Each of the eight combinations of known locations has a branch. With only a start or
        // only a client location, that address appears in the client row; only a stop location
        // uses the stop row. With two or three known, the start and stop rows show them, the
        // client address filling whichever of start or stop is missing and not shown when both are
        // known.
        if (task.getStopLocation() == null && task.getStartLocation() == null && task.getClientLocation() == null) {
            startLocationRow.setVisibility(View.GONE);
            stopLocationRow.setVisibility(View.GONE);
            clientLocationRow.setVisibility(View.GONE);
        } else if (task.getStartLocation() == null && task.getStopLocation() == null && task.getClientLocation() != null) {
            clientLocationRow.setVisibility(View.VISIBLE);
            startLocationRow.setVisibility(View.GONE);
            stopLocationRow.setVisibility(View.GONE);
            // %1s and %2s are string formats with a minimum width of one, so street and city print
            // in full, separated by a comma.
            clientLocationView.setText(String.format("%1s, %2s", task.getClientLocation().getStreet(), task.getClientLocation().getCity()));
        } else if (task.getStartLocation() == null && task.getStopLocation() != null && task.getClientLocation() == null) {
            clientLocationRow.setVisibility(View.GONE);
            startLocationRow.setVisibility(View.GONE);
            stopLocationRow.setVisibility(View.VISIBLE);
            stopLocationView.setText(String.format("%1s, %2s", task.getStopLocation().getStreet(), task.getStopLocation().getCity()));
        } else if (task.getStartLocation() == null && task.getStopLocation() != null && task.getClientLocation() != null) {
            clientLocationRow.setVisibility(View.GONE);
            startLocationRow.setVisibility(View.VISIBLE);
            stopLocationRow.setVisibility(View.VISIBLE);
            startLocationView.setText(String.format("%1s, %2s", task.getClientLocation().getStreet(), task.getClientLocation().getCity()));
            stopLocationView.setText(String.format("%1s, %2s", task.getStopLocation().getStreet(), task.getStopLocation().getCity()));
        } else if (task.getStartLocation() != null && task.getStopLocation() == null && task.getClientLocation() == null) {
            clientLocationRow.setVisibility(View.VISIBLE);
            startLocationRow.setVisibility(View.GONE);
            stopLocationRow.setVisibility(View.GONE);
            clientLocationView.setText(String.format("%1s, %2s", task.getStartLocation().getStreet(), task.getStartLocation().getCity()));
        } else if (task.getStartLocation() != null && task.getStopLocation() == null && task.getClientLocation() != null) {
            clientLocationRow.setVisibility(View.GONE);
            startLocationRow.setVisibility(View.VISIBLE);
            stopLocationRow.setVisibility(View.VISIBLE);
            startLocationView.setText(String.format("%1s, %2s", task.getStartLocation().getStreet(), task.getStartLocation().getCity()));
            stopLocationView.setText(String.format("%1s, %2s", task.getClientLocation().getStreet(), task.getClientLocation().getCity()));
        } else if (task.getStartLocation() != null && task.getStopLocation() != null && task.getClientLocation() == null) {
            clientLocationRow.setVisibility(View.GONE);
            startLocationRow.setVisibility(View.VISIBLE);
            stopLocationRow.setVisibility(View.VISIBLE);
            startLocationView.setText(String.format("%1s, %2s", task.getStartLocation().getStreet(), task.getStartLocation().getCity()));
            stopLocationView.setText(String.format("%1s, %2s", task.getStopLocation().getStreet(), task.getStopLocation().getCity()));
        } else if (task.getStartLocation() != null && task.getStopLocation() != null && task.getClientLocation() != null) {
            clientLocationRow.setVisibility(View.GONE);
            startLocationRow.setVisibility(View.VISIBLE);
            stopLocationRow.setVisibility(View.VISIBLE);
            startLocationView.setText(String.format("%1s, %2s", task.getStartLocation().getStreet(), task.getStartLocation().getCity()));
            stopLocationView.setText(String.format("%1s, %2s", task.getStopLocation().getStreet(), task.getStopLocation().getCity()));
        }
    }
}
