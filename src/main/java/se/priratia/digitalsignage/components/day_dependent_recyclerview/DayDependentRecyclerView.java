/*
 * Lists the signsets of yesterday, today and tomorrow in one scrolling list under a row of day
 * tabs, and keeps the two in step. setSignsets filters the signsets to those three days and
 * rebuilds the list as three sections in that order. Each section is led by a date divider and
 * holds either its signsets or an empty indicator. While building, each section's first and last
 * list position is stored in the day tab view. Tab clicks smooth-scroll the list to the stored
 * start, and list scrolls report the first visible position back to the tabs for selection. The
 * list object is shared with the list view, so positions used for state, scrolling and effort
 * updates are indices into it.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.digitalsignage.adapters.SignsetItem;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.enums.SignProgressStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.digitalsignage.listeners.OnClickToSignSignsetListener;
import se.priratia.digitalsignage.utils.DSUtils;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * - Renders a day tab view {@link DayTabView}
 * - Renders a list view {@link DayListView}
 */
public class DayDependentRecyclerView extends LinearLayout
        implements DayTabView.OnDayTabClickListener, DayListView.OnDayListScrollListener {

    //region Fields ---------------------------------------------------------------------------------
    private ArrayList<ISignsetListItem> listItems;

    /**
     * Tab index 0 is yesterday, 1 today and 2 tomorrow; addSection fills each tab's start and end
     * list positions.
     */
    private DayTabView dayTabs;
    private DayListView dayList;
    //endregion Fields ------------------------------------------------------------------------------

    //region Constructor ----------------------------------------------------------------------------
    public DayDependentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }
    //endregion Constructor -------------------------------------------------------------------------

    //region Layout ---------------------------------------------------------------------------------
    private void initLayout() {
        configureSelf();
        createChildViews();
        addChildViews();
    }

    private void configureSelf() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    private void createChildViews() {
        LayoutParams dayTabsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dayTabsLayoutParams.gravity = Gravity.TOP;
        dayTabs = new DayTabView(getContext());
        dayTabs.setOnDayTabClickListener(this);
        dayTabs.setLayoutParams(dayTabsLayoutParams);

        // Height 0 with weight 1 lets the list fill the height the tabs leave.
        LayoutParams dayListLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F);
        dayList = new DayListView(getContext());
        dayList.setOnDayListScrollListener(this);
        dayList.setLayoutParams(dayListLayoutParams);
    }

    private void addChildViews() {
        addView(dayTabs);
        addView(dayList);
    }
    //endregion Layout ------------------------------------------------------------------------------

    //region Private methods ------------------------------------------------------------------------
    // Date title types: -1 = yesterday, 0 = today, 1 = tomorrow
    private boolean isRecentDay(Date day) {
        int dayType = DSUtils.getDateTitleType(day);
        return dayType == -1
                || dayType == 0
                || dayType == 1;
    }

    private void scrollToToday() {
        // Asks the tabs for the list position stored for tab 1, today, then selects that tab and
        // jumps the list there without animation.
        int todayPosition = dayTabs.getTabPosition(1);
        dayTabs.selectTab(todayPosition, false);
        dayList.scrollToItem(todayPosition);
    }
    //endregion Private methods ---------------------------------------------------------------------

    //region List -----------------------------------------------------------------------------------
    private void buildListItems() {
        // Null only before setSignsets has run; an empty list then still yields three sections of
        // divider plus empty indicator.
        if (listItems == null) {
            listItems = new ArrayList<>();
        }

        ArrayList<ISignsetListItem> yesterdayItems = new ArrayList<>();
        ArrayList<ISignsetListItem> todayItems = new ArrayList<>();
        ArrayList<ISignsetListItem> tomorrowItems = new ArrayList<>();
        // Splits the filtered items by start day; items whose start day falls outside the three
        // days are logged and left out.
        for (ISignsetListItem item : listItems) {
            SignsetEntity entity = (SignsetEntity) item;
            int relationDay = DSUtils.getDateTitleType(entity.getStartTime());
            switch (relationDay) {
                case -1:
                    yesterdayItems.add(item);
                    break;
                case 0:
                    todayItems.add(item);
                    break;
                case 1:
                    tomorrowItems.add(item);
                    break;
                default:
                    Logger.logAtLine("DayDependentListView", "setUpListWithDividersAndIndicators",
                            DSUtils.getDateTitleType(entity.getStartTime()), "DSUtils.getDateTitleType(((SignsetEntity) item).getStartTime()) not handled.", true);
            }
        }
        // The old contents are cleared only after the split. The refilled list always holds at
        // least six rows, two per section, and index 0 is always yesterday's divider.
        listItems.clear();
        // Sections must be added in this order, because an empty section derives its position from
        // the end stored for the section before it.
        addSection(yesterdayItems, -1);
        addSection(todayItems, 0);
        addSection(tomorrowItems, 1);
    }

    private void addSection(ArrayList<ISignsetListItem> items, int relationDay) {
        DayDividerItemView listDivider = new DayDividerItemView(getContext());
        DayEmptyIndicatorItemView emptyIndicator = new DayEmptyIndicatorItemView(getContext());

        if (items.isEmpty()) {
            // Divider and empty indicator ---------------------------------------------
            switch (relationDay) {
                case -1:{
                    listDivider.set(CalendarUtil.addDaysFromNow(-1));
                    emptyIndicator.set(getContext().getString(R.string.signset_list_yesterday_empty));

                    // With nothing from yesterday the divider sits at index 0 and the empty
                    // indicator at 1, so tab 0 starts and ends at 1.
                    dayTabs.setStartPosition(0, 1);
                    dayTabs.setEndPosition(0, 1);
                    break;
                }
                case 0: {
                    // The previous section ends at the end stored for tab 0; this divider takes
                    // the next index and the indicator the one after. Example: yesterday's
                    // signsets at 1 to 3 put the divider at 4 and the indicator at 5, so tab 1
                    // points at 5.
                    int tabPosition = 2 + dayTabs.getLastPosition(0);
                    listDivider.set(CalendarUtil.getStockholmNow());
                    emptyIndicator.set(getContext().getString(R.string.signset_list_today_empty));

                    dayTabs.setStartPosition(1, tabPosition);
                    dayTabs.setEndPosition(1, tabPosition);
                    break;
                }
                case 1: {
                    // Same rule as for today, counted from the end stored for tab 1.
                    int tabPosition = 2 + dayTabs.getLastPosition(1);
                    listDivider.set(CalendarUtil.addDaysFromNow(1));
                    emptyIndicator.set(getContext().getString(R.string.signset_list_tomorrow_empty));

                    dayTabs.setStartPosition(2, tabPosition);
                    dayTabs.setEndPosition(2, tabPosition);
                    break;
                }
                default: {
                    Logger.logAtLine("DayDependentListView", "setUpRelationDayListPart", relationDay, "day not handled.", true);
                    break;
                }
            }

            listItems.add(listDivider);
            listItems.add(emptyIndicator);
        } else {
            // Divider ---------------------------------------------
            SignsetEntity signset = (SignsetEntity) items.get(0);
            // The divider takes its date from the first signset in the section, so its title
            // follows that signset's start day.
            listDivider.set(signset.getStartTime());
            listItems.add(listDivider);
            // Tab positions, starting after the divider ---------------------------------------------
            int startPositionAndIncluding = listItems.size();
            int endPositionAndIncluding = listItems.size() + items.size() - 1;
            switch (relationDay) {
                case -1:{
                    dayTabs.setStartPosition(0, startPositionAndIncluding);
                    dayTabs.setEndPosition(0, endPositionAndIncluding);
                    break;
                }
                case 0: {
                    dayTabs.setStartPosition(1, startPositionAndIncluding);
                    dayTabs.setEndPosition(1, endPositionAndIncluding);
                    break;
                }
                case 1: {
                    dayTabs.setStartPosition(2, startPositionAndIncluding);
                    dayTabs.setEndPosition(2, endPositionAndIncluding);
                    break;
                }
                default: {
                    Logger.logAtLine("DayDependentListView", "setUpRelationDayListPart", relationDay, "day not handled.", true);
                    break;
                }
            }
            // List ---------------------------------------------
            for (ISignsetListItem item : items) {
                listItems.add(item);
            }
        }
    }

    private void setSignsetItemsList(ArrayList<SignsetEntity> signsets) {
        // Replaces any earlier list; only signsets starting yesterday, today or tomorrow are
        // wrapped as rows.
        listItems = new ArrayList<>();
        for (SignsetEntity signset : signsets) {
            if (isRecentDay(signset.getStartTime())) {
                listItems.add(new SignsetItem(signset));
            }
        }
    }
    //endregion List --------------------------------------------------------------------------------

    //region Listeners, receivers, posts etc. -------------------------------------------------------
    @Override
    public void onDayTabClick(DayTabItemView tabItem) {
        int pos = tabItem.getPositionStartAndIncluding();
        // Scrolls only for a non-negative start that lies inside the current list.
        if (pos > -1 && listItems != null && pos < listItems.size()) {
            dayList.scrollToTab(tabItem);
        }
    }

    @Override
    public void onDayListScrolled(int position, boolean isScrollingDown) {
        // Forwards the first visible position and the direction so the tabs can select the day
        // that position belongs to.
        dayTabs.selectTab(position, isScrollingDown);
    }
    //endregion Listeners, receivers, posts etc. ----------------------------------------------------

    //region Public methods -------------------------------------------------------------------------
    public void scrollToPosition(int position) {
        dayList.scrollToItem(position);
    }

    public Bundle getStateSnapshot() {
        Bundle state = new Bundle();
        // Collects list indices of SignsetItem rows that report expanded; dividers and empty
        // indicators are skipped.
        ArrayList<Integer> expandedSignsetRowPositions = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i) instanceof SignsetItem) {
                if (((SignsetItem) listItems.get(i)).isExpanded()) {
                    expandedSignsetRowPositions.add(i);
                }
            }
        }
        state.putSerializable("expandedSignsetRowPositions", expandedSignsetRowPositions);
        // The layout manager's own saved state carries the scroll position.
        state.putParcelable("savedInstanceState", dayList.getLayoutManager().onSaveInstanceState());
        return state;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Each index is cast back to a SignsetItem, so the indices only fit a list rebuilt with
        // the same rows as when the snapshot was taken.
        ArrayList<Integer> expandedSignsetRowPositions = (ArrayList<Integer>) savedInstanceState.getSerializable("expandedSignsetRowPositions");
        Parcelable listState = savedInstanceState.getParcelable("savedInstanceState");
        // "signedPosition" is not written by getStateSnapshot; the caller adds it to the bundle,
        // and -1 means none.
        int signedSignsetPosition = savedInstanceState.getInt("signedPosition", -1);
        for (int position : expandedSignsetRowPositions) {
            // The signed row is not reopened as expanded.
            if (position == signedSignsetPosition) {
                continue;
            }
            ((SignsetItem) listItems.get(position)).setExpanded(true);
        }
        // The saved scroll state is applied first, then replaced by a jump to the signed row if
        // there is one.
        dayList.getLayoutManager().onRestoreInstanceState(listState);
        // Position 0 holds yesterday's divider in a list built by setSignsets, so a jump is made
        // only for positions above 0.
        if (signedSignsetPosition > 0) {
            dayList.scrollToItem(signedSignsetPosition);
        }
    }

    public void updateEffort(int position, SignProgressStatus signProgressStatus, ArrayList<SignsetEffortEntity> efforts, SignsetStatus signsetStatus) {
        // Passes the list index straight through; the list view changes that row, redraws it and
        // copies it into the cache.
        dayList.updateEffort(position, signProgressStatus, efforts, signsetStatus);
    }

    public void setSignsets(ArrayList<SignsetEntity> signsets, OnClickToSignSignsetListener listener) {
        // Order matters: filter into listItems, then restructure it into sections (which also sets
        // the tab ranges), then hand it to the view, and only then scroll. Scrolling needs both
        // the adapter and the stored today position.
        setSignsetItemsList(signsets);
        buildListItems();
        dayList.setItems(listItems, listener);
        scrollToToday();
    }
    //endregion Public methods ----------------------------------------------------------------------
}
