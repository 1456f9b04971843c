package se.priratia.journal.dialogs;

import android.os.Bundle;

import se.priratia.dialogs.base.DialogDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.mobilomsorg.R;

/**
 * <p>This dialog will provide the option to receive a confirmation that the user
 * wants to discard the journal edit item.</p>
 */
public class DialogConfirmTossJournalEdit extends DialogDescription implements JDialogFragment
{

	/**
	 * @return a new instance of this class.
	 */
	public static DialogConfirmTossJournalEdit newInstance()
	{
		return new DialogConfirmTossJournalEdit();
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
		// Uses the _edit title and description, unlike the plain toss dialog.
		return getResources().getString(R.string.dialog_confirm_toss_journal_title_edit);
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
		return getResources().getString(R.string.dialog_confirm_toss_journal_edit);
	}
}
