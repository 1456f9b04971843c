/*
 * Base class for the app's fragments, linking each one to MainActivity for NFC intents, toolbar
 * state and the shared loading and empty-list views. onCreate gets the activity-scoped
 * ToolbarInfoViewModel and builds one intent listener. onViewCreated observes that view model so
 * counts and the online badge reach the toolbar. onResume resets the toolbar with fragmentInfo and
 * registers the listener, and onStop removes it. Subclasses set rootView and toolbarTop, call
 * findProgressViews before the show and hide helpers, and override onNewIntent, setUp and the
 * connectivity hooks, whose defaults log errors. Main-menu tabs use handleNfcIntent,
 * handlePendingTag and startQuickTaskOnSelection to turn a scanned tag into a visit dialog or a
 * quick task.
 */
package se.priratia.fragments.management;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import se.priratia.MainActivity;
import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.components.wrappers.QuickTaskWrapper;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.mainmenu.NavigationFragment;
import se.priratia.listeners.OnNewIntentListener;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.TaskInformationViewModel;
import se.priratia.viewmodels.ToolbarInfoViewModel;

public abstract class BaseFragment extends Fragment implements IBaseFragment
{
    /**
     * Must be set by the subclass before any helper that calls findViewById on it, such as
     * findProgressViews, setViewVisibility or setViewsVisibility.
     */
    public View rootView;
    protected MainApp mainApp;
    protected Button tryAgainButton;
    /**
     * Changed only by onInternetConnected and onInternetDisconnected, and only while toolbarTop is
     * non-null.
     */
    protected boolean internetConnected;
    protected ToolbarTop toolbarTop;
    protected CacheableData cacheableData;
    protected String fragmentInfo;
    private OnNewIntentListener newIntentListener;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView gettingDataText;
    private ImageView emptyListImage;
    protected ToolbarInfoViewModel toolbarInfoViewModel;

    /**
     * Reads queue_status and request_code from the message bundle. Status 0 finishes the request
     * with true and status 1 with false, each only if RequestUtil does not already report it
     * handled, and both return true. Any other status, including the -1 default for a missing key,
     * is logged and returns false so the message counts as unhandled.
     */
    private Handler.Callback mainHandlerCallback = msg -> {
        Bundle data = msg.getData();
        if (data == null) return false;

        RequestUtil requestUtil = RequestUtil.getInstance();
        int queueStatus = data.getInt("queue_status", -1);
        int requestCode = data.getInt("request_code", -1);

        if (queueStatus == 0) {
            if (!requestUtil.isRequestHandled(requestCode))
                requestUtil.finishRequest(requestCode, true);
            return true;
        }

        if (queueStatus == 1) {
            if (!requestUtil.isRequestHandled(requestCode))
                requestUtil.finishRequest(requestCode, false);
            return true;
        }

        Logger.logNotImplemented("BaseFragment", "setUpMainHandler", "queueStatus", queueStatus, true);
        return false;
    };

    public BaseFragment()
    {
        super();

        // The MainApp singleton is fetched here, so mainApp is usable in every lifecycle method.
        this.mainApp = MainApp.getInstance();
    }

    /**
     * Scoped to the activity, so every fragment in the same activity shares one
     * ToolbarInfoViewModel. It runs in onCreate, before observeToolbarInfo needs it in
     * onViewCreated.
     */
    private void initToolbarInfoViewModel() {
        toolbarInfoViewModel = new ViewModelProvider(requireActivity())
                .get(ToolbarInfoViewModel.class);
    }

    private void logNotOverridden(String methodName) {
        Log.e(getClass().getSimpleName(), "Method must be overridden in the child class: " + methodName);
    }

    /**
     * Observers are bound to the view lifecycle, so they stop when the view is destroyed and are
     * added again with the next view. The unread count is routed to setToolbarTitle, any
     * new-message count only resets the toolbar, and the badge flag picks the online or offline
     * hook; a null flag counts as offline.
     */
    private void observeToolbarInfo() {
        toolbarInfoViewModel.getUnreadCount().observe(getViewLifecycleOwner(), this::setToolbarTitle);
        toolbarInfoViewModel.getNewMessageCount().observe(getViewLifecycleOwner(), newCount -> resetToolbar());
        toolbarInfoViewModel.getBadgeVisible().observe(getViewLifecycleOwner(), visible -> {
            if (Boolean.TRUE.equals(visible)) {
                onInternetConnected();
            } else {
                onInternetDisconnected();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the same listener instance that onResume added, so the activity stops forwarding
        // intents to this fragment.
        getMainActivity().removeNewIntentListener(newIntentListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeToolbarInfo();
    }

    /**
     * The given text is handed to the activity's NFC foreground dispatch setup; the toolbar is not
     * touched.
     */
    public void showFragmentInfo(String fragmentInfo)
    {
        getMainActivity().enableNfcForegroundDispatch(fragmentInfo);
    }

    protected void goBack() {
        navigateBack();
    }

    protected MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

    public NfcAdapter getNfcAdapter()
    {
        return getMainActivity().getNfcAdapter();
    }

    public String getNfcMessage()
    {
        return getMainActivity().takePendingScanData();
    }

    public ToolbarTop getToolbar()
    {
        return this.toolbarTop;
    }

    /**
     * Requires findProgressViews to have run, because emptyListImage is used without a null check
     * and only findProgressViews sets it. The empty image, progress layout and retry button are
     * set to GONE, then each given id is set to VISIBLE; ids not found are skipped.
     */
    protected void hideViews(int... ids) {
        emptyListImage.setVisibility(View.GONE);

        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);

        if (tryAgainButton != null)
            tryAgainButton.setVisibility(View.GONE);

        for (int id : ids)
            setViewVisibility(id, View.VISIBLE);
    }

    /**
     * Looks up the standard progress views by their fixed ids in rootView. A layout without one of
     * them leaves that field null, and the null checks in the helpers then skip it.
     */
    protected void findProgressViews()
    {
        progressLayout = rootView.findViewById(R.id.layoutProgress);
        progressBar = rootView.findViewById(R.id.progressBar);
        gettingDataText = rootView.findViewById(R.id.tvGettingData);
        emptyListImage = rootView.findViewById(R.id.ivInfoEmptyList);
        tryAgainButton = rootView.findViewById(R.id.btnTryAgain);
    }

    private void setViewVisibility(int id, int visibility) {
        View view = rootView.findViewById(id);
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Does nothing once the fragment is detached. The loading overlay is hidden at once, but the
     * back press is posted to the current thread's looper so it runs after the current work. The
     * activity is checked again inside the runnable because the fragment may have been detached in
     * between.
     */
    public void navigateBack() {
        if (getActivity() == null)
            return;

        if (getMainActivity() != null)
            getMainActivity().hideLoadingOverlay();

        new Handler().post(() -> {
            if (getActivity() != null)
                getActivity().getOnBackPressedDispatcher().onBackPressed();
        });
    }

    /**
     * Default target of the listener that MainActivity calls with new intents; subclasses that
     * need NFC or other intents override it, for example by calling handleNfcIntent.
     */
    public void onNewIntent(Intent intent)
    {
        Logger.logErrorMessage("BaseFragment, onNewIntent not implemented in " + getClass().getSimpleName(), false);
    }

    /**
     * Only ACTION_TAG_DISCOVERED intents are used. The tag id bytes are turned into text by
     * Utils.bytesToHexReversed and stored in the activity as pending scan data, where
     * handlePendingTag later reads it through getNfcMessage.
     */
    protected void handleNfcIntent(Intent intent) {
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Logger.logInfoWithTag("NFCDebug", "BaseTabHost (" + getClass().getSimpleName() + ") -> onNewIntent -> NfcAdapter.ACTION_TAG_DISCOVERED");

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            getMainActivity().setPendingScanData(Utils.bytesToHexReversed(tag.getId()));
        } else {
            Logger.logInfoWithTag("NFCDebug", "BaseTabHost (" + getClass().getSimpleName() + ") -> onNewIntent -> NfcAdapter.ACTION_TAG_DISCOVERED NOT == " + intent.getAction());
        }
    }

    /**
     * For the tabs of the main menu: the start dialog's choice (see handlePendingTag) starts the
     * quick task. Called once the view exists.
     */
    protected void startQuickTaskOnSelection() {
        TaskInformationViewModel taskInfoViewModel = new ViewModelProvider(getActivity()).get(TaskInformationViewModel.class);
        taskInfoViewModel.getSelection().observe(getViewLifecycleOwner(), new Observer<TaskInformationViewModel.TaskSelectionOtions>() {
            @Override
            public void onChanged(TaskInformationViewModel.TaskSelectionOtions taskSelectionOtions) {
                // The selection is reset to NONE before the quick task starts, so a later delivery
                // of the same LiveData value, such as after the view is recreated, sees NONE and
                // does not start the task twice.
                if (taskSelectionOtions != TaskInformationViewModel.TaskSelectionOtions.NONE) {
                    taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.NONE);
                    QuickTaskWrapper qTaskWrapper = new QuickTaskWrapper(getContext(), getMainActivity(), null, getClass().getSimpleName());
                    qTaskWrapper.startQuickTask(getMainActivity(), taskInfoViewModel.getFilter(), false, taskSelectionOtions);
                }
            }
        });
    }

    /**
     * For the tabs of the main menu, from onResume: a pending NFC tag opens the start dialog of its
     * visit or starts an unplanned quick task.
     */
    protected void handlePendingTag() {
        TaskInformationViewModel taskInfoViewModel = new ViewModelProvider(getActivity()).get(TaskInformationViewModel.class);
        // The parent is cast to NavigationFragment without a type check, so this method is only
        // for fragments hosted by one.
        NavigationFragment parentFragment = (NavigationFragment) getParentFragment();
        // NFC tags are handled only while this tab is the parent's current page.
        if (parentFragment != null && parentFragment.getCurrentFragment().getClass().equals(this.getClass())) {

            String nfcTagContent = null;

            // Assigns and tests in one step; a blank or missing scan ends the method without any
            // action.
            if (!Utils.isBlank(nfcTagContent = getNfcMessage())) {
                TaskEntity pojoData = mainApp.findActiveTaskByRfid(nfcTagContent);
                // The start dialog is chosen only for an active task found by this tag whose start
                // has not been recorded. A task that has already started, or no matching task,
                // falls through to the unplanned quick task.
                boolean keysNeeded = pojoData != null && pojoData.getDoneStart() == null;

                if (keysNeeded) {
                    boolean isFlatRate = mainApp.findKeyword("TaskTitle", pojoData.getTitle()) != null
                            && mainApp.findKeyword("TaskTitle", pojoData.getTitle()).isFlatRateTask();

                    taskInfoViewModel.setTask(pojoData);
                    taskInfoViewModel.setFilter(nfcTagContent);
                    // REGISTER is chosen if the oneClickTag setting equals "true" or the task
                    // title's keyword is a flat-rate task, otherwise START. For example, a
                    // flat-rate title with oneClickTag "false" still gives REGISTER.
                    taskInfoViewModel.setStatus((Utils.settingEquals("oneClickTag", "true") || (isFlatRate) ? TaskInformationViewModel.TaskStatus.REGISTER : TaskInformationViewModel.TaskStatus.START));
                    Navigation.findNavController(getView()).navigate(R.id.visitInformationDialog);
                } else {
                    // The tag content is passed as the filter, so the quick task is built from the
                    // scanned tag alone.
                    QuickTaskWrapper qTaskWrapper = new QuickTaskWrapper(getContext(), getMainActivity(), null, getClass().getSimpleName());
                    qTaskWrapper.startQuickTask(getMainActivity(), nfcTagContent, false, TaskInformationViewModel.TaskSelectionOtions.START_UNPLANED);
                }
            }
        }
    }

    public void onFragmentShown() {
    }

    public void onFragmentHidden() {
    }

    /**
     * Returns early when detached. It reuses the progress layout as an empty-state panel: the
     * image and layout are shown, the message replaces the loading text, the retry button and
     * spinner are hidden, and each given view id is set to GONE.
     */
    protected void showEmptyMessage(String message, int... views)
    {
        if (getContext() == null) return;

        emptyListImage.setVisibility(View.VISIBLE);

        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);

        if (gettingDataText != null)
            gettingDataText.setText(message);

        if (tryAgainButton != null)
            tryAgainButton.setVisibility(View.GONE);

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        for (int view : views)
            setViewVisibility(view, View.GONE);
    }


    /**
     * Overrides the fragment callback with only an error log, so a subclass that starts activities
     * for a result must override it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.logErrorMessage("BaseFragment, onActivityResult not implemented in " + getClass().getSimpleName(), false);
    }

    /**
     * Variant of findProgressViews for layouts with other ids. It does not set emptyListImage, so
     * hideViews and showEmptyMessage still need findProgressViews.
     */
    protected void findProgressViewsById(int progressLayoutId,
                                         int progressBarId,
                                         int gettingDataTextId,
                                         int tryAgainButtonId) {
        progressLayout = rootView.findViewById(progressLayoutId);
        progressBar = rootView.findViewById(progressBarId);
        gettingDataText = rootView.findViewById(gettingDataTextId);
        tryAgainButton = rootView.findViewById(tryAgainButtonId);
    }

    /**
     * Part of IBaseFragment; this default only logs that the subclass did not override it.
     */
    @Override
    public void setUp(Bundle savedInstanceState) {
        logNotOverridden("setUp(Bundle bundle)");
    }

    /**
     * Unlike setViewVisibility, missing ids are not skipped: a null view throws, the exception is
     * logged and reported, and the remaining ids are left unchanged.
     */
    public void setViewsVisibility(int visibility, Integer... args)
    {
        try
        {
            for (Integer viewId : args)
                rootView.findViewById(viewId).setVisibility(visibility);
        }

        catch (Exception ex)
        {
            Logger.logWithReporting("BaseFragment", ex, false, true);
        }
    }

    protected void setVolumeControlStream(int streamType) {
        getMainActivity().setVolumeControlStream(streamType);
    }

    public void showToast(String text)
    {
        ToastUtil.showToast(text, this.getMainActivity().getLayoutInflater(), this.getMainActivity().getApplicationContext());
    }

    public void showToastWithDuration(String text, int duration)
    {
        ToastUtil.showToastWithDuration(text, duration, this.getMainActivity().getLayoutInflater(), this.getMainActivity().getApplicationContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onViewCreated, whose observers read toolbarInfoViewModel.
        initToolbarInfoViewModel();

        // One instance per fragment, created once, so the add in onResume and the remove in onStop refer to
        // the same object.
        newIntentListener = new OnNewIntentListener() {
            @Override
            public void onIntentReceived(Intent intent) {
                BaseFragment.this.onNewIntent(intent);
            }
        };
    }

    public void setToolbarTitle(int newMessageCount) {

        if(toolbarTop != null)
            toolbarTop.setMessageCount(newMessageCount);
    }

    public void setToolbarBackEnabled(boolean backEnabled) {

        if(toolbarTop != null)
            toolbarTop.setBackEnabled(backEnabled);
    }

    public void resetToolbar() {

        if(toolbarTop != null)
            toolbarTop.reset();
    }

    /**
     * The toolbar is reset before the info is set, so state from a previously shown fragment does
     * not remain.
     */
    public void setToolbarFragmentInfo(String fragmentInfo) {

        if(toolbarTop != null) {
            toolbarTop.reset();
            toolbarTop.setCurrentFragmentInfo(fragmentInfo);
        }
    }

    /**
     * Logs a not-overridden error even when a subclass reaches it through super, then shows the
     * online state.
     */
    @Override
    public void onInternetConnected() {
        logNotOverridden("onInternetConnected()");

        if (toolbarTop != null) {
            toolbarTop.showOnline();
            internetConnected = true;
        }
    }

    @Override
    public void onInternetDisconnected() {
        logNotOverridden("onInternetDisconnected()");

        if (toolbarTop != null) {
            toolbarTop.showOffline();
            internetConnected = false;
        }
    }

    /**
     * Hides the soft keyboard for rootView so it does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() == null)
            return;

        mainApp.hideKeyboard(getActivity(), rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume, so the toolbar shows this fragment's info again after another
        // fragment changed it.
        setToolbarFragmentInfo(fragmentInfo);
        // Paired with the removal in onStop.
        getMainActivity().addNewIntentListener(newIntentListener);
    }
}
