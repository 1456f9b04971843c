/*
 * Shows a client's documentation as a ViewPager with up to two pages: a notes page when work notes
 * are enabled and a journal list page when journals are enabled. The floating button creates an
 * entry for the current page. On the notes page it navigates to the add-note screen. On the
 * journal page it asks for a group, then a journal type, and starts JournalActivity; a dialog
 * appears only when there is a real choice. Groups and journal types arrive from the
 * activity-scoped JournalViewModel in onResume and are kept in fields that the selection helpers
 * and the button state read.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import se.priratia.adapters.BaseFragmentViewPagerAdapter;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragmentDirections;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.dialogs.DialogSelectGroupJournal;
import se.priratia.journal.dialogs.DialogSelectTypeJournal;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.listeners.OnSimpleListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.AuditLog;
import se.priratia.logging.LogActionCreator;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.utils.LiveDataUtil;
import se.priratia.viewmodels.ClientNavigationViewModel;
import se.priratia.viewmodels.JournalFilterViewModel;
import se.priratia.viewmodels.JournalViewModel;

public class ClientDocumentationFragment extends BaseFragment
{
	public ClientDocumentationFragment() {
	}

	private JournalFilterViewModel journalFilterViewModel;
	private ClientNavigationViewModel navigationViewModel;

	private BaseFragmentViewPagerAdapter pagerAdapter;
	private LinkedList<BaseFragment> fragments;
	private ViewPager viewPager;
	private FloatingActionButton fabNewNote;
	private TabContainerView tabContainer;
	/**
	 * Overwritten in onCreate from the current user's config, and false when there is no user. It
	 * decides whether the notes page exists, and so whether the journal page sits at index 0 or 1.
	 */
	private boolean workNotesEnabled = true;

	/**
	 * Last page reported by the page-change listener and reset to 0 in onCreate; updateFabForPage
	 * and setupViewPager read it.
	 */
	private int currentPage;

	/**
	 * Null until the zipped LiveData in onResume first emits.
	 */
	private List<JournalType> journalTypes;
	/**
	 * After each emission this holds only the groups that own at least one journal type.
	 */
	private List<MutualGroup> mutualGroups;
	private List<JournalNoteType> journalNoteTypes;

	private JournalViewModel journalViewModel;

	// region (private) Helper methods
	private void setFabEnabled(boolean enabled) {
		// A disabled button is also drawn at half opacity, so its state can be seen.
		fabNewNote.setEnabled(enabled);
		fabNewNote.setAlpha(enabled ? 1.0f : 0.5f);
	}

	private boolean areAllJournalTypesHidden(List<JournalType> types) {
		return FPUtils.allMatch(types, new FPUtils.PredicateFunction<JournalType>() {
			@Override
			public boolean test(JournalType type) {
				return type.isHidden();
			}
		});
	}

	/**
	 * Returns without navigating when the fragment is detached; otherwise it uses the activity's
	 * nav host, so the add-note screen replaces this whole fragment.
	 */
	private void navigateToDirections(String groupId, String originScreen, int requestCode)
	{
		if (getActivity() == null)
			return;

		NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);

		NavDirections action =
				ClientNavigationFragmentDirections.actionToAddNoteFragment(
						groupId,
						originScreen,
						requestCode,
						null,
						null
				);

		navController.navigate(action);
	}

	/**
	 * With exactly one group, its id and name go into the intent and onSelected runs at once. With
	 * zero or several groups, a dialog lists them, and onSelected runs only after a group is
	 * picked. Cancelling does nothing, which ends the chain without starting anything.
	 */
	private void selectGroupThenRun(final Intent intent, final OnSimpleListener onSelected)
	{
		if(mutualGroups.size() == 1)
		{
			intent.putExtra("groupID", mutualGroups.get(0).getId());
			intent.putExtra("groupName", mutualGroups.get(0).getName());
			onSelected.onAction();
		}
		else
		{
			Bundle args = new Bundle();
			args.putSerializable("mutualGroups", (Serializable)mutualGroups);

			DialogSelectGroupJournal dialog = DialogSelectGroupJournal.newInstance();
			dialog.setArguments(args);

			dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Integer>() {
				@Override
				public void onDismissed(Integer groupID) {
					MutualGroup group = FPUtils.findFirst(mutualGroups, new FPUtils.PredicateFunction<MutualGroup>() {
						@Override
						public boolean test(MutualGroup group) {
							return group.getId() == groupID;
						}
					});

					intent.putExtra("groupID", groupID);
					intent.putExtra("groupName", group.getName());
					onSelected.onAction();
				}

				@Override
				public void cancel() {}
			});

			if (getActivity() != null)
				dialog.show(getActivity().getSupportFragmentManager(), null);
		}
	}

	/**
	 * Reads the groupID written by selectGroupThenRun and keeps that group's visible types.
	 * Example: if group 7 has a visible type A and a hidden type B, the list is [A], so A goes
	 * straight into the intent without a dialog.
	 */
	final void selectJournalTypeThenRun(final Intent intent, final OnSimpleListener onSelected)
	{
		final int groupId = intent.getIntExtra("groupID", -1);

		final List<JournalType> list = FPUtils.filter(journalTypes, new FPUtils.PredicateFunction<JournalType>() {
			@Override
			public boolean test(JournalType type) {
				return type.getGroupId() == groupId && !type.isHidden();
			}
		});

		if(list.size() == 1)
		{
			intent.putExtra("journalType", list.get(0));
			onSelected.onAction();
		}
		else
		{
			Bundle args = new Bundle();
			args.putSerializable("journalTypes", (Serializable)list);

			DialogSelectTypeJournal dialog = DialogSelectTypeJournal.newInstance();
			dialog.setArguments(args);
			dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Integer>() {
				@Override
				public void onDismissed(Integer integer) {
					JournalType type = FPUtils.findFirst(list, new FPUtils.PredicateFunction<JournalType>() {
						@Override public boolean test(JournalType type) {
							return type.getId() == integer;
						}
					});
					intent.putExtra("journalType", type);
					onSelected.onAction();
				}

				@Override
				public void cancel() {}
			});

			if (getActivity() != null)
				dialog.show(getActivity().getSupportFragmentManager(), null);
		}
	}

	/**
	 * Does nothing while no client is selected. Page 0 is the notes page when work notes are
	 * enabled, and otherwise the journal page. Page 1 only exists when both pages do, and it is
	 * always the journal.
	 */
	private void setupFabClickListener()
	{
		fabNewNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if(mainApp.getSharedData().getClientLiveData().getValue() == null)
					return;

				switch(viewPager.getCurrentItem())
				{
					case 0:
						if (workNotesEnabled)
							navigateToDirections(mainApp.getSharedData().getClientLiveData().getValue().getCommonGroups(), ClientNotesFragment.class.getSimpleName(), 1008);
						else if (JournalViewModel.isJournalEnabled())
							openJournalActivity();
						break;
					case 1:
						openJournalActivity();
						break;
				}
			}
		});
	}

	private void setupToolbar() {
		// The title depends on the user's journal config, and the work-notes title is also used
		// when there is no user.
		this.fragmentInfo = getString(mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isJournal() ? R.string.button_documentation : R.string.button_work_notes);

		toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup(0,0));
		toolbarTop.setShowClientInfo(true);
		toolbarTop.setShowBackButton(true);

		// The lambda reads navigationViewModel only when back is pressed, so it does not matter
		// that onViewCreated assigns the field after this setup.
		toolbarTop.setOnBackPressedListener(() -> navigationViewModel.save());

		toolbarTop.setOnChatClickedListener(() -> { getMainActivity().openEndDrawer(); });
	}

	private void setupViewPager() {
		// When the view is rebuilt while page 1 was showing, the existing page fragments are
		// reused, and page 1 is asked to set up the shared toolbar again. Otherwise a new list is
		// built, with the journal page at index 1 if notes exist and at 0 if not.
		if (fragments != null && currentPage == 1) {
			fragments.get(1).onFragmentHidden();
		} else {
			fragments = new LinkedList<>();

			if (workNotesEnabled)
				fragments.add(0, new ClientNotesFragment());

			if (JournalViewModel.isJournalEnabled()) {
				JournalListFragment fragment = new JournalListFragment();
				fragments.add(workNotesEnabled ? 1 : 0, fragment);
			}
		}

		if (workNotesEnabled)
			tabContainer.showFirstTab();
		else
			tabContainer.showSecondTab();
		// A new adapter is set on each view creation because the ViewPager is inflated anew.
		pagerAdapter = new BaseFragmentViewPagerAdapter<>(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		// Only when the journal page comes first is its button state computed here; the selection
		// listener covers later page changes.
		if (!workNotesEnabled)
			updateFabForPage();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updateFabForPage();

				// instantiateItem returns the fragment already held for that position. Its
				// onFragmentHidden is called on the page just selected, which lets that page
				// install its own toolbar components.
				Fragment f = (Fragment)viewPager.getAdapter().instantiateItem(viewPager, position);
				if (f != null && f.isAdded()) {
					BaseFragment bf = (BaseFragment)f;
					bf.onFragmentHidden();
				}

				// Selecting index 1 writes an audit entry for reading the journal of the
				// JournalViewModel's client.
				if(position == 1)
					LogActionCreator.getInstance(requireContext()).sendLogEntry(AuditLog.Operation.USED,
																				getString(R.string.read_journal),
																				AuditLog.LogType.JOURNAL.getValue(),
																				null,
																				journalViewModel.getClient().getID(),
																				null);
			}
		});

		// Tab clicks map to fixed indices: journal 1, notes 0.
		tabContainer.setOnTabClickListener(new TabContainerView.OnTabClickListener() {
			@Override public void onJournalTabClicked() {
				viewPager.setCurrentItem(1);
			}

			@Override public void onNotesTabClicked() {
				viewPager.setCurrentItem(0);
			}
		});
	}

	/**
	 * The same intent collects groupID, groupName and journalType along the chain. The activity
	 * starts with 4122 so that returning from it reloads the journal entries.
	 */
	private void openJournalActivity() {
		final Intent intent = new Intent(getMainActivity(), JournalActivity.class);

		selectGroupThenRun(intent, new OnSimpleListener() {
			@Override
			public void onAction() {
				selectJournalTypeThenRun(intent, new OnSimpleListener() {
					@Override
					public void onAction() {
						startActivityForResult(intent, 4122);
					}
				});
			}
		});
	}

	/**
	 * On the journal page the button is enabled only when groups and types are both loaded and
	 * non-empty and at least one type is visible. Example: with work notes on and currentPage 1,
	 * the second branch runs; if every type is hidden, the button is disabled. A page matching
	 * neither branch leaves the button unchanged.
	 */
	private void updateFabForPage() {
		if (currentPage == 0 && workNotesEnabled) {
			tabContainer.showFirstTab();
			setFabEnabled(true);
		} else if (currentPage == (workNotesEnabled ? 1 : 0)) {
			tabContainer.showSecondTab();
			boolean enabled = journalTypes != null && mutualGroups != null && !journalTypes.isEmpty() && !mutualGroups.isEmpty() && !areAllJournalTypesHidden(journalTypes);
			setFabEnabled(enabled);
		}
	}
	// endregion

	// region Callbacks

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle state)
	{
		super.onViewCreated(view, state);

		// When the fragment is detached, none of the setup runs.
		if (getContext() == null)
			return;

		setupToolbar();
		setupViewPager();
		setupFabClickListener();

		// This model comes from the parent fragment. Its close event switches to the journal list,
		// and its selected index opens the journal with that index.
		navigationViewModel = new ViewModelProvider(requireParentFragment()).get(ClientNavigationViewModel.class);
		navigationViewModel.getCloseEvent().observe(getViewLifecycleOwner(), v -> openJournalList());
		navigationViewModel.getSelectedIndex().observe(getViewLifecycleOwner(), this::openJournalForGroup);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Entries are reloaded whatever the result code was.
		if (requestCode == 4122) {
			journalViewModel.loadEntries(true);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		currentPage = 0;

		// These models are activity-scoped, so the journal pages and this fragment share them.
		ViewModelProvider provider = new ViewModelProvider(requireActivity());
		journalViewModel = provider.get(JournalViewModel.class);
		journalFilterViewModel = provider.get(JournalFilterViewModel.class);
		// This is read here because onCreateView and setupViewPager need it before any view
		// exists.
		workNotesEnabled = mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isWorkNotesEnabled();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_client_documentation, container, false);

		this.toolbarTop = rootView.findViewById(R.id.toolbarTop);

		viewPager = rootView.findViewById(R.id.viewPager);
		fabNewNote = rootView.findViewById(R.id.btnNewNote);
		tabContainer = rootView.findViewById(R.id.tabContainerView);

		tabContainer.setNotesEnabled(workNotesEnabled);

		// With journals disabled the tabs are hidden, leaving only the notes page.
		tabContainer.setVisibility(!JournalViewModel.isJournalEnabled() ? View.GONE : View.VISIBLE);

		return rootView;
	}

	/**
	 * Invoked when the fragment is visible to the user and actively running.
	 * Executed after onCreateView if the fragment is being started from stopped state.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));

		// The three lists are combined so that one emission updates both groups and types
		// together; the button state needs both.
		LiveDataUtil.zipTriple(journalViewModel.getMutualGroups(), journalViewModel.getJournalTypes(), journalViewModel.getNoteTypes())
					.observe(getViewLifecycleOwner(), new Observer<LiveDataUtil.Triple<List<MutualGroup>, List<JournalType>, List<JournalNoteType>>>() {
						@Override
						public void onChanged(LiveDataUtil.Triple<List<MutualGroup>, List<JournalType>, List<JournalNoteType>> triple) {
							mutualGroups = triple.first;
							journalTypes = triple.second;
							// Group ids come from every journal type, hidden ones included.
							// Example: types in groups [3, 3, 5] and groups [3, 4, 5] leave
							// mutualGroups as [3, 5].
							final List<Integer> groupIds = FPUtils.map(journalTypes, new FPUtils.MapFunction<JournalType, Integer>() {
								@Override
								public Integer apply(JournalType type) {
									return type.getGroupId();
								}
							});

							mutualGroups = FPUtils.filter(mutualGroups, new FPUtils.PredicateFunction<MutualGroup>() {
								@Override
								public boolean test(MutualGroup group) {
									return groupIds.contains(group.getId());
								}
							});

							updateFabForPage();
						}
					});

		journalViewModel.getNoteTypes().observe(getViewLifecycleOwner(), new Observer<List<JournalNoteType>>() {
			@Override
			public void onChanged(List<JournalNoteType> noteTypes) {
				journalNoteTypes = noteTypes;
			}
		});

	}
	// endregion

	// region Update state

	public int getCurrentPage() {
		// Returns -1 before the view and its ViewPager exist.
		return viewPager != null ? viewPager.getCurrentItem() : -1;
	}

	public boolean isJournalPageShown() {
		// The journal page's index depends on whether the notes page comes before it.
		return JournalViewModel.isJournalEnabled() && getCurrentPage() == (workNotesEnabled ? 1 : 0);
	}

	public List<JournalType> getJournalTypes() {
		return journalTypes;
	}

	public List<MutualGroup> getMutualGroups() {
		return mutualGroups;
	}

	/**
	 * Switches to the journal list tab and makes the filter model apply its filters again
	 */
	public void openJournalList()
	{
		tabContainer.showSecondTab();
		viewPager.setCurrentItem(1);
		journalFilterViewModel.applyFilters(null, null,
				false, false, true);
	}

	/**
	 * Switches to the journal list tab, passes the given index to the filter model and
	 * makes it apply its filters again
	 *
	 * @param groupId the selected index
	 */
	public void openJournalForGroup(int groupId)
	{
		tabContainer.showSecondTab();
		viewPager.setCurrentItem(1);
		// The given value is passed on as the filter model's page index.
		journalFilterViewModel.setPageIndex(groupId);
		journalFilterViewModel.applyFilters(null, null,
				false, false, true);
	}
	// endregion
}
