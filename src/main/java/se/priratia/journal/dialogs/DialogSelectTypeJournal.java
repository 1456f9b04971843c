package se.priratia.journal.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.List;

import se.priratia.dialogs.base.DialogRadioDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;

/**
 * This dialog lets the user select a journal type from a list.
 */
public class DialogSelectTypeJournal extends DialogRadioDescription implements JDialogFragment
{
	/**
	 * The list of JournalType to be presented in a select list.
	 */
	private List<JournalType> types;

	/**
	 * @return a new instance of the dialog.
	 */
	public static DialogSelectTypeJournal newInstance()
	{
		return new DialogSelectTypeJournal();
	}

	@Override
	protected int getNegativeButtonText()
	{
		return R.string.cancel;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readArguments(Bundle args)
	{
		if (args == null)
		{
			return;
		}
		// With null args, types stays null. The cast is unchecked, so wrong element types fail
		// only when apply reads them.
		this.types = (List<JournalType>) args.getSerializable("journalTypes");
	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.select;
	}

	@Override
	protected String getTitle()
	{
		// This check only logs. The next line calls getContext() either way.
		if (getContext() == null)
		{
			Logger.logInfoWithTag("DialogSelectTypeJournal", ": getTitle() - MissingContext");
		}
		return getContext().getResources().getString(R.string.journal_select_type_title);
	}

	@Override
	protected String getDescription()
	{
		// This check only logs. The next line calls getContext() either way.
		if (getContext() == null)
		{
			Logger.logInfoWithTag("DialogSelectTypeJournal", ": getDescription() - MissingContext");
		}
		return getContext().getResources().getString(R.string.journal_select_type_description);
	}

	@Override
	protected List<AppCompatRadioButton> getRadioButtons()
	{
		final Context context = getContext();
		if (context == null)
		{
			// Without a context, no buttons are built and null is returned.
			Logger.logInfoWithTag("DialogSelectTypeJournal", ": getRadioButtons() - Missing context");
			return null;
		}
		return FPUtils.map(types, new FPUtils.MapFunction<JournalType, AppCompatRadioButton>()
		{
			@Override
			public AppCompatRadioButton apply(JournalType type)
			{
				AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
				// Each button's view id is its journal type's id, so a button's id identifies its
				// type.
				radioButton.setId(type.getId());
				radioButton.setText(type.getName());
				return radioButton;
			}
		});
	}
}
