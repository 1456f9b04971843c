/*
 * Shows the MutualGroup list passed under "mutualGroups" as radio buttons, one per group, below a
 * title and description taken from resources. readArguments must run before getRadioButtons,
 * because the mapping reads groups.
 */
package se.priratia.journal.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.List;

import se.priratia.dialogs.base.DialogRadioDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;

/**
 * This dialog lets the user select a group from a list.
 */
public class DialogSelectGroupJournal extends DialogRadioDescription implements JDialogFragment
{
	/**
	 * The list of MutualGroup to be presented in a select list.
	 */
	private List<MutualGroup> groups;

	/**
	 * @return a new instance of the dialog.
	 */
	public static DialogSelectGroupJournal newInstance()
	{
		return new DialogSelectGroupJournal();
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
		// A null bundle leaves groups unset.
		if (args == null)
		{
			return;
		}
		// The unchecked cast relies on the serializable under this key being a list of
		// MutualGroup.
		this.groups = (List<MutualGroup>) args.getSerializable("mutualGroups");
	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.select;
	}

	@Override
	protected String getTitle()
	{
		return getContext().getResources().getString(R.string.journal_select_group_title);
	}

	@Override
	protected String getDescription()
	{
		return getContext().getResources().getString(R.string.journal_select_group_description);
	}

	@Override
	protected List<AppCompatRadioButton> getRadioButtons()
	{
		final Context context = getContext();
		// No button can be built without a context, so null is returned after logging.
		if (context == null)
		{
			Logger.logInfoWithTag("DialogSelectGroupJournal", ": g");
			return null;
		}
		return FPUtils.map(groups, new FPUtils.MapFunction<MutualGroup, AppCompatRadioButton>()
		{
			@Override
			public AppCompatRadioButton apply(final MutualGroup group)
			{
				AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
				// Each button's id is its group's id, so a checked button's id is the id of the
				// chosen group. Two groups with the same id would give two buttons with the same
				// id.
				radioButton.setId(group.getId());
				radioButton.setText(group.getName());
				return radioButton;
			}
		});
	}
}
