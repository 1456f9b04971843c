package se.priratia.journal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import se.priratia.mobilomsorg.R;

/**
 * <p>A single line text input styled as a search box.</p>
 */
public class JournalSearchView extends TextInputEditText
{
	/**
	 * Default constructor.
	 *
	 * @param context is required by super class.
	 * @param attrs is required by super class.
	 */
	public JournalSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The style is applied after super, so these settings replace any matching values given in
		// the XML attributes.
		applyStyle(context);
	}

	/**
	 * This will apply the style required by design.
	 *
	 * @param context is required.
	 */
	private void applyStyle(Context context)
	{
		// The same half-margin padding goes on all four sides of the box.
		int padding = getResources().getDimensionPixelOffset(R.dimen.margin_standard_half);
		this.setMaxLines(1);
		this.setInputType(InputType.TYPE_CLASS_TEXT);
		this.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_input_box));
		this.setPadding(padding, padding, padding, padding);
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_search_24px);
		// If the icon can't be loaded, only the icon, its tint and its padding are skipped. The
		// box styling above still applies.
		if (drawable != null)
		{
			this.setCompoundDrawableTintList(ContextCompat.getColorStateList(context, R.color.grey_medium));
			// The icon sits only in the end (right) slot and is drawn at its own intrinsic size.
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			this.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_standard_quarter));
		}
	}

	/**
	 * This will clear the text of the search view.
	 */
	public void clearText()
	{
		setText("");
	}
}
