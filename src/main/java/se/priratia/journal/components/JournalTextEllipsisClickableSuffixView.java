package se.priratia.journal.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import se.priratia.R;
import se.priratia.journal.listeners.OnJournalTextEllipsisClickableSuffixClickListener;

/**
 * A text view that trims its text to fit the height of maxLines lines. It then appends "...", two
 * spaces and a clickable suffix.
 */
public class JournalTextEllipsisClickableSuffixView extends AppCompatTextView
{
	/**
	 * The suffix to be applied to the ellipsis.
	 */
	private String suffix;
	/**
	 * The listener to call when the suffix is clicked.
	 */
	private OnJournalTextEllipsisClickableSuffixClickListener clickListener;

	/**
	 * Helps with some logics related to rewriting the text when calculating for ellipsis and adding the clickable suffix.
	 */
	private boolean updatingText;

	/**
	 * The text as last set from outside, before any ellipsis and suffix were applied.
	 */
	private CharSequence originalText;

	/**
	 * Default constructor.
	 *
	 * @param context used to polish attributes.
	 * @param attrs containing the custom xml attributes of the view.
	 */
	public JournalTextEllipsisClickableSuffixView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs != null)
		{
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JournalTextEllipsisClickableSuffixView, 0, 0);
			try
			{
				// Index 0 is the first attribute of the JournalTextEllipsisClickableSuffixView
				// styleable.
				suffix = typedArray.getString(0);
			}
			finally
			{
				// Recycling in finally returns the TypedArray even if reading the attribute
				// throws.
				typedArray.recycle();
			}
		}
		updatingText = false;
	}

	/**
	 * @return the number of pixels given the number of rows.
	 */
	private float getAllowedHeight()
	{
		// Without a line limit all text is allowed.
		if (getMaxLines() == Integer.MAX_VALUE)
		{
			return Float.MAX_VALUE;
		}
		StringBuilder stringBuilder = new StringBuilder();
		// This builds maxLines - 1 line breaks, so the measured text has maxLines lines. For
		// example, maxLines 3 gives "\r\n\r\n", which measures 3 lines, and maxLines 1 gives "",
		// which measures one line.
		for (int i = 1; i < getMaxLines(); i++)
		{
			stringBuilder.append("\r\n");
		}
		return measureHeight(stringBuilder.toString());
	}

	/**
	 * This returns the number of trailing whitespaces the string has.
	 *
	 * @param text to extract whitespaces from the end.
	 * @return the number of whitespaces at the end.
	 */
	private int trailingWhitespaceLength(final CharSequence text)
	{
		int i;
		// Scans backwards from the end. "ab  " gives 2, an all-whitespace string gives its full
		// length, and "" gives 0.
		for (i = text.length(); i > 0; i--)
		{
			if (!Character.isWhitespace(text.charAt(i - 1)))
			{
				break;
			}
		}
		return text.length() - i;
	}

	/**
	 * Returns a String containing the given number of spaces.
	 *
	 * @param numberOfWhiteSpaces to construct. If 0 will be returned an empty string. (no Exceptions).
	 * @return a string with only whitespace characters.
	 */
	private String spaces(int numberOfWhiteSpaces)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < numberOfWhiteSpaces; i++)
		{
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	/**
	 * @param text which to measure the height when rendered in this view.
	 * @return the height in pixels of the given text.
	 */
	private float measureHeight(CharSequence text)
	{
		// Measured against the current view width. onSizeChanged reruns the whole calculation
		// whenever the width changes.
		StaticLayout staticLayout =
				new StaticLayout(text, getPaint(), getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		return staticLayout.getHeight();
	}

	/**
	 * This will apply a "ClickableSpan" to the suffix.
	 * @param start of span.
	 * @param end of span.
	 */
	private void applySuffixSpan(int start, int end) {
		// This cast relies on ellipsize having just set the text with BufferType.SPANNABLE.
		Spannable spannableString = (Spannable) getText();
		spannableString.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(@NonNull View view)
			{
				if (clickListener != null)
				{
					clickListener.onSuffixClick();
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds)
			{
				super.updateDrawState(ds);
				// The suffix is shown without an underline, in grey_light.
				ds.setUnderlineText(false);
				ds.setColor(ContextCompat.getColor(getContext(), se.priratia.mobilomsorg.R.color.grey_light));
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Will ellipsize and apply suffix.
	 */
	private void ellipsize(CharSequence text)
	{
		float allowedHeight = getAllowedHeight();
		float stringheight = measureHeight(text);
		// Text that already fits is left untouched, and no suffix is added.
		if (stringheight <= allowedHeight)
		{ //All text is allowed within the height.
			return;
		}
		int index = text.length();
		// Removes one character per pass and measures the prefix plus "...", two spaces and the
		// suffix.
		while (stringheight > allowedHeight)
		{
			stringheight = measureHeight(text.subSequence(0, index) + "..." + spaces(2) + getSuffix());
			// If even the empty prefix doesn't fit, the text is left as it was.
			if (--index < 0)
			{
				return;
			}
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Trailing whitespace of the kept prefix moves after the "...". For example, "abc  "
		// becomes "abc...", then 2 + 2 = 4 spaces, then the suffix.
		int numOfTrailingWhitespaces = trailingWhitespaceLength(text.subSequence(0, index));
		stringBuilder.append(text.subSequence(0, index - numOfTrailingWhitespaces));
		stringBuilder.append("...");
		stringBuilder.append(spaces(numOfTrailingWhitespaces + 2));
		stringBuilder.append(getSuffix());
		CharSequence stringToBeApplied = stringBuilder.toString();
		// This flag stops the overridden setText from calling ellipsize again on the text it is
		// writing.
		updatingText = true;
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		setMovementMethod(LinkMovementMethod.getInstance());
		setText(stringToBeApplied, BufferType.SPANNABLE);
		updatingText = false;
		// The span covers exactly the last getSuffix().length() characters. An empty suffix gives
		// an empty span.
		applySuffixSpan(stringToBeApplied.length() - getSuffix().length(), stringToBeApplied.length());
	}

	/**
	 * Will return the suffix.
	 * @return the suffix, if null will an empty string be returned.
	 */
	public String getSuffix()
	{
		return this.suffix == null ? "" : this.suffix;
	}

	/**
	 * Catches the view size change and calculates ellipsis.
	 *
	 * @param w The new width, in pixels.
	 * @param h The new height, in pixels.
	 * @param oldw The old width, in pixels.
	 * @param oldh The old height, in pixels.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-ellipsizes the original text at the new width.
		if (!TextUtils.isEmpty(getText()))
		{
			setText(originalText);
		}
	}

	/**
	 * This will set a click listener to this view.
	 *
	 * @param clickListener to register.
	 */
	public void setOnJournalTextEllipsisClickableSuffixClickListener(OnJournalTextEllipsisClickableSuffixClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	/**
	 * This will set a suffix to the view and applying ellipsis when needed.
	 *
	 * @param suffix to be applied.
	 */
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
		// Runs on the original text, not on text that may already hold an earlier ellipsis and suffix.
		setText(originalText);
	}

	/**
	 * Setting the text will also apply ellipsis in case the length of the text exceeds the allowed height.
	 *
	 * @param text to be set and calculated.
	 * @param type to be set and calculated.
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		// Only text set from outside is ellipsized. Text written by ellipsize itself is skipped.
		if (!updatingText)
		{
			originalText = getText();
			ellipsize(text);
		}
	}
}
