package se.priratia.journal.dialogs;

import android.os.Bundle;

import se.priratia.dialogs.base.DialogDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.mobilomsorg.R;

/**
 * <p>This dialog will provide the option to receive a confirmation that the user
 * wants to discard the journal item.</p>
 */
public class DialogConfirmTossJournal extends DialogDescription implements JDialogFragment
{

	/**
	 * @return a new instance of this class.
	 */
	public static DialogConfirmTossJournal newInstance()
	{
		return new DialogConfirmTossJournal();
	}

	@Override
	protected int getNegativeButtonText()
	{
		return R.string.cancel;
	}

	/**
	 * This dialog uses no Bundle arguments.
	 *
	 * @param args contains all Bundle arguments.
	 */
	@Override
	public void readArguments(Bundle args)
	{
	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.toss;
	}

	@Override
	protected String getTitle()
	{
		// Uses the plain toss title and description. The edit variant uses the strings ending in
		// _edit.
		return getResources().getString(R.string.dialog_confirm_toss_journal_title);
	}

	@Override
	protected boolean isPositiveButtonVisible()
	{
		// Always true, so both the toss and cancel buttons are offered.
		return true;
	}

	@Override
	protected String getDescription()
	{
		return getResources().getString(R.string.dialog_confirm_toss_journal);
	}
}
