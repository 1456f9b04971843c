/*
 * Shows a journal note's title and description from the arguments, with a close button and a
 * select button that is hidden when "readOnly" is true. A missing title or description is shown as
 * empty text.
 */
package se.priratia.journal.dialogs;

import android.os.Bundle;

import se.priratia.dialogs.base.DialogDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.mobilomsorg.R;

public class DialogSelectNoteTypeJournal extends DialogDescription implements JDialogFragment
{
	private String title;
	private String description;
	private boolean readOnly;

	/**
	 * @return a new instance of the dialog.
	 */
	public static DialogSelectNoteTypeJournal newInstance()
	{
		return new DialogSelectNoteTypeJournal();
	}

	@Override
	protected int getNegativeButtonText()
	{
		return R.string.close;
	}

	@Override
	public void readArguments(Bundle args)
	{
		if (args == null)
		{
			return;
		}
		this.title = args.getString("journalNoteTitle");
		this.description = args.getString("journalNoteDescription");
		// readOnly defaults to false, so the select button is shown unless the caller sets the
		// flag. A null bundle also leaves it false.
		this.readOnly = args.getBoolean("readOnly", false);
	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.select;
	}

	@Override
	protected String getTitle()
	{
		return title == null ? "" : title;
	}

	@Override
	protected boolean isPositiveButtonVisible()
	{
		return !readOnly;
	}

	@Override
	protected String getDescription()
	{
		return description == null ? "" : description;
	}
}
