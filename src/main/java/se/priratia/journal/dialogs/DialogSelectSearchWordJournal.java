package se.priratia.journal.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import se.priratia.dialogs.base.DialogBase;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.journal.viewmodel.JournalSearchWord;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * This dialog shows the details of a search word and lets the user select or deselect it.
 */
public class DialogSelectSearchWordJournal extends DialogBase<Void> implements JDialogFragment
{
	/**
	 * The journal search word.
	 */
	private JournalSearchWord searchWord;

	/**
	 * @return the description of the search word.
	 */
	private String buildDescription()
	{
		String description = searchWord.getDescription();
		// Falls back to a fixed message when the search word has no description.
		return description == null ? getContext().getString(R.string.no_information_for_searchword) : description;
	}

	/**
	 * @return excludes to be rendered in the dialog.
	 */
	private String buildExcludes()
	{
		String alias = searchWord.getAlias();
		// The excludes text is taken from the alias. A null or empty alias gives the placeholder.
		return hasExcludes() ? alias : getContext().getString(R.string.placeholder);
	}

	/**
	 * @return includes to be rendered in the dialog.
	 */
	private String buildIncludes()
	{
		String title = searchWord.getTitle();
		// The includes text is taken from the title. A null or empty title gives the placeholder.
		return hasIncludes() ? title : getContext().getString(R.string.placeholder);
	}

	/**
	 * @return the code and name joined by a space, or a placeholder.
	 */
	private String buildTitle()
	{
		String title = Utils.join(" ", searchWord.getCode(), searchWord.getName());
		// The placeholder is used only when join returns null.
		return title == null ? getContext().getString(R.string.placeholder) : title;
	}

	/**
	 * @return if there exist any excludes.
	 */
	private boolean hasExcludes()
	{
		return !Utils.isNullOrEmpty(searchWord.getAlias());
	}

	/**
	 * @return if there exist any includes.
	 */
	private boolean hasIncludes()
	{
		return !Utils.isNullOrEmpty(searchWord.getTitle());
	}

	/**
	 * @return a new instance of the dialog.
	 */
	public static DialogSelectSearchWordJournal newInstance()
	{
		return new DialogSelectSearchWordJournal();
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
		// With null args, searchWord stays null. The other methods dereference it unchecked, so
		// the key must be supplied.
		this.searchWord = (JournalSearchWord) args.getSerializable("journalSearchWord");
	}

	@Override
	protected View createContentView()
	{
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_search_word_journal, null);
		TextView descriptionView = view.findViewById(R.id.tvDescription);
		TextView includesView = view.findViewById(R.id.tvIncludes);
		TextView excludesView = view.findViewById(R.id.tvExcludes);
		TextView includeHeader = view.findViewById(R.id.tvIncludesHeader);
		TextView excludeHeader = view.findViewById(R.id.tvExcludesHeader);
		descriptionView.setText(buildDescription());
		includesView.setText(buildIncludes());
		excludesView.setText(buildExcludes());
		// All four views are hidden first, then only sections with content are shown. Each header
		// follows its text.
		includesView.setVisibility(View.GONE);
		includeHeader.setVisibility(View.GONE);
		excludesView.setVisibility(View.GONE);
		excludeHeader.setVisibility(View.GONE);
		if (hasIncludes())
		{
			includesView.setVisibility(View.VISIBLE);
			includeHeader.setVisibility(View.VISIBLE);
		}
		if (hasExcludes())
		{
			excludesView.setVisibility(View.VISIBLE);
			excludeHeader.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	protected int getPositiveButtonText()
	{
		// The label reflects isExpanded: deselect when expanded, select otherwise.
		if (searchWord.isExpanded())
		{
			return R.string.deselect;
		}
		else
		{
			return R.string.select;
		}
	}

	@Override
	protected String getTitle()
	{
		return buildTitle();
	}

	@Override
	protected boolean isPositiveButtonVisible()
	{
		// Disabled search words can be viewed but offer no select or deselect button.
		return searchWord.isEnabled();
	}
}
