/*
 * A bold, centred text tab whose colours follow its selected state and which stores the inclusive
 * range of list positions its day covers. DayTabView sets the range through the package-private
 * setters and reads it back to decide selection.
 */
package se.priratia.digitalsignage.components.day_dependent_recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import se.priratia.mobilomsorg.R;

/**
 * One day tab: its title and the list positions of its day's rows (start and end, both included).
 */
public class DayTabItemView extends AppCompatTextView {

    /**
     * Both stay -1 until DayTabView sets them. With both at -1, selectTab selects this tab only
     * for positions -2 to -1, so never for a real row.
     */
    private int positionStartAndIncluding = -1;
    private int positionEndAndIncluding = -1;

    public DayTabItemView(Context context, int titleRes) {
        super(context);
        setText(titleRes);
        setGravity(Gravity.CENTER);
        setTypeface(null, Typeface.BOLD);
        // The cast applies to the dimension before the division. For example, 15.5 px becomes 15,
        // then 7 px of padding on every side.
        int padding = (int) getResources().getDimension(R.dimen.margin_standard) / 2;
        setPadding(padding, padding, padding, padding);
        // Called so the unselected colours are applied at construction through the override below.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // Colours are set directly here, not by a state list, so every selection change must go
        // through this method to restyle the tab.
        super.setSelected(selected);
        setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.signset_background_light_blue) : Color.WHITE);
        setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.signset_text_on_light_blue_background) : Color.DKGRAY);
    }

    public int getPositionStartAndIncluding() {
        return positionStartAndIncluding;
    }

    public int getPositionEndAndIncluding() {
        return positionEndAndIncluding;
    }

    void setPositionStartAndIncluding(int position) {
        positionStartAndIncluding = position;
    }

    void setPositionEndAndIncluding(int position) {
        positionEndAndIncluding = position;
    }
}
