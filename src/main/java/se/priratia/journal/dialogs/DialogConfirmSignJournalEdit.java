package se.priratia.journal.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import se.priratia.dialogs.base.DialogPrompt;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * <p>This dialog will provide the option to receive a confirmation that the user
 * is going to sign a journal entry that was edited.</p>
 */
public class DialogConfirmSignJournalEdit extends DialogPrompt implements JDialogFragment
{
	/**
	 * This contains the customer info that will be highlighted in the prompt.
	 */
	private String customerInfo;

	/**
	 * @return a new instance of this class.
	 */
	public static DialogConfirmSignJournalEdit newInstance()
	{
		return new DialogConfirmSignJournalEdit();
	}

	@Override
	protected int getNegativeButtonText()
	{
		return R.string.cancel;
	}

	/**
	 * Collects Bundle arguments and stores in the class.
	 *
	 * @param args contains all Bundle arguments.
	 */
	@Override
	public void readArguments(Bundle args)
	{
		// customerInfo is null if the key is absent. args must not be null here.
		this.customerInfo = args.getString("customerInfo");
	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.sign;
	}

	@Override
	protected String getTitle()
	{
		return getResources().getString(R.string.dialog_confirm_sign_journal_title);
	}

	@Override
	protected boolean isPositiveButtonVisible()
	{
		return true;
	}

	@Override
	protected String getDescription()
	{
		// The customer info is kept last so that styleDescription can find it by length.
		return Utils.concatToString(getResources().getString(R.string.dialog_confirm_sign_journal_description), "\n", customerInfo);
	}

	@Override
	protected void styleDescription(Spannable spannable)
	{
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.grey_dark));
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		int length = getDescription().length();
		int customerInfoLength = customerInfo.length();
		// The span starts where customerInfo begins at the end. For example, 29 - 8 = 21.
		// customerInfo must be non-null.
		int from = length - customerInfoLength;
		int flag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
		// Both spans cover the same range. INCLUSIVE_INCLUSIVE extends them to text inserted at
		// either edge.
		spannable.setSpan(colorSpan, from, length, flag);
		spannable.setSpan(boldSpan, from, length, flag);
	}
}
