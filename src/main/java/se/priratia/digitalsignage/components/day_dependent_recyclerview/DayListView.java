/*
 * Displays a vertical RecyclerView of day dividers, empty indicators and signset rows through a
 * SignsetAdapter. Every scroll is reported to the listener with the first visible position and
 * whether the list moved down. scrollToTab scrolls with animation so that a tab's first row ends
 * at the top, and scrollToItem jumps to a row at once. updateEffort changes a signset row in
 * place, redraws it and copies the changed signset into the app's cached signsets for its client.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.digitalsignage.adapters.SignsetAdapter;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.enums.SignProgressStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.digitalsignage.listeners.OnClickToSignSignsetListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.storage.cache.SignsetCacheableData;

public class DayListView extends RecyclerView {

    //region Fields ---------------------------------------------------------------------------------
    private OnDayListScrollListener scrollListener;
    /**
     * Cached cast of the layout manager set in initView; filled on first use.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Reused for every tab scroll; only its target position changes.
     */
    private SmoothScroller smoothScroller;

    /**
     * The same list object the caller passes to setItems, so row changes made by the caller are
     * seen here.
     */
    private ArrayList<ISignsetListItem> items;

    private SignsetAdapter adapter;
    //endregion Fields ------------------------------------------------------------------------------

    //region Constructor ----------------------------------------------------------------------------
    public DayListView(Context context) {
        super(context);
        initView();
    }
    //endregion Constructor -------------------------------------------------------------------------

    //region Init view ------------------------------------------------------------------------------
    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        canScrollVertically(0);
        addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        setClipToPadding(false);
        // SNAP_TO_START ends the smooth scroll with the target row at the top edge, not just
        // anywhere on screen.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll step, and the listener is used without a null check, so
                // it must be set before the list can scroll.
                notifyScrolled(dy);
            }
        });
    }

    final void notifyScrolled(int dy) {
        // dy above 0 means the content moved up, that is, the user scrolled down; 0 counts as not
        // scrolling down.
        scrollListener.onDayListScrolled(getLinearLayoutManager().findFirstVisibleItemPosition(), dy > 0);
    }

    private LinearLayoutManager getLinearLayoutManager() {
        if (layoutManager == null) {
            layoutManager = LinearLayoutManager.class.cast(getLayoutManager());
        }
        return layoutManager;
    }
    //endregion Init view ---------------------------------------------------------------------------

    //region Update ---------------------------------------------------------------------------------
    private void setUpAdapter(OnClickToSignSignsetListener listener) {
        // With null or empty items, no adapter is created and any earlier one stays; the scroll
        // methods do nothing while the adapter is null.
        if (items != null && !items.isEmpty()) {
            adapter = new SignsetAdapter(getContext(), items, listener);
            setAdapter(adapter);
        }
    }
    //endregion Update ------------------------------------------------------------------------------

    //region Public methods -------------------------------------------------------------------------
    public void scrollToTab(DayTabItemView tab) {
        int pos = tab.getPositionStartAndIncluding();
        // Positions at or past the item count are ignored.
        if (adapter != null && pos < adapter.getItemCount()) {
            smoothScroller.setTargetPosition(pos);
            getLinearLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    public void scrollToItem(int pos) {
        if (adapter != null && pos < adapter.getItemCount()) {
            // Jumps at once, unlike the animated scrollToTab.
            getLinearLayoutManager().scrollToPosition(pos);
        }
    }

    public void updateEffort(int position, SignProgressStatus signProgressStatus, ArrayList<SignsetEffortEntity> efforts, SignsetStatus signsetStatus) {
        // Only the upper bound is checked; the row at this index is cast to SignsetEntity, so it
        // must be a signset row, not a divider or empty indicator.
        if (items != null && !items.isEmpty() && position < items.size()) {
            SignsetEntity signset = (SignsetEntity) items.get(position);
            signset.setSignProgressStatus(signProgressStatus);
            signset.setEfforts(efforts);
            signset.setSignsetStatus(signsetStatus);
            // Rebinds only this row rather than the whole list.
            adapter.notifyItemChanged(position);
            replaceInCache(signset);
        }
    }

    /**
     * The cached signsets of the client (read by the visit guard) get the signed copy in place of
     * the old one. Without a cache entry nothing is cached: the next read fills it.
     */
    private void replaceInCache(SignsetEntity signset) {
        // Cache entries are keyed by "clientsignsets" followed by the signset's client ID.
        CacheableData data = MainApp.getInstance().getCacheData("clientsignsets" + signset.getClientID());
        if (data instanceof SignsetCacheableData) {
            EntityCollection list = data.getObject();
            for (int i = 0; i < list.size(); i++) {
                // Signsets are matched by ID; the first match is replaced, and the entry is
                // written back at once.
                if (((SignsetEntity) list.get(i)).getID().equals(signset.getID())) {
                    list.set(i, signset);
                    MainApp.getInstance().storeCacheData(data);
                    return;
                }
            }
            // When no cached signset has this ID, the signset is appended and the entry stored.
            list.add(signset);
            MainApp.getInstance().storeCacheData(data);
        }
    }
    //endregion Public methods ----------------------------------------------------------------------

    //region Setters --------------------------------------------------------------------------------
    public void setItems(ArrayList<ISignsetListItem> listItems, OnClickToSignSignsetListener listener) {
        // Keeps the caller's list object itself, then builds a new adapter around it.
        items = listItems;
        setUpAdapter(listener);
    }

    public void setOnDayListScrollListener(OnDayListScrollListener listener) {
        scrollListener = listener;
    }
    //endregion Setters -----------------------------------------------------------------------------

    //region Interfaces -----------------------------------------------------------------------------
    public interface OnDayListScrollListener {
        void onDayListScrolled(int firstVisiblePosition, boolean isScrollingDown);
    }
    //endregion Interfaces --------------------------------------------------------------------------
}
