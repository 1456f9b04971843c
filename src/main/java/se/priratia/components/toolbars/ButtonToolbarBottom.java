/*
 * A vertical button built in code from an icon, a single-line label and a hidden count badge. The
 * three shorter constructors supply visible as true or resolve the label resource, and all end in
 * the last one. applySizes is package-private, so only code in this package can resize the button.
 */
package se.priratia.components.toolbars;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of the bottom toolbar: an icon over a label. The icon is a selector drawable, so it
 * follows the selected state the toolbar sets.
 */
public class ButtonToolbarBottom extends LinearLayout {

    private final int position;
    private final ImageView icon;
    private final TextView label;
    private final TextView badge;

    public ButtonToolbarBottom(Context context, int position, int textRes, int iconRes) {
        this(context, true, position, context.getString(textRes), iconRes);
    }

    public ButtonToolbarBottom(Context context, int position, String text, int iconRes) {
        this(context, true, position, text, iconRes);
    }

    public ButtonToolbarBottom(Context context, boolean visible, int position, int textRes, int iconRes) {
        this(context, visible, position, context.getString(textRes), iconRes);
    }

    /**
     * @param position The button's place in the toolbar, which is also the page it opens.
     */
    public ButtonToolbarBottom(Context context, boolean visible, int position, String text, int iconRes) {
        super(context);
        this.position = position;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable and focusable, so the view itself takes taps and gets pressed and selected
        // states.
        setClickable(true);
        setFocusable(true);
        setVisibility(visible ? View.VISIBLE : View.GONE);

        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // The icon copies this view's state, so a selector drawable on it follows the button's
        // state.
        icon.setDuplicateParentStateEnabled(true);
        addView(icon);

        label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        // The label copies the state too, so a colour state list on it follows as well.
        label.setDuplicateParentStateEnabled(true);
        addView(label);

        badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(0xFFFFFFFF);
        badge.setBackgroundColor(0xFFD32F2F);
        // The badge stays gone until setBadgeCount gets a positive count.
        badge.setVisibility(View.GONE);
        addView(badge);
        // The label text also serves as the accessibility description.
        setContentDescription(text);
    }

    public int getPosition() {
        return position;
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        // The text is always set, but a count of 0 or less hides the badge.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public String getText() {
        return label.getText().toString();
    }

    /**
     * Sizes from dimension resources; the label is hidden when showText is false.
     */
    void applySizes(boolean showText, int textSizeRes, int iconWidthRes, int iconHeightRes) {
        // getDimension already gives pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
        // second time.
        label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        label.setVisibility(showText ? View.VISIBLE : View.GONE);
        // Replaces the icon's layout params entirely, centring it horizontally at the given size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(iconWidthRes), getResources().getDimensionPixelSize(iconHeightRes));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(params);
    }
}
