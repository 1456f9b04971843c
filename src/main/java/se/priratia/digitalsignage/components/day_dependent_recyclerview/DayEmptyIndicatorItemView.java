/*
 * Shows a bold, black, centred message row with standard padding, used when a day section has no
 * signsets. set stores the message and shows it. getText returns that stored message as a String
 * rather than the view's own text.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.mobilomsorg.R;

public class DayEmptyIndicatorItemView extends AppCompatTextView implements ISignsetListItem {

    //region Fields --------------------------------------------------------------------------------
    private String message;
    //endregion Fields -----------------------------------------------------------------------------

    //region Constructors --------------------------------------------------------------------------
    public DayEmptyIndicatorItemView(Context context) {
        super(context);
        applyStyle();
    }
    //endregion Constructors -----------------------------------------------------------------------

    //region Init style ---------------------------------------------------------------------------
    private void applyStyle() {
        // getDimension returns pixels as a float; the int cast drops the fraction.
        int padding = (int) getResources().getDimension(R.dimen.margin_standard);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setText("[PLACEHOLDER]");
        setTypeface(null, Typeface.BOLD);
        setTextColor(Color.BLACK);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }
    //endregion Init style -------------------------------------------------------------------------

    //region Update -------------------------------------------------------------------------------
    private void refreshView() {
        // Forces a redraw and a new measure, since a longer message can wrap onto more lines.
        invalidate();
        requestLayout();
    }
    //endregion Update ----------------------------------------------------------------------------

    //region Implementations ----------------------------------------------------------------------
    //region IListItem ----------------------------------------------------------------------------
    @Override
    public int listItemType() {
        // Row kind code for this view: 2, where the day divider returns 0.
        return 2;
    }
    //endregion IListItem ---------------------------------------------------------------------------
    //endregion Implementations -------------------------------------------------------------------

    //region Public methods -----------------------------------------------------------------------
    public void set(String message) {
        // Kept apart from the displayed text so getText can return it as a String.
        this.message = message;
        setText(message);
        refreshView();
    }

    @Override
    public String getText() {
        // Returns null until set has been called, even though the placeholder text is on screen.
        return message;
    }
    //endregion Public methods --------------------------------------------------------------------
}
