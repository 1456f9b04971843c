/*
 * Lays out three DayTabItemView tabs of equal width in a row and routes their clicks to one
 * listener. Callers store each day's first and last list position in the tabs by index. They then
 * call selectTab with a list position to highlight the matching tab.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import se.priratia.mobilomsorg.R;

/**
 * The tabs yesterday (0), today (1) and tomorrow (2) above the signset list. Each knows the list
 * positions of its day; the one holding the first visible row is selected.
 */
public class DayTabView extends LinearLayout {

    /**
     * Every tab parameter below indexes this array directly and must be 0 to 2.
     */
    private final DayTabItemView[] tabs;
    private OnDayTabClickListener listener;

    public DayTabView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        tabs = new DayTabItemView[] {
                new DayTabItemView(context, R.string.yesterday),
                new DayTabItemView(context, R.string.today),
                new DayTabItemView(context, R.string.tomorrow)
        };
        for (final DayTabItemView tab : tabs) {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before a listener is set are ignored.
                    if (listener != null) {
                        listener.onDayTabClick(tab);
                    }
                }
            });
            // A width of zero with weight 1 splits the row into three equal parts.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F));
        }
    }

    public void setOnDayTabClickListener(OnDayTabClickListener listener) {
        this.listener = listener;
    }

    public int getTabPosition(int tab) {
        return tabs[tab].getPositionStartAndIncluding();
    }

    public int getLastPosition(int tab) {
        return tabs[tab].getPositionEndAndIncluding();
    }

    public void setStartPosition(int tab, int position) {
        tabs[tab].setPositionStartAndIncluding(position);
    }

    public void setEndPosition(int tab, int position) {
        tabs[tab].setPositionEndAndIncluding(position);
    }

    /**
     * Selects the day whose rows, or the divider just above them, hold the list position.
     */
    public void selectTab(int position, boolean isScrollingDown) {
        for (DayTabItemView tab : tabs) {
            // The start is widened by one so that the divider row just above a day already selects
            // it. For example, with yesterday ending at 3 and today at 5 to 9, position 4 selects
            // only today and positions 4 to 9 keep it selected.
            tab.setSelected(position >= tab.getPositionStartAndIncluding() - 1
                    && position <= tab.getPositionEndAndIncluding());
        }
    }

    public interface OnDayTabClickListener {
        void onDayTabClick(DayTabItemView tabItem);
    }
}
