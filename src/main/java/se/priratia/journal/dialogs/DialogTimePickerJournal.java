/*
 * Shows a platform time picker for one day and hands the picked hour and minute on that day back
 * as a Calendar through resultListener, refusing any time later than the current minute.
 * readArguments has to supply initialCalendar and journalType before onCreateDialog runs, because
 * onCreateDialog reads both to set up the picker and pick its theme. The shown time is checked
 * once in onStart and again on each change through the overridden onTimeChanged. Each check either
 * arms the OK button with a listener that delivers the result and dismisses, or greys the button
 * and makes it show an error toast.
 */
package se.priratia.journal.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import se.priratia.dialogs.base.DialogBase;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.mobilomsorg.R;

public class DialogTimePickerJournal extends DialogBase<Calendar> implements JDialogFragment
{
    /**
     * Built in onCreateDialog; the checks rewrite its positive button's colour and click listener,
     * so the button must already exist when they run.
     */
    private TimePickerDialog timePickerDialog;

    /**
     * Supplies the date, seconds and milliseconds for both the result and the future check; only
     * hour and minute are replaced, and this object itself is not modified.
     */
    private Calendar initialCalendar;
    private JournalType journalType;

    /**
     * Replaces the OK listener with one that only shows a toast, so pressing it neither delivers a
     * result nor closes the dialog.
     */
    private void showFutureTimeError()
    {
        timePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_button_disabled));
        timePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(getContext().getString(R.string.dialog_time_picker_no_future),
                        R.drawable.icon_error,
                        getLayoutInflater(), getContext());
            }
        });
    }

    /**
     * Only restores the colour; applyTimeSelection installs the working listener right after.
     */
    private void enableOkButton()
    {
        timePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_button_enabled));
    }

    /**
     * The listener reads the picker when clicked, not the values the check saw. Example: picker at
     * 09:15 gives the initial day at 09:15, with initialCalendar's seconds and milliseconds.
     */
    private void applyTimeSelection(TimePicker timePicker)
    {
        enableOkButton();
        timePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    int hour = timePicker.getHour();
                    int minute = timePicker.getMinute();
                    // Cloned so that repeated clicks or a restarted dialog start again from the
                    // unchanged initialCalendar.
                    Calendar c = (Calendar)initialCalendar.clone();
                    c.set(Calendar.HOUR_OF_DAY,hour);
                    c.set(Calendar.MINUTE,minute);

                    // The result is delivered only if a listener is set, but the dialog is
                    // dismissed either way.
                    if(resultListener != null)
                    {
                        resultListener.onResult(c);
                    }

                    dismiss();
            }
        });
    }

    /**
     * Compares at minute precision by zeroing seconds and milliseconds on both sides, so the
     * current minute passes. Example: now 14:30:45 on the initial day; 14:30 gives equal times and
     * true, 14:31 gives false. If initialCalendar lies on an earlier day, every hour and minute
     * passes.
     */
    private boolean isNotInFuture(int hour, int minute)
    {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.SECOND,0);
        currentCalendar.set(Calendar.MILLISECOND,0);
        long now = currentCalendar.getTimeInMillis();

        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(initialCalendar.getTime());
        selectedCalendar.set(Calendar.SECOND,0);
        selectedCalendar.set(Calendar.MILLISECOND,0);
        selectedCalendar.set(Calendar.HOUR_OF_DAY,hour);
        selectedCalendar.set(Calendar.MINUTE,minute);
        long selected = selectedCalendar.getTimeInMillis();

        return selected <= now;
    }

    /**
     * Depth-first search of the view tree that returns the first TimePicker it reaches, or null if
     * there is none.
     */
    private static TimePicker findTimePicker(View view)
    {
        if(view instanceof TimePicker)
        {
            return (TimePicker)view;
        }
        if(view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); i++)
            {
                TimePicker found = findTimePicker(group.getChildAt(i));
                if(found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public static DialogTimePickerJournal newInstance()
    {
        return new DialogTimePickerJournal();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and its buttons can be fetched only after that.
        super.onStart();
        // The checks restyle only the positive button, so the negative one gets its enabled colour
        // once here.
        timePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_button_enabled));

        // The time the picker shows is checked here: the preselected one on the first start, the
        // chosen one when the dialog starts again. Every later change is checked in onTimeChanged.
        TimePicker timePicker = findTimePicker(timePickerDialog.getWindow().getDecorView());
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        // We check if the preselected time is not in the future
        boolean notInFuture = isNotInFuture(hour,minute);

        if(notInFuture) {
           applyTimeSelection(timePicker);
       }
       else
       {
           showFutureTimeError();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // No time-set listener is passed, so results leave only through the positive button's own
        // listener. 24-hour mode follows the device setting, and the theme depends on the journal
        // type's law.
        timePickerDialog = new TimePickerDialog(getContext(),
                LawHelper.getDialogTheme(journalType.getLaw()),
                null,
                initialCalendar.get(Calendar.HOUR_OF_DAY),
                initialCalendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getContext()))
        {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute)
            {
                // Runs on each picker change, so the OK button follows the time currently shown.
                boolean notInFuture = isNotInFuture(hour, minute);

                if(notInFuture)
                {
                    applyTimeSelection(view);
                }
                else
                {
                    showFutureTimeError();
                }
            }
        };

        return timePickerDialog;
    }

    @Override
    protected int getLayoutResId()
    {
        // onCreateDialog returns a complete platform dialog, so this and the other content hooks
        // are not needed and throw if reached.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTitle()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasTitleBar()
    {
        return true;
    }

    @Override
    protected int getThemeResId()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readArguments(Bundle arguments)
    {
        // Null arguments leave both fields unset, and onCreateDialog dereferences both, so the
        // arguments must carry both keys before the dialog is created.
        if(arguments == null)
        {
            return;
        }
        initialCalendar = (Calendar)arguments.getSerializable("initialCalendar");
        journalType = (JournalType)arguments.getSerializable("journalType");
    }

    @Override
    protected View createContentView()
    {
        throw new UnsupportedOperationException();
    }
}
