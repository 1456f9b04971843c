/*
 * Lays out the given bottom buttons side by side at equal widths and reports clicks by index.
 * setButtons() fills the buttons list, and a button's position in that list is the index used by
 * clicks, by setSelectedPosition() and by setBadgeCount().
 */
package se.priratia.components.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar at the bottom of a paged screen: one button per page, in page order, with the
 * current page's button selected.
 */
public class ToolbarBottom extends LinearLayout {

    public interface OnToolbarBottomClickListener {
        void onToolbarBottomClick(int position);
    }

    /**
     * The order of this list matches the order of the views added, and positions are indexes into
     * it.
     */
    private final List<ButtonToolbarBottom> buttons = new ArrayList<>();
    private OnToolbarBottomClickListener listener;

    public ToolbarBottom(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ToolbarBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds the buttons with equal widths. A click reports the button's place in the toolbar.
     *
     * @param showText    Shows the labels under the icons.
     * @param textSizeRes Dimension of the label text.
     */
    public void setButtons(List<ButtonToolbarBottom> toolbarButtons, boolean showText, int textSizeRes, int iconWidthRes, int iconHeightRes) {
        buttons.clear();
        for (ButtonToolbarBottom button : toolbarButtons) {
            button.applySizes(showText, textSizeRes, iconWidthRes, iconHeightRes);
            // The index is looked up when the click happens, so it is the button's current place
            // in the list, not the place it had when it was added.
            button.setOnClickListener(v -> {
                if (listener != null)
                    listener.onToolbarBottomClick(buttons.indexOf(button));
            });
            // Width 0 with weight 1 gives each button an equal share of the toolbar's width.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(button);
        }
    }

    /**
     * Selects the button at that place and deselects the others.
     */
    public void setSelectedPosition(int position) {
        // A position outside the list, such as -1, leaves every button deselected.
        for (int index = 0; index < buttons.size(); index++)
            buttons.get(index).setSelected(index == position);
    }

    /**
     * Shows a count on the button at that place; zero or less hides it.
     */
    public void setBadgeCount(int position, int count) {
        // A position outside the list is ignored.
        if (position >= 0 && position < buttons.size())
            buttons.get(position).setBadgeCount(count);
    }

    public void setOnToolbarBottomClickListener(OnToolbarBottomClickListener listener) {
        this.listener = listener;
    }
}
