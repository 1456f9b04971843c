/*
 * Image view whose icon and colour tint can be swapped, with a soft enabled flag that picks
 * between an on tint and an off tint without disabling clicks. setup stores the icon and both
 * tints, installs a click listener that reports the flag, then applies the flag. setSoftEnabled
 * reapplies the stored icon with the matching tint.
 */
package se.priratia.digitalsignage.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ColorableDrawableImageView extends AppCompatImageView {
    private int iconRes;
    private int tintOn;
    private int tintOff;
    private boolean softEnabled;
    private Context context;

    public ColorableDrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    private void refresh() {
        this.invalidate();
        this.requestLayout();
    }

    /**
     * A value of 0 removes any tint; other values are colour resource ids resolved against the
     * stored context. mutate() keeps the tint off other views that share the same drawable state.
     * A drawable must already be set, since the tint is applied to getDrawable().
     */
    private void setTint(int color) {
        if(color == 0)
            DrawableCompat.setTintList(getDrawable().mutate(), null);
        else
            DrawableCompat.setTint(getDrawable().mutate(), ContextCompat.getColor(context, color));
        refresh();
    }

    public void setIconAndTint(int icon, int tint) {
        setIconDrawable(icon);
        setTint(tint);
    }

    public interface OnClickListener {
        void onClick(View vw, boolean softEnabled);
    }

    public void setup(int iconRes, int tintOn, int tintOff, boolean softEnabled, final OnClickListener listener) {
        this.iconRes = iconRes;
        this.tintOn = tintOn;
        this.tintOff = tintOff;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so the listener always sees the latest
                // setSoftEnabled value.
                listener.onClick(ColorableDrawableImageView.this, ColorableDrawableImageView.this.softEnabled);
            }
        });
        // Runs after the fields are stored because it reads iconRes, tintOn and tintOff.
        setSoftEnabled(softEnabled);
    }

    public void setIconDrawable(int iconRes) {
        this.iconRes = iconRes;
        super.setImageResource(iconRes);
        refresh();
    }

    public void setSoftEnabled(boolean softEnabled) {
        this.softEnabled = softEnabled;
        setIconAndTint(iconRes, softEnabled ? tintOn : tintOff);
        refresh();
    }
}
