/*
 * Shows a bold, centred section header row for one day in the signset list. set(date) works out a
 * relative title (yesterday, today or tomorrow) from the date. It adds the lower-cased weekday
 * name, the day of month and the lower-cased month name, and writes them as one line of text.
 * Until set is called, the row shows placeholder text and getDate returns null.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.Date;

import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.digitalsignage.utils.DSUtils;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;

public class DayDividerItemView extends AppCompatTextView implements ISignsetListItem {

    //region Fields ---------------------------------------------------------------------------------
    private Date date;

    /**
     * Filled by loadData on each set call and used only to build the text.
     */
    private String title, weekday, month;
    private int dayOfMonth;
    //endregion Fields ------------------------------------------------------------------------------

    //region Constructors ---------------------------------------------------------------------------
    public DayDividerItemView(Context context) {
        super(context);
        applyStyle();
    }
    //endregion Constructors ------------------------------------------------------------------------

    //region Init style -----------------------------------------------------------------------------
    private void applyStyle() {
        setText("[PLACEHOLDER]");
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTypeface(null, Typeface.BOLD);
        setTextColor(ContextCompat.getColor(getContext(), R.color.signset_text_on_light_blue_background));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.signset_background_light_blue));
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }
    //endregion Init style --------------------------------------------------------------------------

    //region Update ---------------------------------------------------------------------------------
    private void loadData() {
        // Date title types: -1 = yesterday, 0 = today, 1 = tomorrow
        int relationDay = DSUtils.getDateTitleType(date);
        // Only the three relative days give a title; any other result is logged, and title keeps
        // its earlier value.
        switch (relationDay) {
            case -1:
                title = getContext().getString(R.string.yesterday);
                break;
            case 0:
                title = getContext().getString(R.string.today);
                break;
            case 1:
                title = getContext().getString(R.string.tomorrow);
                break;
            default:
                Logger.logAtLine("DayDividerItemView", "setUpData", DSUtils.getDateTitleType(date),
                        "DSUtils.getDateTitleType(date) not handled (date: " + date.getTime() + ").", true);
        }
        // The weekday comes from a string resource chosen for the date; weekday and month are
        // lower-cased to read as part of the line after the title.
        weekday = getContext().getString(DSUtils.getWeekdayResId(date)).toLowerCase();
        dayOfMonth = Integer.valueOf(DSUtils.getDayOfMonth(date));
        month = DSUtils.getMonthName(date).toLowerCase();
    }

    private void refreshView() {
        // Forces a redraw and a new measure, since the new text can change the row's size.
        invalidate();
        requestLayout();
    }
    //endregion Update ------------------------------------------------------------------------------

    //region Implementations ------------------------------------------------------------------------
    //region IListItem ------------------------------------------------------------------------------
    @Override
    public int listItemType() {
        // Row kind code for this view: 0 for a divider, where the empty indicator returns 2.
        return 0;
    }
    //endregion IListItem ---------------------------------------------------------------------------
    //endregion Implementations ---------------------------------------------------------------------

    //region Public methods -------------------------------------------------------------------------
    public void set(Date date) {
        // The date must be stored before loadData, which reads it.
        this.date = date;
        loadData();
        // Builds "title, weekday day month"; for example title T, weekday w, day 7 and month m
        // give "T, w 7 m".
        setText(new StringBuilder(title).append(", ")
                .append(weekday).append(" ")
                .append(dayOfMonth).append(" ")
                .append(month).toString());
        refreshView();
    }
    //endregion Public methods ----------------------------------------------------------------------

    //region Getters --------------------------------------------------------------------------------
    public Date getDate() {
        // The date last passed to set; null before the first call.
        return date;
    }
    //endregion Getters -----------------------------------------------------------------------------
}
