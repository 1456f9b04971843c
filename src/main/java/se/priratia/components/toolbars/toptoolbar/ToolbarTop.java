/*
 * Combines the standard Toolbar title and subtitle with an action area that is created on first
 * use by getComponentsView(). That area holds one hidden button per ToolbarComponents constant,
 * then the chat button, and puts the planner row in front when it is needed. Setters store
 * listeners in fields that onComponentClicked() reads when a click happens, and some setters also
 * show their button. setVisibleComponents() and initComponents() hide every action button first,
 * so call them before setters that show buttons, such as the shuffle and refresh listeners. The
 * subtitle is built from the clientInfo and messageCount fields, and the back arrow can be wired
 * in three ways.
 */
package se.priratia.components.toolbars.toptoolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import androidx.activity.ComponentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import java.util.EnumMap;

import se.priratia.MainApp;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.UserEntity;
import se.priratia.listeners.OnShowCancelledVisitsClickListener;
import se.priratia.listeners.OnShowPreviousVisitsClickListener;
import se.priratia.listeners.OnSimpleListener;
import se.priratia.mobilomsorg.R;

/**
 * The toolbar at the top of a screen. The title shows the current screen's info, the subtitle the
 * number of unread chat messages, and the toolbar is dimmed while offline. Its navigation part
 * (partition 0) holds the back arrow; its component part (partition 1) the action buttons and the
 * chat button.
 */
public class ToolbarTop extends Toolbar {

    /**
     * This alpha applies to the whole toolbar, including its title and every button.
     */
    private static final float OFFLINE_ALPHA = 0.5f;

    /**
     * These values match the partition numbers passed in through ComponentSetup.
     */
    public static final int PARTITION_NAVIGATION = 0;
    public static final int PARTITION_COMPONENTS = 1;

    /**
     * The action buttons. A SHOW/HIDE pair is one toggle: showing one hides the other.
     */
    public enum ToolbarComponents {
        /**
         * Buttons are added in declaration order, so this order is also their left-to-right order
         * in the action area.
         */
        BUTTON_SHUFFLE(R.drawable.toolbar_shuffle, R.string.toolbar_shuffle),
        BUTTON_REFRESH(R.drawable.toolbar_refresh, R.string.toolbar_refresh),
        BUTTON_SIGNIT(R.drawable.toolbar_signit, R.string.toolbar_signit),
        BUTTON_SHOW_PREVIOUS_VISITS(R.drawable.toolbar_previous_visits_show, R.string.toolbar_show_previous_visits),
        BUTTON_HIDE_PREVIOUS_VISITS(R.drawable.toolbar_previous_visits_hide, R.string.toolbar_hide_previous_visits),
        BUTTON_SHOW_CANCELLED_VISITS(R.drawable.toolbar_cancelled_visits_show, R.string.toolbar_show_cancelled_visits),
        BUTTON_HIDE_CANCELLED_VISITS(R.drawable.toolbar_cancelled_visits_hide, R.string.toolbar_hide_cancelled_visits),
        BUTTON_DONE(R.drawable.toolbar_done, R.string.toolbar_done),
        BUTTON_BARCODE(R.drawable.toolbar_barcode, R.string.toolbar_barcode);

        /**
         * The icon is a drawable resource id, and the description is a string resource id used as
         * the content description.
         */
        private final int icon;
        private final int description;

        ToolbarComponents(int icon, int description) {
            this.icon = icon;
            this.description = description;
        }

        /**
         * The other button of a toggle pair, or null.
         */
        ToolbarComponents counterpart() {
            // showComponent() uses this to hide the other half of a toggle. Buttons that are not
            // toggles return null, and no other button is touched.
            switch (this) {
                case BUTTON_SHOW_PREVIOUS_VISITS: return BUTTON_HIDE_PREVIOUS_VISITS;
                case BUTTON_HIDE_PREVIOUS_VISITS: return BUTTON_SHOW_PREVIOUS_VISITS;
                case BUTTON_SHOW_CANCELLED_VISITS: return BUTTON_HIDE_CANCELLED_VISITS;
                case BUTTON_HIDE_CANCELLED_VISITS: return BUTTON_SHOW_CANCELLED_VISITS;
                default: return null;
            }
        }
    }

    public interface OnChatClickedListener {
        void onChatClicked();
    }

    public interface OnRefreshClickListener {
        void onRefreshClick();
    }

    public interface OnSignItClickListener {
        void onSignItClick();
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public interface OnDoneClickListener {
        void onDoneClick();
    }

    public interface OnBarcodeClickListener {
        void onBarcodeClick();
    }

    public interface OnAddClickListener {
        void onAddClicked();
    }

    /**
     * The map is empty until getComponentsView() fills it with one button per constant. Every
     * method that reads the map calls getComponentsView() first, so get() never returns null.
     */
    private final EnumMap<ToolbarComponents, ImageButton> componentButtons = new EnumMap<>(ToolbarComponents.class);
    private LinearLayout componentsView;
    private ImageButton chatButton;
    /**
     * This value is remembered so that a back listener set later does not bring the arrow back
     * while the navigation partition is hidden.
     */
    private int navigationVisibility = View.VISIBLE;
    /**
     * The value is null when no client name should be shown, and it is combined with messageCount
     * in showSubtitle().
     */
    private String clientInfo;
    private int messageCount;
    private OnSimpleListener backListener;
    private OnSimpleListener shuffleListener;
    private OnRefreshClickListener refreshListener;
    private OnSignItClickListener signItListener;
    private OnChatClickedListener chatListener;
    private OnShowPreviousVisitsClickListener showPreviousVisitsListener;
    private OnShowCancelledVisitsClickListener showCancelledVisitsListener;
    private OnBackPressedListener backPressedListener;
    private OnDoneClickListener doneListener;
    private OnAddClickListener addListener;
    private OnBarcodeClickListener barcodeListener;
    /**
     * The planner row is created on first access by getTaskPlannerToolbar().
     */
    private TaskPlannerToolbar taskPlannerToolbar;

    public ToolbarTop(Context context) {
        super(context);
    }

    public ToolbarTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentFragmentInfo(String fragmentInfo) {
        setTitle(fragmentInfo);
    }

    /**
     * Clears the screen info.
     */
    public void reset() {
        setTitle(null);
    }

    /**
     * Zero or less hides the count; the client info (if shown) keeps its place before it.
     */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
        showSubtitle();
    }

    private void showSubtitle() {
        String count = messageCount > 0 ? String.valueOf(messageCount) : null;
        // The subtitle depends on both fields. With a client name and a count of 3 it reads "name
        // (3)". With a count of 0 it is just the name. Without a client it is "3". With neither,
        // it is null, which clears the subtitle.
        setSubtitle(clientInfo == null ? count : count == null ? clientInfo : clientInfo + " (" + count + ")");
    }

    /**
     * Shows the back arrow, which goes back as the system back button does, or hides it.
     */
    public void setBackEnabled(boolean backEnabled) {
        if (backEnabled) {
            // The back arrow forwards to the activity's OnBackPressedDispatcher. When the view's
            // context is not itself a ComponentActivity, the click does nothing.
            showBackArrow(v -> {
                if (getContext() instanceof ComponentActivity)
                    ((ComponentActivity) getContext()).getOnBackPressedDispatcher().onBackPressed();
            });
        } else {
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
        }
    }

    public void showOnline() {
        setAlpha(1f);
    }

    public void showOffline() {
        setAlpha(OFFLINE_ALPHA);
    }

    /**
     * Applies each setup's visibility to its partition; partitions not named keep theirs.
     */
    public void setUpToolbarPartitionVisibility(ComponentSetup... setups) {
        for (ComponentSetup setup : setups) {
            // Both INVISIBLE and GONE remove the arrow. VISIBLE brings the arrow back only if a
            // back listener was given to setToolbarListeners(), and otherwise leaves the
            // navigation icon as it is.
            if (setup.getPartition() == PARTITION_NAVIGATION) {
                navigationVisibility = setup.getVisibility();
                if (navigationVisibility != View.VISIBLE) {
                    setNavigationIcon(null);
                    setNavigationOnClickListener(null);
                } else if (backListener != null) {
                    showBackArrow(v -> backListener.onAction());
                }
            } else if (setup.getPartition() == PARTITION_COMPONENTS) {
                // The action buttons, the chat button and the planner row all live in
                // componentsView, so they are shown or hidden together. The view is created here
                // if it does not exist yet.
                getComponentsView().setVisibility(setup.getVisibility());
            }
        }
    }

    /**
     * Creates the action buttons, all hidden.
     */
    public void initComponents() {
        // Only the enum buttons are hidden here. The chat button and the planner row keep their
        // visibility.
        getComponentsView();
        for (ImageButton button : componentButtons.values())
            button.setVisibility(View.GONE);
    }

    /**
     * Shows exactly the given buttons.
     */
    public void setToolbarBackgroundColor(int colorRes) {
        // The argument is a color resource id, which ContextCompat turns into a color. Passing a
        // raw color value here would not find a resource.
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Hides the chat button even when a chat listener is set.
     */
    public void setHideChat(boolean hideChat) {
        // false does not show the chat button again. Calling setOnChatClickedListener() later
        // recomputes the chat button's visibility and can bring it back.
        getComponentsView();
        if (hideChat)
            chatButton.setVisibility(View.GONE);
    }

    public void setVisibleComponents(ToolbarComponents... components) {
        // All buttons are hidden first, so a shuffle or refresh button shown earlier by a listener
        // setter disappears unless it is listed here.
        initComponents();
        for (ToolbarComponents component : components)
            showComponent(component);
    }

    /**
     * Shows the button; for a toggle its other button is hidden.
     */
    public void showComponent(ToolbarComponents component) {
        getComponentsView();
        // get() is never null here, because getComponentsView() has created a button for every
        // constant.
        componentButtons.get(component).setVisibility(View.VISIBLE);
        ToolbarComponents counterpart = component.counterpart();
        if (counterpart != null)
            componentButtons.get(counterpart).setVisibility(View.GONE);
    }

    /**
     * Back (navigation part), shuffle and refresh; each listener given shows its button.
     */
    public void setToolbarListeners(OnSimpleListener back, OnSimpleListener shuffle, OnSimpleListener refresh) {
        backListener = back;
        // The lambda reads backListener when it is clicked, so a later call replaces the action.
        // If the navigation partition is hidden, the listener is only stored, and a later VISIBLE
        // setup shows the arrow.
        if (back != null && navigationVisibility == View.VISIBLE)
            showBackArrow(v -> backListener.onAction());

        shuffleListener = shuffle;
        // A null shuffle leaves the button's visibility as it is, but its clicks then do nothing
        // because shuffleListener is null.
        if (shuffle != null)
            showComponent(ToolbarComponents.BUTTON_SHUFFLE);

        // A null refresh keeps any earlier refresh listener. Otherwise the OnSimpleListener is
        // adapted with a method reference.
        if (refresh != null)
            setOnRefreshClickListener(refresh::onAction);
    }

    public void setOnRefreshClickListener(OnRefreshClickListener listener) {
        refreshListener = listener;
        // A null listener does not hide the button. The button stays visible and its clicks are
        // ignored.
        if (listener != null)
            showComponent(ToolbarComponents.BUTTON_REFRESH);
    }

    public void setOnSignItClickListener(OnSignItClickListener listener) {
        // The SignIt button is not shown here. It appears only through showComponent() or
        // setVisibleComponents().
        signItListener = listener;
    }

    /**
     * The chat button is shown while a listener is set and the user's config has the chat on.
     */
    public void setOnChatClickedListener(OnChatClickedListener listener) {
        getComponentsView();
        chatListener = listener;
        UserEntity user = MainApp.getInstance().getCurrentUser();
        // The flag is read when this method is called. A later change to the user's configs takes
        // effect only after another call.
        boolean chatOn = user != null && user.getConfigs() != null && user.getConfigs().megafon;
        chatButton.setVisibility(listener != null && chatOn ? View.VISIBLE : View.GONE);
    }

    public void setOnShowPreviousVisitsClickListener(OnShowPreviousVisitsClickListener listener) {
        showPreviousVisitsListener = listener;
    }

    public void setOnShowCancelledVisitsClickListener(OnShowCancelledVisitsClickListener listener) {
        showCancelledVisitsListener = listener;
    }

    /**
     * Shows the selected client's name as the subtitle, or clears it.
     */
    public void setShowClientInfo(boolean showClientInfo) {
        // The client is read from the shared data at call time. A null client clears the name.
        ClientEntity client = showClientInfo ? MainApp.getInstance().getSharedData().getClient() : null;
        clientInfo = client != null ? client.getFirstName() + " " + client.getLastName() : null;
        showSubtitle();
    }

    /**
     * Shows the back arrow; it calls the listener set with setOnBackPressedListener, else goes
     * back as the system back button does.
     */
    public void setShowBackButton(boolean showBackButton) {
        // There are three outcomes. With a listener, the arrow calls it. With true and no
        // listener, the arrow goes through the dispatcher. With false, setBackEnabled(false)
        // removes the arrow.
        if (showBackButton && backPressedListener != null)
            showBackArrow(v -> backPressedListener.onBackPressed());
        else
            setBackEnabled(showBackButton);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListener = listener;
        // Only an arrow that is already showing gets the new action. Otherwise the listener is
        // just stored for setShowBackButton().
        if (listener != null && getNavigationIcon() != null)
            showBackArrow(v -> backPressedListener.onBackPressed());
    }

    public void setOnDoneClickListener(OnDoneClickListener listener) {
        doneListener = listener;
    }

    public void setOnBarcodeClickListener(OnBarcodeClickListener listener) {
        barcodeListener = listener;
    }

    /**
     * Shows or hides the items of the options menu.
     */
    public void setShowOptions(boolean showOptions) {
        // Only menu items in group 0 are affected.
        getMenu().setGroupVisible(0, showOptions);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        addListener = listener;
    }

    /**
     * Hides every action button.
     */
    public void clearComponents() {
        // As with initComponents(), the chat button and the planner row are left as they are.
        initComponents();
    }

    public TaskPlannerToolbar getTaskPlannerToolbar() {
        // The planner row is created only once. It starts hidden and is inserted at index 0, so it
        // sits in front of the action buttons, inside the component partition.
        if (taskPlannerToolbar == null) {
            taskPlannerToolbar = new TaskPlannerToolbar(getContext());
            taskPlannerToolbar.setVisibility(View.GONE);
            getComponentsView().addView(taskPlannerToolbar, 0);
        }
        return taskPlannerToolbar;
    }

    public void setVisitsPlannerListeners(AdapterView.OnItemSelectedListener selectedListener, View.OnClickListener clickListener) {
        getTaskPlannerToolbar().setListeners(selectedListener, clickListener);
    }

    public void setVisitsPlannerAdapter(SpinnerAdapter adapter) {
        getTaskPlannerToolbar().setAdapter(adapter);
    }

    public void showVisitsPlanner() {
        getTaskPlannerToolbar().setVisibility(View.VISIBLE);
    }

    public void hideVisitsPlanner() {
        getTaskPlannerToolbar().setVisibility(View.GONE);
    }

    private void showBackArrow(View.OnClickListener onClick) {
        // The navigation icon is the AppCompat back-arrow drawable.
        setNavigationIcon(AppCompatResources.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_ab_back_material));
        setNavigationOnClickListener(onClick);
    }

    private LinearLayout getComponentsView() {
        // The action area is built on first need, and all later calls return the same layout.
        if (componentsView != null)
            return componentsView;

        componentsView = new LinearLayout(getContext());
        componentsView.setOrientation(LinearLayout.HORIZONTAL);
        componentsView.setGravity(Gravity.CENTER_VERTICAL);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Gravity END places the action row at the end side of the toolbar.
        params.gravity = Gravity.END;
        addView(componentsView, params);

        // The lambda captures the constant, so onComponentClicked() knows which button was
        // pressed.
        for (ToolbarComponents component : ToolbarComponents.values()) {
            ImageButton button = createButton(component.icon, component.description);
            button.setOnClickListener(v -> onComponentClicked(component));
            button.setVisibility(View.GONE);
            componentButtons.put(component, button);
            componentsView.addView(button);
        }

        // The chat button is added after all the enum buttons, so it is always last in the row.
        chatButton = createButton(R.drawable.ic_chat_24px, R.string.toolbar_chat);
        chatButton.setOnClickListener(v -> {
            if (chatListener != null)
                chatListener.onChatClicked();
        });
        chatButton.setVisibility(View.GONE);
        componentsView.addView(chatButton);
        return componentsView;
    }

    private ImageButton createButton(int icon, int description) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setContentDescription(getContext().getString(description));
        TypedValue background = new TypedValue();
        // The theme's borderless selectable background is resolved, following attribute
        // references, and its resource id is used as the button background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, background, true);
        button.setBackgroundResource(background.resourceId);
        // The size of 48 dp is converted to pixels, so on a screen with density 2.0 each button is
        // a 96 by 96 px square.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return button;
    }

    private void onComponentClicked(ToolbarComponents component) {
        // Every constant has a case. When a button's listener is null, the click is ignored.
        switch (component) {
            case BUTTON_SHUFFLE:
                if (shuffleListener != null)
                    shuffleListener.onAction();
                break;
            case BUTTON_REFRESH:
                if (refreshListener != null)
                    refreshListener.onRefreshClick();
                break;
            case BUTTON_BARCODE:
                if (barcodeListener != null)
                    barcodeListener.onBarcodeClick();
                break;
            case BUTTON_DONE:
                if (doneListener != null)
                    doneListener.onDoneClick();
                break;
            case BUTTON_SIGNIT:
                if (signItListener != null)
                    signItListener.onSignItClick();
                break;
            case BUTTON_SHOW_PREVIOUS_VISITS:
            case BUTTON_HIDE_PREVIOUS_VISITS:
                // The listener's boolean picks which half of the toggle to show. true shows the
                // HIDE button and false shows the SHOW button, and showComponent() hides the other
                // half. Without a listener, the buttons stay as they are.
                if (showPreviousVisitsListener != null)
                    showComponent(showPreviousVisitsListener.onShowPreviousVisitsClick()
                            ? ToolbarComponents.BUTTON_HIDE_PREVIOUS_VISITS : ToolbarComponents.BUTTON_SHOW_PREVIOUS_VISITS);
                break;
            case BUTTON_SHOW_CANCELLED_VISITS:
            case BUTTON_HIDE_CANCELLED_VISITS:
                if (showCancelledVisitsListener != null)
                    showComponent(showCancelledVisitsListener.onShowCancelledVisitsClick()
                            ? ToolbarComponents.BUTTON_HIDE_CANCELLED_VISITS : ToolbarComponents.BUTTON_SHOW_CANCELLED_VISITS);
                break;
        }
    }
}
