/*
 * Lists the selected client's notes as one page of the documentation pager. onResume first
 * rebuilds the request listener. Then it either acts on a pending NFC tag message by starting or
 * showing a task, or fetches the notes. The listener takes the cached data from the result bundle,
 * fills the adapter and switches between the list and the empty view. The toolbar refresh, the
 * try-again button and a long press all fetch again through the same listener.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.lang.ref.WeakReference;

import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.components.wrappers.QuickTaskWrapper;
import se.priratia.dialogs.NotifyDialog;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.ClientNavigationViewModel;
import se.priratia.viewmodels.TaskInformationViewModel;

public class ClientNotesFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private EntityAdapter adapter;
	private ListView listView;

	/**
	 * Read again from shared data on each onResume.
	 */
	private ClientEntity client;

	/**
	 * Rebuilt on each onResume before that method fetches anything, so results arrive through the
	 * latest instance.
	 */
	private OnRequestListener requestListener;
	private TaskInformationViewModel taskInfoViewModel;
	private ClientNavigationViewModel navigationViewModel;

	private RequestUtil requestUtil;

	// region (private) Helper methods
	private void setupListView()
	{
		listView = rootView.findViewById(R.id.list_generic_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// When no client is selected, the fragment navigates back.
		client = mainApp.getSharedData().getClientLiveData().getValue();
		if(client == null)
			goBack();
	}

	private void loadNotes()
	{
		// Passes false as the second argument, whereas refreshNotes passes true.
		requestUtil.fetchNotes(client, false, requestListener);
	}
	// endregion

	// region Constructors
	public ClientNotesFragment()
	{
		// The RequestUtil instance is obtained once, when the fragment is constructed.
		requestUtil = RequestUtil.getInstance();
	}
	// endregion

	// region Callbacks
	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle state)
	{
		super.onViewCreated(view, state);

		// The grandparent is used because this page sits inside the documentation fragment's
		// pager, whose parent owns the ClientNavigationViewModel.
		navigationViewModel = new ViewModelProvider(requireParentFragment().requireParentFragment()).get(ClientNavigationViewModel.class);
	}

	public void refreshNotes() {
		// Without a client nothing is fetched.
		if(client != null)
			requestUtil.fetchNotes(client, true, requestListener);
	}

	@Override
	public void onFragmentHidden() {
		if (getParentFragment() != null) {
			toolbarTop = ((BaseFragment)getParentFragment()).getToolbar();

			if(toolbarTop != null)
			{
				toolbarTop.clearComponents();
				toolbarTop.showComponent(ToolbarTop.ToolbarComponents.BUTTON_REFRESH);

				toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {
					@Override
					public void onBackPressed() {
						navigationViewModel.save();
					}
				});
				toolbarTop.setOnRefreshClickListener(new ToolbarTop.OnRefreshClickListener() {
					@Override
					public void onRefreshClick() {
						refreshNotes();
					}
				});
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container,savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_client_notes, container, false);

		// The selection is reset to NONE before the quick task starts, so an option runs only once
		// even if the observer sees it again.
		taskInfoViewModel = new ViewModelProvider(getActivity()).get(TaskInformationViewModel.class);
		taskInfoViewModel.getSelection().observe(getViewLifecycleOwner(), new Observer<TaskInformationViewModel.TaskSelectionOtions>() {
			@Override public void onChanged(TaskInformationViewModel.TaskSelectionOtions selectedOptions) {

				if (selectedOptions != TaskInformationViewModel.TaskSelectionOtions.NONE) {
					taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.NONE);

					QuickTaskWrapper wrapper = new QuickTaskWrapper(getContext(), getMainActivity(), null, getClass().getSimpleName());
					wrapper.startQuickTask(getMainActivity(), taskInfoViewModel.getFilter(), false, selectedOptions);
				}
			}
		});

		// On first creation no toolbar has been taken yet, so the toolbar setup runs now rather
		// than waiting for the parent.
		if (toolbarTop == null)
			onFragmentHidden();

		findProgressViews();

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ClientNoteEntity clientNote = (ClientNoteEntity)adapterView.getItemAtPosition(position);

		// The note's type becomes the dialog title, and its formatted message becomes the body.
		String message = Utils.formatMessage(clientNote.getMessage());

		if (getActivity() != null)
			NotifyDialog.show(getActivity().getSupportFragmentManager(), clientNote.getType(), message, R.drawable.icon_note);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// A long press on any row marks the cached data dirty and then loads the notes again.
		cacheableData.markDirty();
		loadNotes();
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setupListView();

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshNotes();
			}
		});

		requestListener = new OnRequestListener() {
			public void onRequestResult(int requestCode, int resultCode, Bundle data) 
			{
				// A null bundle leaves the list and the empty view unchanged.
				if (data != null)
				{
					EntityCollection notes = new EntityCollection();
					cacheableData = ((CacheableData)data.getSerializable("cached_data"));

					// Without cached data or a client, notes stays an empty collection, so the
					// empty view is shown.
					if (cacheableData != null && client != null)
					{
						toolbarInfoViewModel.setLastUpdated(cacheableData.getTimestamp());

						notes = (EntityCollection)cacheableData.getObject();

						// The adapter is created only once, titled with the client's first and
						// last name; later results only replace its items.
						if(adapter == null)
						{
							Logger.logInfoDefault("ClientNoteScreen -> setNoteList -> NoteAdapter doesn't exists, creating instance");
							String title = client.getFirstName() + " " + client.getLastName();
							adapter = new EntityAdapter(R.layout.list_generic_row, notes, EntityAdapter.AdapterType.NOTE, title);
							adapter.initialize();
						}

						adapter.setItems(notes);

						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

					if (notes.isEmpty())
					{
						rootView.findViewById(R.id.rlList).setVisibility(View.GONE);
						rootView.findViewById(R.id.rlEmptyList).setVisibility(View.VISIBLE);

						showEmptyMessage(mainApp.getApplicationContext().getString(R.string.no_notes_found), R.id.rlTemplateBody);
					}
					else
					{
						rootView.findViewById(R.id.rlList).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.rlEmptyList).setVisibility(View.GONE);

						hideViews(R.id.rlTemplateBody);
					}
				}
			}
		};

		Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));

		showFragmentInfo(this.getClass().getSimpleName());


		// When a tag message is present and the parent is a ClientNavigationFragment, the tag is
		// handled instead of loading notes.
		String message = getNfcMessage();

		if(!Utils.isBlank(message) && getParentFragment() instanceof ClientNavigationFragment)
		{
			TaskEntity task = mainApp.findActiveTaskByRfid(message);

			// When no active task matches the tag, or the matching task has already started, an
			// unplanned quick task starts for that tag.
			if(task == null || task.getDoneStart() != null)
			{
				QuickTaskWrapper wrapper = new QuickTaskWrapper(getContext(), getMainActivity(), null, getClass().getSimpleName());
				wrapper.startQuickTask(getMainActivity(), message, false, TaskInformationViewModel.TaskSelectionOtions.START_UNPLANED);
			}
			else
			{
				boolean flatRateTask = mainApp.findKeyword("TaskTitle", task.getTitle()) != null && mainApp.findKeyword("TaskTitle", task.getTitle()).isFlatRateTask();

				taskInfoViewModel.setTask(task);
				taskInfoViewModel.setFilter(message);
				TaskInformationViewModel.TaskStatus option;
				// A flat-rate task, or the oneClickTag setting being "true", registers the task
				// directly; otherwise the task is started. Then the visit information dialog
				// opens.
				if (Utils.settingEquals("oneClickTag", "true") || flatRateTask)
					option = TaskInformationViewModel.TaskStatus.REGISTER;
				else
					option = TaskInformationViewModel.TaskStatus.START;
				taskInfoViewModel.setStatus(option);

				NavController navController = Navigation.findNavController(requireView());
				navController.navigate(R.id.visitInformationDialog);
			}
		}
		else
		{
			loadNotes();
		}
	}
	// endregion
}
