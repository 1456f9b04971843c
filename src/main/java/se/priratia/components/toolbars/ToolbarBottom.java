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
     * Adds the buttons with equal widths. A click reports the button's position.
     *
     * @param showText    Shows the labels under the icons.
     * @param textSizeRes Dimension of the label text.
     */
    public void setButtons(List<ButtonToolbarBottom> toolbarButtons, boolean showText, int textSizeRes, int iconWidthRes, int iconHeightRes) {
        buttons.clear();
        for (ButtonToolbarBottom button : toolbarButtons) {
            button.applySizes(showText, textSizeRes, iconWidthRes, iconHeightRes);
            button.setOnClickListener(v -> {
                if (listener != null)
                    listener.onToolbarBottomClick(button.getPosition());
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(button);
        }
    }

    /**
     * Selects the button of that position and deselects the others.
     */
    public void setSelectedPosition(int position) {
        for (ButtonToolbarBottom button : buttons)
            button.setSelected(button.getPosition() == position);
    }

    public void setOnToolbarBottomClickListener(OnToolbarBottomClickListener listener) {
        this.listener = listener;
    }
}
