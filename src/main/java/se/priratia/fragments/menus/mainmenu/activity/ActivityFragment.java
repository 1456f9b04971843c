/*
 * Shows a form for creating a new task, or for editing the task passed in the arguments under the
 * key "task", and sends the result through RequestUtil. onCreateView reads the task and fills the
 * fields from it or from defaults, then attaches the listeners; onViewCreated then sets the
 * request callbacks. The chosen date string, the start and end hour and minute, and the group id
 * are kept in fields. The date and time pickers and the group list change these fields, and
 * buildTaskDto reads them all when the done button is pressed. Groups arrive through a callback
 * from the activity-scoped ActivityViewModel, so the group field can be filled after the view is
 * shown.
 */
package se.priratia.fragments.menus.mainmenu.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import se.priratia.MainApp;
import se.priratia.adapters.SpinnerActivityTypeAdapter;
import se.priratia.adapters.SpinnerGroupAdapter;
import se.priratia.entities.BaseEntity;
import se.priratia.entities.EffortEntity;
import se.priratia.entities.GroupEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.TaskEntityDto;
import se.priratia.fragments.menus.mainmenu.activity.components.ActivityHeaderView;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.CalendarUtil;
import se.priratia.viewmodels.ActivityViewModel;

public class ActivityFragment extends Fragment {
    private ActivityViewModel viewModel;
    private RequestUtil requestUtil;
    private OnRequestDataListener createListener;
    private OnRequestDataListener updateListener;
    private TextInputEditText descriptionInput;
    private AutoCompleteTextView groupInput, activityTypeInput;
    private TextInputEditText dateInput;
    private TextView fromTimeView, toTimeView;
    private TextView diffView;
    private CheckBox importantCheckBox, workTimeCheckBox, clientTimeCheckBox;
    private TextInputLayout taskTypeLayout, dateLayout;
    private ImageView doneButton, calendarButton;
    private ActivityHeaderView headerView;
    /**
     * The pattern yyyy-MM-dd both formats the shown date and parses it back in showDatePicker, so
     * the field's text must keep this shape for the picker to open on that day.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Holds the last date written by initDate or the picker. buildTaskDto parses this value, not
     * the input's text, and the calendar button writes it back into the input.
     */
    private String dateText;
    /**
     * Hours run 0 to 23, as HOUR_OF_DAY gives them. The time picker callback and buildTaskDto read
     * these fields rather than the text views.
     */
    private int fromHour, fromMinute;
    private int toHour, toMinute;
    /**
     * Stays 0 until the group callback or a list pick sets it, so a task built before the groups
     * arrive is sent with group id 0.
     */
    private int groupId;
    private SpinnerGroupAdapter groupAdapter;
    private SpinnerActivityTypeAdapter activityTypeAdapter;
    /**
     * Set only in edit mode. Whether it is null decides create versus update, and whether the
     * fields start from the task or from defaults.
     */
    private TaskEntity task;

    public ActivityFragment() {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.requestUtil = RequestUtil.getInstance();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs right after onCreateView has attached the done listener, so both request listeners
        // are set before any tap can reach the done button.
        initRequestListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the hosting activity, so other fragments of that activity share this
        // ActivityViewModel instance, and it outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_activity, container, false);

        //Check if edit task
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there is no bundle or no "task" entry, task stays null, which puts the whole form
            // into create mode.
            task = (TaskEntity) bundle.getSerializable("task");
        }

        headerView = root.findViewById(R.id.actHeaderView);
        doneButton = headerView.findViewById(R.id.ivDone);
        calendarButton = root.findViewById(R.id.ivCalendar);
        dateLayout = root.findViewById(R.id.tilActivityDate);
        taskTypeLayout = root.findViewById(R.id.tilActivityType);
        activityTypeInput = root.findViewById(R.id.actvActivityType);
        dateInput = root.findViewById(R.id.etActivityDate);
        fromTimeView = root.findViewById(R.id.tvFromTime);
        toTimeView = root.findViewById(R.id.tvToTime);
        diffView = root.findViewById(R.id.tvDiff);
        importantCheckBox = root.findViewById(R.id.cbActivityImportantTime);
        workTimeCheckBox = root.findViewById(R.id.cbActivityWorkTime);
        clientTimeCheckBox = root.findViewById(R.id.cbActivityClientTime);
        groupInput = root.findViewById(R.id.actvActivityGroup);
        groupInput.setText(getString(R.string.select_group));
        // The done button checks for this placeholder to tell "nothing chosen" from a real
        // activity type.
        activityTypeInput.setText(R.string.select_visit_type);
        descriptionInput = root.findViewById(R.id.etActivityDescription);
        groupAdapter = new SpinnerGroupAdapter(requireContext(), R.layout.menu_textview);
        activityTypeAdapter = new SpinnerActivityTypeAdapter(requireContext(), R.layout.menu_textview);

        // initToTime compares its end hour with fromHour, so initFromTime must run first.
        initFromTime();
        initToTime();
        // Uses viewModel, which onCreate sets before onCreateView runs.
        initGroupSpinner();
        initDate();
        initCheckBoxes();
        initDescription();

        if (task != null) {
            headerView.setHeading(getString(R.string.edit_activity));
        } else {
            headerView.setHeading(getString(R.string.new_activity));
        }

        // Listeners are attached before initTaskTypes sets the type text, so that change reaches
        // the watcher. The watcher acts only while an error is shown, so here it does nothing.
        attachListeners();
        initTaskTypes();

        return root;
    }

    private void attachListeners() {
        activityTypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // unused
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Clears the "fill field" error as soon as any non-empty text appears. The
                // placeholder text also clears it, since only emptiness is checked.
                if (taskTypeLayout.isErrorEnabled()) {
                    if (edit != null && !edit.toString().equals("")) {
                        taskTypeLayout.setErrorEnabled(false);
                    }
                }
            }
        });

        fromTimeView.setOnClickListener((v) -> {
            showTimePicker(v.getId());
        });

        toTimeView.setOnClickListener((v) -> {
            showTimePicker(v.getId());
        });

        headerView.setOnJournalHeaderCancelListener(() -> {
            NavController navController = Navigation.findNavController(requireActivity(), R.id.fNavHostFragment);
            navController.navigateUp();
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts any non-empty text other than the placeholder, including typed text that
                // is not in the adapter list.
                if (activityTypeInput.getText() != null && !activityTypeInput.getText().toString().equals("") && !activityTypeInput.getText().toString().equals(getString(R.string.select_visit_type))) {
                    TaskEntityDto taskDto = buildTaskDto(task);

                    // A null task means create with no task id; otherwise the form updates the
                    // task under its own id.
                    if (task == null) {
                        createTask(taskDto);
                    } else {
                        updateTask(taskDto);
                    }
                    // Navigation happens right after the request is handed to RequestUtil, without
                    // waiting for the result; both listeners ignore success and error.
                    NavController navController = Navigation.findNavController(requireActivity(), R.id.fNavHostFragment);
                    navController.navigateUp();
                } else {
                    showError(taskTypeLayout, getString(R.string.fill_field));
                }
            }
        });

        calendarButton.setOnClickListener((v) -> {
            // An empty field opens the picker. Otherwise the icon is reset and the field is
            // rewritten from dateText.
            if (dateInput.getText() == null || dateInput.getText().toString().equals("")) {
                showDatePicker(true);
            } else {
                calendarButton.setImageResource(R.drawable.ic_my_page);
                dateInput.setText(dateText);
            }
        });

        // Gaining focus opens the picker. Losing focus runs the hide branch, which also re-enables
        // the field; the picker callback's clearFocus can trigger this.
        dateInput.setOnFocusChangeListener((view, hasFocus) -> {
            showDatePicker(hasFocus);
        });

        groupInput.setOnItemClickListener((parent, view, position, id) -> {
            GroupEntity item = (GroupEntity) parent.getItemAtPosition(position);
            groupInput.setText(item.getName());
            // buildTaskDto sends the id kept here, not the shown name. Typed text that matches no
            // list item leaves groupId unchanged.
            groupId = item.getGroupID();
        });
    }

    /**
     * Keeps only the calendar day of currentDate and replaces the time. For example, hour 9 and
     * minute 5 give that same day at 09:05:00.000 in the default time zone.
     */
    private Date withTime(int hour, int minute, Date currentDate) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(currentDate);
        calendarDate.set(Calendar.HOUR_OF_DAY, hour);
        calendarDate.set(Calendar.MINUTE, minute);
        calendarDate.set(Calendar.SECOND, 0);
        calendarDate.set(Calendar.MILLISECOND, 0);

        return calendarDate.getTime();
    }

    private void createTask(TaskEntityDto taskDto) {
        requestUtil.createTask(taskDto, createListener);
    }

    /**
     * Matches groups against the value MainApp.getSelectedGroup returns. findAny returns some
     * matching group, with no promise of which one if several share the id.
     */
    private Optional<GroupEntity> findUserGroup(Collection<GroupEntity> groups) {
        int userId = getLoggedInUserId();

        return groups.stream()
                .filter(new GroupIdMatchPredicate(userId))
                .findAny();
    }

    private Optional<GroupEntity> findGroupById(Collection<GroupEntity> groups, int groupId) {
        return groups.stream()
                .filter(new GroupMatchPredicate(groupId))
                .findAny();
    }

    private int getLoggedInUserId() {
        return MainApp.getInstance().getSelectedGroup();
    }

    private void showDatePicker(boolean show) {
        Editable editable = dateInput.getText();
        Calendar calendar = Calendar.getInstance();

        // Empty or unparsable text falls back to today; a parsed date opens the picker on that
        // day.
        if (editable != null) {
            String date = editable.toString();
            try {
                Date parsedDate = dateFormat.parse(date);
                if (parsedDate == null) {
                    parsedDate = new Date();
                }
                calendar.setTime(parsedDate);
            } catch (ParseException e) {
                calendar.setTime(new Date()); // Use today's date if there is an error parsing the date
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), 0, (view, year1, monthOfYear, dayOfMonth) -> {
            Calendar selectedDate = Calendar.getInstance();
            // monthOfYear is zero-based, like Calendar.MONTH, so it goes into set unchanged. The
            // time of day stays at the current time, which the date format drops anyway.
            selectedDate.set(year1, monthOfYear, dayOfMonth);

            // The clear icon shows that a date was picked. The calendar button listener checks the
            // field's text, not the icon.
            calendarButton.setImageResource(R.drawable.ic_clear);
            calendarButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.aec_primary_900));
            dateText = dateFormat.format(selectedDate.getTime());
            dateInput.setText(dateText);
            dateInput.clearFocus();
            dateInput.setEnabled(true);

            if (dateLayout.isErrorEnabled()) {
                dateLayout.setErrorEnabled(false);
                calendarButton.setVisibility(View.VISIBLE);
            }
        }, year, month, day);

        if (show) {
            // TYPE_NULL keeps the soft keyboard closed, so the date changes only through the
            // picker.
            dateInput.setInputType(InputType.TYPE_NULL);
            dateInput.setEnabled(false);
            datePickerDialog.show();
            // The buttons are looked up after show, once the dialog has created them.
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.dialog_button_enabled));
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.dialog_button_enabled));
        } else {
            // The dialog built in this call was never shown, so this branch in effect only
            // re-enables the field.
            datePickerDialog.hide();
            dateInput.setEnabled(true);
        }
    }

    private void showTimePicker(int id) {
        int hour;
        int minute;

        // Any id other than the end view, including the start view, opens the picker on the start
        // time.
        if (id == R.id.tvToTime) {
            hour = toHour;
            minute = toMinute;
        } else {
            hour = fromHour;
            minute = fromMinute;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                requireContext(),
                (view, hourOfDay, minute1) -> {
                    if (id == R.id.tvFromTime) {
                        // Ensure that the 'toTime' is after the 'fromTime'
                        if (toHour <= hourOfDay || (toHour == hourOfDay && toMinute > minute1)) {
                            toHour = hourOfDay + 1;
                            toMinute = minute1;
                            toTimeView.setText(String.format("%02d:%02d", toHour, minute1));
                        }

                        fromTimeView.setText(String.format("%02d:%02d", hourOfDay, minute1));
                        fromHour = hourOfDay;
                        fromMinute = minute1;
                    } else {
                        // Prevent 'toTime' from being set to a time before 'fromTime'
                        if (fromHour <= hourOfDay) {
                            if (fromHour == hourOfDay && fromMinute > minute1) {
                                return;
                            }

                            toTimeView.setText(String.format("%02d:%02d", hourOfDay, minute1));
                            toHour = hourOfDay;
                            toMinute = minute1;
                        } else {
                            return;
                        }
                    }

                    // Counts minutes since midnight. For 11:15 to 13:05 it gives 785 - 675 = 110
                    // minutes, shown as (01:50). This line is reached only after a change was
                    // accepted.
                    int diffMinutes = (toHour * 60 + toMinute) - (fromHour * 60 + fromMinute);
                    int diffHour = diffMinutes / 60;
                    int diffMinute = diffMinutes % 60;

                    diffView.setText(String.format("(%02d:%02d)", diffHour, diffMinute));
                },
                hour,
                minute,
                true
        );

        timePickerDialog.show();
    }

    private void initFromTime() {
        Calendar calendar = Calendar.getInstance();

        if (task == null) {
            // A new task starts at the next whole hour and ends one hour after that, or at 23:59
            // when that would pass midnight. At 10:40 this
            // gives 11:00 to 12:00.
            calendar.add(Calendar.HOUR, 1);
            // Adding an hour keeps the current minute, so minute, second and millisecond are
            // zeroed after it to land on a whole hour.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else {
            // Edit mode shows the task's planned start unchanged.
            calendar.setTime(task.getPlannedStart());
        }

        fromHour = calendar.get(Calendar.HOUR_OF_DAY);
        fromMinute = calendar.get(Calendar.MINUTE);

        fromTimeView.setText(String.format("%02d:%02d", fromHour, fromMinute));
    }

    private void initToTime() {
        Calendar calendar = Calendar.getInstance();

        if (task == null) {
            // Two hours from now, cut to the whole hour, is one hour after the start set by
            // initFromTime.
            calendar.add(Calendar.HOUR, 2);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else { // Get the length from task;
            // The planned length is split as minutes: 90 adds 1 hour and 30 minutes to the planned
            // start.
            int length = task.getPlannedLength();
            int hours = length / 60;
            int minutes = length % 60;

            calendar.setTime(task.getPlannedStart());
            calendar.add(Calendar.HOUR, hours);
            calendar.add(Calendar.MINUTE, minutes);
        }

        toHour = calendar.get(Calendar.HOUR_OF_DAY);
        toMinute = calendar.get(Calendar.MINUTE);
        // Only new tasks are clamped. At 22:40 the start is 23:00 and the end would be 00:00, so
        // it becomes 23:59. An edited task whose end passes midnight keeps its wrapped hour.
        if (task == null && toHour < fromHour) {
            // Keep the end on the same day as the start
            toHour = 23;
            toMinute = 59;
        }

        toTimeView.setText(String.format("%02d:%02d", toHour, toMinute));
    }

    private void initRequestListeners() {
        // Request results are not handled here
        createListener = new OnRequestDataListener() {
            @Override
            public void onRequestSuccess(Bundle data) {
            }

            @Override
            public void onRequestError(int statusCode) {
            }
        };
        updateListener = new OnRequestDataListener() {
            @Override
            public void onRequestSuccess(Bundle data) {
            }

            @Override
            public void onRequestError(int statusCode) {
            }
        };
    }

    private void showError(TextInputLayout til, String errorMessage) {
        // The error stays until the activity type watcher sees non-empty text and disables it.
        til.setErrorEnabled(true);
        til.setError(errorMessage);
    }

    private void initCheckBoxes() {
        // In create mode the boxes keep their layout defaults.
        if (task != null) {
            importantCheckBox.setChecked(task.isImportantTime());
            clientTimeCheckBox.setChecked(task.isClientTime());
            workTimeCheckBox.setChecked(task.isWorkTime());
        }

    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();

        if (task != null) {
            calendar.setTime(task.getPlannedStart());
        }

        // New tasks default to today; edited tasks default to the day of their planned start.
        dateText = dateFormat.format(calendar.getTime());
        dateInput.setText(dateText);
    }

    private void initDescription() {
        if (task != null && task.getDescription() != null && !task.getDescription().isEmpty()) {
            descriptionInput.setText(task.getDescription());
        }
    }

    private void initGroupSpinner() {
        groupInput.setAdapter(groupAdapter);
        // The callback can run after onCreateView returns. It fills the list, then picks the
        // initial group.
        viewModel.getGroups((groups) -> {
            if (groups != null) {
                groupAdapter.setGroups(groups);
                groupAdapter.notifyDataSetChanged();
                Optional<GroupEntity> groupEntityOptional;

                if (task != null) {
                    // Edit mode selects the task's own group; create mode selects the group
                    // matching MainApp's selected group.
                    groupEntityOptional = findGroupById(groupAdapter.getGroups(), task.getGroupID());
                } else {
                    groupEntityOptional = findUserGroup(groupAdapter.getGroups());
                }

                if (groupEntityOptional.isPresent()) {
                    groupInput.setText(groupEntityOptional.get().getName());
                    groupId = groupEntityOptional.get().getGroupID();
                } else { // Default group
                    GroupEntity item = groupAdapter.getItem(0);
                    if (item != null) {
                        groupInput.setText(item.getName());
                        groupId = item.getGroupID();
                    }
                }

            }
        });
    }

    private TaskEntityDto buildTaskDto(TaskEntity task) {
        // The current user is used only for new tasks. Edits keep the task's resource id for both
        // the effort and the DTO.
        BaseEntity user = MainApp.getInstance().getCurrentUser();
        List<EffortEntity> efforts = new ArrayList<>();
        // Exactly one effort is sent, for the same resource as the DTO.
        EffortEntity effort = new EffortEntity(task == null ? (Integer) user.getID() : task.getResourceID(), null, null);
        efforts.add(effort);

        // Start and deadline share the one day parsed from dateText. Their times come from the
        // hour and minute fields, not from the text views.
        Date date = CalendarUtil.parseDateSafely(dateText, CalendarUtil.DateFormat.DATE);
        Date startDate = withTime(fromHour, fromMinute, date);
        Date deadline = withTime(toHour, toMinute, date);

        TaskEntityDto taskDto = new TaskEntityDto();
        taskDto.setGroupID(groupId);
        taskDto.setEffortEntities(efforts);
        // The activity type text is sent as the task type, while initTaskTypes reads it back for
        // editing from the task's title.
        taskDto.setTaskType(activityTypeInput.getText().toString());
        taskDto.setTaskID(task != null ? task.getID() : null);
        taskDto.setResourceID(task == null ? (Integer) user.getID() : task.getResourceID());
        taskDto.setRelaseTime(startDate);
        taskDto.setDeadline(deadline);
        taskDto.setWorkTime(workTimeCheckBox.isChecked());
        taskDto.setClientTime(clientTimeCheckBox.isChecked());
        taskDto.setImportantTime(importantCheckBox.isChecked());
        taskDto.setDescription(descriptionInput.getText().toString());

        return taskDto;
    }

    private void initTaskTypes() {
        MainApp mainApp = MainApp.getInstance();
        // Titles stored under the keyword "TaskTitle" fill the dropdown. A null or empty result
        // leaves the adapter unchanged.
        String[] taskTypes = mainApp.getKeywordTitles("TaskTitle");

        activityTypeInput.setAdapter(activityTypeAdapter);

        if (taskTypes != null && taskTypes.length != 0) {
            activityTypeAdapter.setItems(Arrays.asList(taskTypes));
            activityTypeAdapter.notifyDataSetChanged();
        }

        // Edit mode shows the task's title; otherwise the field shows the placeholder, which the
        // done button rejects.
        if (task != null && task.getTitle() != null) {
            activityTypeInput.setText(task.getTitle());
        } else {
            activityTypeInput.setText(getString(R.string.select_visit_type));
        }
    }

    private void updateTask(TaskEntityDto taskDto) {
        requestUtil.updateTask(taskDto, updateListener);
    }

    /**
     * Matches groups whose id equals the stored int; findGroupById uses it with the task's group
     * id.
     */
    private static class GroupMatchPredicate implements Predicate<GroupEntity> {
        private final int groupId;

        public GroupMatchPredicate(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public boolean test(GroupEntity groupEntity) {
            return hasGroupId(groupId, groupEntity);
        }
    }

    /**
     * Tests the same equality as GroupMatchPredicate; findUserGroup uses it with MainApp's
     * selected group value.
     */
    private static class GroupIdMatchPredicate implements Predicate<GroupEntity> {

        private final int groupId;
        public GroupIdMatchPredicate(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public boolean test(GroupEntity groupEntity) {
            return matchesGroupId(groupId, groupEntity);
        }
    }

    /**
     * Despite the parameter name, the value is compared with the group's id.
     */
    private static boolean matchesGroupId(int userId, GroupEntity groupEntity) {
        return groupEntity.getGroupID() == userId;
    }

    private static boolean hasGroupId(int groupId, GroupEntity group) {
        return group.getGroupID() == groupId;
    }
}
