/*
 * Builds a small self-styled badge that shows the short when-needed label in bold white. The label
 * is centred on the when-needed signset background, and its size is chosen automatically so it
 * fits the view.
 */
package se.priratia.digitalsignage.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import se.priratia.mobilomsorg.R;

public class WhenNeededIconView extends AppCompatTextView {
    //region Constructors --------------------------------------------------------------------------
    public WhenNeededIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }
    //endregion Constructors -----------------------------------------------------------------------

    //region Init ---------------------------------------------------------------------------------
    private void applyStyle() {
        setText(R.string.when_needed_short);
        setBackgroundResource(R.drawable.when_needed_signset_background);
        setTypeface(getTypeface(), Typeface.BOLD);
        setTextColor(Color.WHITE);
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Replaces the default auto-size range with fixed steps from 5 to 13 sp. Uniform
        // auto-sizing uses the largest of these steps at which the label still fits the view's
        // bounds.
        setAutoSizeTextTypeUniformWithPresetSizes(new int[] {5, 6, 7, 8, 9, 10, 11, 12, 13}, TypedValue.COMPLEX_UNIT_SP);
        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
    }
    //endregion Init ------------------------------------------------------------------------------
}
