/*
 * Lists the files attached to a journal note and, when editing is allowed, lets the user remove
 * entries and confirm the result. setUp(bundle) supplies the file list and canEdit before the view
 * is built; onCreateView builds the list and toolbar, and onViewCreated attaches the adapter,
 * falling back to the fragment arguments for the list. Done writes the edited list into the
 * activity-scoped FilesViewModel before leaving, so other screens using that view model in the
 * same activity can read it. Tapping a file looks up its full record in the cached client files
 * and opens an attachment viewer, by navigation graph under MainActivity or by fragment
 * transaction under JournalActivity.
 */
package se.priratia.journal.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.MainActivity;
import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.ClientEntity;
import se.priratia.storage.cache.CacheableData;
import se.priratia.entities.FileDto;
import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.adapters.FileEntryAdapter;
import se.priratia.journal.entities.FileInfoDto;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.FilesViewModel;

public class JournalNoteFileFragment extends Fragment implements IBaseFragment, FileEntryAdapter.OnItemClickListener {

    private FileEntryAdapter adapter;
    private RecyclerView recyclerView;
    private FilesViewModel viewModel;
    private ToolbarTop toolbarTop;
    private ArrayList<FileInfoDto> connectedFiles;
    /**
     * Read in setUp and needed before onCreateView, because the toolbar decides from it whether to
     * show the done button.
     */
    private boolean canEdit;

    public JournalNoteFileFragment() {

    }

    /**
     * Compares by value through equals, so separately boxed ids with the same number still match.
     */
    private static boolean matchesId(Integer id, FileDto obj) {
        return obj.getID().equals(id);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// IBaseFragment

    @Override
    public void onInternetConnected() {

    }

    @Override
    public void onInternetDisconnected() {

    }

    /**
     * Handles the two known hosts; under any other activity, or none, it does nothing.
     */
    private void navigateBack() {
        if (getActivity() instanceof JournalActivity) {
            ((JournalActivity) getActivity()).closeFragment();
        }
        else if (getActivity() instanceof MainActivity) {
            Navigation.findNavController(getActivity(), R.id.fNavHostFragment).navigateUp();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// TOOLBAR SETUP

    private void setUpToolbar(View root) {
        toolbarTop = root.findViewById(R.id.toolbarTop);

        ComponentSetup[] visibility = new ComponentSetup[1];
        visibility[0] = new ComponentSetup(0, 0);

        toolbarTop.setUpToolbarPartitionVisibility(visibility);

        List<ToolbarTop.ToolbarComponents> xs = new ArrayList<>();

        // Read-only viewers get no done button, so they can only go back.
        if (canEdit) xs.add(ToolbarTop.ToolbarComponents.BUTTON_DONE);

        toolbarTop.setCurrentFragmentInfo("");
        toolbarTop.setToolbarBackgroundColor(R.color.aec_primary_900);
        toolbarTop.setHideChat(true);
        toolbarTop.setShowClientInfo(true);
        toolbarTop.setVisibleComponents(xs.toArray(new ToolbarTop.ToolbarComponents[0]));

        toolbarTop.setOnDoneClickListener(new ToolbarTop.OnDoneClickListener() {
            @Override
            public void onDoneClick() {
                // Publishing the list here is the only way edits leave this screen; backing out
                // skips it and discards deletions.
                viewModel.setFileInfos(connectedFiles);

                navigateBack();
            }
        });

        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                handleBack();
            }
        });

        toolbarTop.setShowBackButton(true);
    }

    public void handleBack() {
        if (getActivity() == null) return;

        // When editing, asks before discarding; only the positive button leaves, and cancelling
        // keeps the user and their unsaved deletions on this screen.
        if (canEdit) {
            Utils.showDialog(
                getActivity(),
                "",
                getString(R.string.dialog_confirm_toss_journal_edit),
                getString(R.string.yes),
                getString(R.string.cancel),
                R.drawable.icon_question,
                (dialog, result) -> {
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        JournalNoteFileFragment.this.navigateBack();
                    }
                }
            );
        } else {
            navigateBack();
        }
    }

    @Override
    public void setUp(Bundle bundle) {
        // A null bundle leaves connectedFiles null and canEdit false, which gives a read-only
        // screen and the argument fallback in onViewCreated.
        if (bundle != null) {
            connectedFiles = bundle.getParcelableArrayList("connectedFiles");
            canEdit = bundle.getBoolean("canEdit", false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity rather than this fragment, so the list set on done outlives this
        // fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only fills the list when setUp did not, so a list passed to setUp wins over the
        // arguments.
        if (connectedFiles == null && getArguments() != null) {
            connectedFiles = getArguments().getParcelableArrayList("connectedFiles");
        }

        // recyclerView already exists because onCreateView runs before onViewCreated.
        adapter = new FileEntryAdapter(connectedFiles, this, canEdit);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_journal_note_file, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // No item animator, so removals and range updates in onDeleteClick redraw without
        // animation.
        recyclerView.setItemAnimator(null);

        setUpToolbar(root);

        return root;
    }

    @Override
    public void onDeleteClick(int position) {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position >= 0) {
            connectedFiles.remove(position);

            adapter.notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their shown positions match the shortened
            // list.
            adapter.notifyItemRangeChanged(position, connectedFiles.size());
        }
    }

    public FileDto getFileById(Integer id) {
        // The cache key joins "clientfiles" with the current client's unique key, for example
        // "clientfilesK" for key K.
        String typeIDStr = "clientfiles" + MainApp.getInstance().getSharedData().getClient().getUniqueKey();
        CacheableData cached = MainApp.getInstance().getCacheData(typeIDStr);
        // Returns null when the client's files are not cached, as well as when no file matches the
        // id.
        if (cached == null)
            return null;
        List<FileDto> files = cached.getObject();
        FileDto file = files.stream().filter(f -> matchesId(id, f)).findFirst().orElse(null);
        return file;
    }

    @Override
    public void onItemClick(int position) {
        FileInfoDto connectedFile = connectedFiles.get(position);
        FileDto file = getFileById(connectedFile.getFileId());

        // A file missing from the cache makes the tap do nothing.
        if (file != null) {
            Bundle args = new Bundle();
            args.putInt("attachmentID", file.getID().intValue());
            args.putString("contentType", file.getContentType());
            args.putString("fileName", file.getName());

            if (getActivity() instanceof MainActivity) {
                Navigation.findNavController(getActivity(), R.id.fNavHostFragment)
                    .navigate(R.id.fileAttachmentFragment, args);
            }
            else if (getActivity() instanceof JournalActivity) {
                FileAttachmentFragment attachmentFragment =
                    new FileAttachmentFragment();
                attachmentFragment.setArguments(args);

                // Replacing the container and adding to the back stack lets back return to this
                // list.
                getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.llFragmentContainer, attachmentFragment)
                    .addToBackStack(FileAttachmentFragment.class.getSimpleName())
                    .commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
