/*
 * Shows who authored an implementation plan: the status, author name and date are read from the
 * plan's view model when the content view is built. Only the negative button is visible, and it is
 * labelled OK.
 */
package se.priratia.journal.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import se.priratia.dialogs.base.DialogBase;
import se.priratia.journal.viewmodel.ImplementationPlanViewModel;
import se.priratia.mobilomsorg.R;

public class DialogAuthor extends DialogBase<Void>
{
	private ImplementationPlanViewModel viewModel;

	/**
	 * The dialog takes no arguments: what it shows is on the plan's view model.
	 */
	@Override
	public void readArguments(Bundle arguments)
	{
	}

	@Override
	protected int getNegativeButtonText()
	{
		return R.string.ok_upper;
	}

	@Override
	protected View createContentView()
	{
		// Scoping the provider to requireActivity() returns the same view model instance as any
		// other owner scoped to this activity, so the author values set there are the ones shown.
		// requireActivity() throws if the dialog is not attached.
		viewModel = new ViewModelProvider(requireActivity()).get(ImplementationPlanViewModel.class);

		final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_author, null);
		TextView status = view.findViewById(R.id.tvStatus);
		TextView author = view.findViewById(R.id.tvAuthor);
		TextView date = view.findViewById(R.id.tvDate);
		if(viewModel != null) {
			status.setText(viewModel.getAuthorStatus());
			author.setText(viewModel.getAuthorName());
			date.setText(viewModel.getAuthorDate());
		}
		return view;

	}

	@Override
	protected int getPositiveButtonText()
	{
		return R.string.ok_upper;
	}

	@Override
	protected String getTitle()
	{
		return null;
	}

	@Override
	protected boolean isPositiveButtonVisible()
	{
		return false;
	}
}
