/*
 * Lets the user pick a date, time and reason to manually start or end the shared task held in
 * mainApp's shared data, and passes the result to the activity-scoped TaskDetailsViewModel.
 * onCreate gets the view model, onCreateView chooses end mode when the task already has a done
 * start and builds the screen in setupView, and onViewCreated attaches click handlers to two info
 * values on the rootView built there. Tapping those values copies a reference time into the time
 * picker. The toolbar's Done handler checks the reason and time, builds a
 * ManualStartTaskDetailsEntity and returns to the previous screen.
 */
package se.priratia.fragments.menus.clientmenu.taskdetails;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.model.ManualStartTaskDetailsEntity;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.TaskDetailsViewModel;

public class ManualStartFragment extends BaseFragment implements View.OnClickListener {

    private TaskDetailsViewModel taskDetailsViewModel;

    private TimePicker timePicker = null;
    private DatePicker datePicker = null;
    private String[] reasons;
    private WheelView reasonWheel;
    /**
     * Number of rows the reason wheel shows; setupView lowers it to 3 on screens smaller than the
     * normal size category.
     */
    private int visibleItems = 5;

    /**
     * Only a task that already has a done start is checked against CalendarUtil.getStockholmNow(),
     * so a future time is not rejected when starting a task that has not started.
     */
    private boolean isStartInFuture(final Date dateTime, TaskEntity data){
        return ((data.getDoneStart() != null) && dateTime.after(CalendarUtil.getStockholmNow()));
    }

    // 2 for large screens, 1 for normal screens, 0 for everything else
    private int getScreenSizeCategory(){
        // Any failure reading the configuration is reported and counted as 0, which gives the
        // small three-row wheel.
        try {
            int screenLayout = getResources().getConfiguration().screenLayout;

            if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return 2;
            } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            Logger.logWithReporting(ManualStartFragment.class.getSimpleName(), e, false, true);
            return 0;
        }
    }

    private boolean isTimeHidden(){
        // Without a current user, time is not hidden; otherwise the hideTime setting must be
        // exactly the string "true".
        if (mainApp.getCurrentUser() == null) return false;
        return mainApp.getCurrentUser().getSettingsMap().get("hideTime") != null && mainApp.getCurrentUser().getSettingsMap().get("hideTime").equals("true");
    }

    private void setupView(final boolean isEndTask, LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(R.layout.fragment_manual_start_api21plus, container, false);

        if (getScreenSizeCategory() < 1){
            visibleItems = 3;
        }
        // With tagReason on, Done treats wheel item 0 as no reason chosen. A single placeholder
        // entry replaces an empty list, so only item 0 exists and Done keeps showing the no-reason
        // toast.
        if (Utils.settingEquals("tagReason", "true")){
            reasons = mainApp.getKeywordTitlesWithSelect("TagReason", true);
            if (reasons.length == 0) {
                reasons = new String[1];
                reasons[0] = getString(R.string.reasons_missing);
            }
        } else {
            // Without tagReason, the wheel holds one fixed entry, which is always the reason sent.
            reasons = new String[1];
            reasons[0] =  getString(R.string.manual_tagging);
        }

        datePicker = rootView.findViewById(R.id.date_picker_manual_start);
        timePicker = rootView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);

        // The time picker starts at the current hour and minute from CalendarUtil's calendar,
        // while the date picker keeps its own default date.
        timePicker.setCurrentHour(CalendarUtil.getStockholmCalendar().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(CalendarUtil.getStockholmCalendar().get(Calendar.MINUTE));

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), reasons);

        reasonWheel = rootView.findViewById(R.id.set_task_reason);
        reasonWheel.setVisibleItems(visibleItems);
        reasonWheel.setViewAdapter(adapter);

        TextView tvTimeHeader = rootView.findViewById(R.id.set_task_scroll_header);
        // The "[type]" placeholder in the header string becomes the end or start label.
        tvTimeHeader.setText(getString(R.string.time_and_reason_upper).replace("[type]", isEndTask ? getString(R.string.end_upper) : getString(R.string.start_upper)));
        fragmentInfo = isEndTask ? getString(R.string.manual_stop) : getString(R.string.manual_start);

        // A task counts as a quick log when its title contains the quick-task text or its planned
        // length is 0. The info table is hidden for such tasks and when hideTime is set.
        boolean isQuickLog = mainApp.getSharedData().task.getTitle().contains(getString(R.string.quicktask)) || mainApp.getSharedData().task.getPlannedLength() == 0;
        rootView.findViewById(R.id.set_task_info_table).setVisibility(!isQuickLog && !isTimeHidden() ? View.VISIBLE : View.GONE);
        String startOrStopText = isEndTask ? getString(R.string.task_started) : getString(R.string.task_planned_starttime);
        ((TextView) rootView.findViewById(R.id.set_task_info1_title)).setText(startOrStopText);

        // Shows the done start when the task has one, otherwise the planned start.
        String startText = CalendarUtil.formatTime((mainApp.getSharedData().task.getDoneStart() == null ? mainApp.getSharedData().task.getPlannedStart() : mainApp.getSharedData().task.getDoneStart()));
        TextView tvInfo2 = rootView.findViewById(R.id.set_task_info1_value);
        tvInfo2.setText(startText);
        // tvInfo1 is the second info value and shows the planned length in minutes.
        TextView tvInfo1 = rootView.findViewById(R.id.set_task_info2_value);
        tvInfo1.setText(mainApp.getSharedData().task.getPlannedLength() + " " + getString(R.string.minutes_short));

        (isEndTask ? tvInfo1 : tvInfo2).setClickable(true);
        (isEndTask ? tvInfo1 : tvInfo2).setTextAppearance(getContext(), R.style.LinkStyleBold);

        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        toolbarTop.setUpToolbarPartitionVisibility(
                new ComponentSetup[]{new ComponentSetup(0, 0)}
        );
        toolbarTop.setVisibleComponents(ToolbarTop.ToolbarComponents.BUTTON_DONE);
        toolbarTop.setShowBackButton(true);
        toolbarTop.setShowClientInfo(true);
        toolbarTop.setShowOptions(false);

        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                navigateBack();
            }
        });

        toolbarTop.setOnDoneClickListener(new ToolbarTop.OnDoneClickListener() {
            @Override
            public void onDoneClick() {
                // Item 0 is rejected only when tagReason is on. With the single fixed reason, item
                // 0 is a valid choice.
                if(reasonWheel.getCurrentItem() == 0 && Utils.settingEquals("tagReason", "true")){
                    getMainActivity().showToast(getString(R.string.no_reason_selected), R.drawable.icon_error);
                    return;
                }

                // DatePicker months and Calendar months are both zero-based, so getMonth() can be
                // passed through unchanged.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                // Adds the current wall-clock seconds to the picked minute. For example, picking
                // 14:30 when the clock reads 09:12:42 gives 14:30:42.
                calendar.add(Calendar.SECOND ,new GregorianCalendar().get(Calendar.SECOND));

                Date newStart = calendar.getTime();

                if(isStartInFuture(newStart , mainApp.getSharedData().task)){
                    getMainActivity().showToast(getString(R.string.dialog_time_picker_no_future), R.drawable.icon_error);
                    return;
                }

                Integer additionalLength = null;
                // An already started task keeps its start time; the picked time only adds minutes
                if (mainApp.getSharedData().task.getDoneStart() != null) {

                    Date originalStart = mainApp.getSharedData().task.getDoneStart();

                    // Milliseconds between the original start and the picked time. This is
                    // negative when the picked time is earlier.
                    long added = newStart.getTime() - originalStart.getTime();

                    // The cast applies to the millisecond value before the division. The division
                    // truncates, so 95000 ms gives 1 minute and 30000 ms gives 0.
                    additionalLength = (int) added / 60000;
                    // A gap under one minute but over ten seconds still counts as 1 minute. For
                    // example, 30000 ms gives 1, while 8000 ms stays 0 and is then dropped.
                    if (additionalLength == 0) {
                        if (added > 10000)
                            additionalLength = 1;
                    }
                    if (additionalLength <= 0) additionalLength = null;
                    // The time sent is always the original done start, and the picked time only
                    // affects the added minutes.
                    newStart = mainApp.getSharedData().task.getDoneStart();
                }
                String newDateString = CalendarUtil.formatDateLongTime(newStart);
                ManualStartTaskDetailsEntity pojoData = new ManualStartTaskDetailsEntity();
                pojoData.setReason(reasons[reasonWheel.getCurrentItem()]);
                // The start is formatted and parsed again with the same DATE_LONG_TIME format, so
                // the stored date carries only what that format keeps.
                pojoData.setStartTime(CalendarUtil.parseDateSafely(newDateString, CalendarUtil.DateFormat.DATE_LONG_TIME));
                pojoData.setAddedMinutes(additionalLength == null ? 0 : additionalLength);

                // Setting the shared view model before goBack() lets the data be read once this
                // fragment has closed.
                taskDetailsViewModel.setDetails(pojoData);
                goBack();
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView.findViewById(R.id.set_task_info1_value).setOnClickListener(this);
        rootView.findViewById(R.id.set_task_info2_value).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives every fragment of that activity the same
        // TaskDetailsViewModel instance.
        taskDetailsViewModel = new ViewModelProvider(requireActivity()).get(TaskDetailsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A task with a done start is being ended, and a task without one is being started.
        boolean isEndTask = mainApp.getSharedData().task.getDoneStart() != null;
        setupView(isEndTask, inflater, container);

        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.logInfoDefault("Destroy " + getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Date refTime;
        int newHour;
        int newMinute;
        try {
            switch (v.getId()) {
                case R.id.set_task_info1_value:
                    // Always uses the planned start string, even when the displayed value is the
                    // done start. Only its hour and minute are copied into the picker.
                    refTime = CalendarUtil.parseDateSafely(mainApp.getSharedData().task.getPlannedStartString(), CalendarUtil.DateFormat.DATE_TIME);
                    timePicker.setCurrentHour(refTime.getHours());
                    timePicker.setCurrentMinute(refTime.getMinutes());
                    break;
                case R.id.set_task_info2_value:
                    // End time is the start (done if present, else planned) plus the planned
                    // length. For example, 08:15 plus 45 minutes sets the picker to 09:00.
                    refTime = mainApp.getSharedData().task.getDoneStart() == null ? mainApp.getSharedData().task.getPlannedStart() : mainApp.getSharedData().task.getDoneStart();
                    Date newTime = CalendarUtil.addMinutes(mainApp.getSharedData().task.getPlannedLength(), refTime);
                    newHour = newTime.getHours();
                    newMinute = newTime.getMinutes();
                    timePicker.setCurrentHour(newHour);
                    timePicker.setCurrentMinute(newMinute);
                    break;
            }
        } catch (Exception e) {
            // Any failure while reading the task times shows a general error, logs it and leaves
            // the screen.
            getMainActivity().showToast(getString(R.string.general_error_message), R.drawable.icon_error);
            Logger.logError("ManualStartScreen -> onClick", e, true);
            goBack();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }
}
