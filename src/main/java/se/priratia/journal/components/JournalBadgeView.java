package se.priratia.journal.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import se.priratia.R;
import se.priratia.journal.enums.LawType;
import se.priratia.journal.helpers.LawHelper;

/**
 * Circular badge showing the law's text. The stroke and the text are both colored by the law type.
 */
public class JournalBadgeView extends androidx.appcompat.widget.AppCompatTextView {

    /* * *
     * PRIVATE MEMBERS
     * * */
    private LawType lawType;


    /**
     * Constructor.
     *
     * @param context Reference to the context.
     * @param attrs   Attribute set.
     */
    public JournalBadgeView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        // Reads index 0 of the JournalBadgeView styleable. When the attribute is absent, -1 is
        // passed to LawType.valueOf.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JournalBadgeView, 0, 0);
        try {
            this.lawType = LawType.valueOf(a.getInteger(0, -1));
        } finally {
            // Recycled in finally, so the TypedArray is released even if valueOf throws.
            a.recycle();
        }
        updateAppearance();
    }

    /**
     * Initializes and setup the appearance of the component
     */
    private void updateAppearance() {
        int resourceId = LawHelper.getColorRes(lawType);
        String text = LawHelper.getBadgeText(lawType);


        // Add the background and set the text
        setBackground(this.getResources().getDrawable(se.priratia.mobilomsorg.R.drawable.circle).mutate());
        setText(text);
        ((GradientDrawable) this.getBackground()).setStroke(3, this.getResources().getColor(resourceId));
        // Apply style
        this.setTypeface(getTypeface(), Typeface.BOLD);
        this.setTextColor(this.getResources().getColor(resourceId));
        this.setGravity(Gravity.CENTER);
        this.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

    }

    /**
     * Sets the drawable color.
     *
     * @param colorRes Color resource id.
     */
    private void setDrawableColor(int colorRes) {
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Redraws the view.
     */
    private void redraw() {
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Returns the current law type.
     *
     * @return The current law type.
     */
    public LawType getCurrentType() {
        return this.lawType;
    }

    /**
     * Sets the current law type.
     *
     * @param type the law type.
     */
    public void setCurrentType(LawType type) {
        // The appearance is rebuilt before the layout request, because the new badge text can
        // change the view's size.
        this.lawType = type;
        updateAppearance();
        this.redraw();
    }
}
